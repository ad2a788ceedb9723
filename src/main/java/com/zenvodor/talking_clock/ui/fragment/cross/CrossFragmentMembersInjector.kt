package com.zenvodor.talking_clock.ui.fragment.cross

import app.pref.AppPreferences

/** Sets the injected members of CrossFragment. */
object CrossFragmentMembersInjector {
    @JvmStatic
    fun injectPreferences(instance: CrossFragment, preferences: AppPreferences) {
        // Replaces any preferences the fragment already held.
        instance.sharedPref = preferences
    }
}
