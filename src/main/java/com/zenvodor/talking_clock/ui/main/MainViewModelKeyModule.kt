package com.zenvodor.talking_clock.ui.main

/** Gives MainViewModel's key in the view model map of AppComponent. */
object MainViewModelKeyModule {
    /**
     * The fully qualified class name, so renaming or moving MainViewModel changes the key.
     */
    @JvmStatic
    fun provide(): String = MainViewModel::class.java.name
}
