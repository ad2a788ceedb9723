package com.zenvodor.talking_clock.ui.fragment.cross

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Hilt-style base of CrossFragment: its fragment component comes from the host activity's
 * component through the FragmentComponentManager; it injects CrossFragment on attach and hands
 * out the Hilt view model factory.
 */
abstract class BaseFragment : Fragment(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { FragmentComponentManager(this) }
    /**
     * Stops a second attach of the same fragment from injecting it again.
     */
    private var injected = false

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            (generatedComponent() as CrossFragmentInjector).inject(this as CrossFragment)
        }
    }

    /**
     * Wraps the default factory: view models with a Hilt binding come from the component, all
     * others from the default.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory())
}
