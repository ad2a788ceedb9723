/*
 * Declares the activity-level component type: MainActivity injection, fragment component builders
 * and the default view model factory entry point, all through Hilt interfaces.
 */
package za.co.zalvazo.alarm;

public abstract class ActivityComponentBase implements com.zenvodor.talking_clock.ui.main.MainActivityInjector, dagger.hilt.android.components.ActivityComponent,
    dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint, dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
