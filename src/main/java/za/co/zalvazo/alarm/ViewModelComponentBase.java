/*
 * View model component type through which Hilt's factory obtains the map of view model providers.
 */
package za.co.zalvazo.alarm;

public abstract class ViewModelComponentBase
    implements dagger.hilt.android.components.ViewModelComponent, dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
