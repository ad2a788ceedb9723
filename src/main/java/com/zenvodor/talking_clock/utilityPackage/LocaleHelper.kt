/*
 * Switches the app's language. applyLanguage saves the code under "language_key" in the default
 * preferences and returns a Context whose resources use that locale, and callers must use that
 * returned Context in place of the one they passed in.
 */
package com.zenvodor.talking_clock.utilityPackage

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build

import androidx.preference.PreferenceManager

import java.util.Locale

object LocaleHelper {
    @SuppressLint("ApplySharedPref")
    private fun saveLanguagePreference(context: Context, lang: String) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        // commit() writes synchronously, so the value is saved before the localized context is
        // built.
        sharedPref.edit().putString("language_key", lang).commit()
    }

    private fun createLocalizedContext(context: Context, lang: String): Context {
        val locale = Locale(lang)
        // This also changes the process-wide default Locale.
        Locale.setDefault(locale)
        val res: Resources = context.resources
        val conf = res.configuration
        val newConf = Configuration(conf)
        var localizedContext: Context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            newConf.setLocale(locale)
            localizedContext = context.createConfigurationContext(newConf)
        } else {
            newConf.locale = locale
            res.updateConfiguration(newConf, res.displayMetrics)
            localizedContext = context
        }
        return localizedContext
    }

    fun applyLanguage(context: Context, language: String): Context {
        saveLanguagePreference(context, language)
        return createLocalizedContext(context, language)
    }
}
