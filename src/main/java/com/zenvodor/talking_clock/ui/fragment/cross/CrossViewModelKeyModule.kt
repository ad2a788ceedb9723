package com.zenvodor.talking_clock.ui.fragment.cross

/** Gives CrossViewModel's key in the view model map of AppComponent. */
object CrossViewModelKeyModule {
    /**
     * The fully qualified class name, so renaming or moving CrossViewModel changes the key.
     */
    @JvmStatic
    fun provide(): String = CrossViewModel::class.java.name
}
