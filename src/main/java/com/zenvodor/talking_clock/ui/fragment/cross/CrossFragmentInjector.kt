package com.zenvodor.talking_clock.ui.fragment.cross

/** Injects CrossFragment's members; the fragment component of AppComponent implements it. */
interface CrossFragmentInjector {
    /**
     * Called once, from BaseFragment.onAttach, with the fragment being attached.
     */
    fun inject(fragment: CrossFragment)
}
