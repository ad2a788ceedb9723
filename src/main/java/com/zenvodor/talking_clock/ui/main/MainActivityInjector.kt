package com.zenvodor.talking_clock.ui.main

/** Injects MainActivity's members; the activity component of AppComponent implements it. */
interface MainActivityInjector {
    /**
     * Called once, from BaseActivity.onCreate, before super.onCreate.
     */
    fun inject(mainActivity: MainActivity)
}
