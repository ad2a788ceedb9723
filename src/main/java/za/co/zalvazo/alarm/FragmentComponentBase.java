/*
 * Fragment-level component type: it injects CrossFragment and supplies fragments with the default
 * view model factory through Hilt interfaces.
 */
package za.co.zalvazo.alarm;

public abstract class FragmentComponentBase implements com.zenvodor.talking_clock.ui.fragment.cross.CrossFragmentInjector, dagger.hilt.android.components.FragmentComponent,
    dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
