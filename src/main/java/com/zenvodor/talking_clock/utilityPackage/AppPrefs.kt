/*
 * Wraps one private SharedPreferences file with typed properties for the talking clock's settings.
 * Each getter reads the file when accessed and each setter writes one key through apply(), so
 * changes are saved asynchronously and the object itself holds no state. Sleep hours are stored
 * with ASCII digits and turned into Bengali digits on read when the app_language resource is "bn".
 * The text properties build display strings from the stored values in the same way.
 */
package com.zenvodor.talking_clock.utilityPackage

import android.content.Context
import android.content.SharedPreferences

import com.zenvodor.talking_clock.R

class AppPrefs private constructor(private val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Each access creates a new Editor, so each setter writes only its own key.
     */
    private val editor: SharedPreferences.Editor
        get() = prefs.edit()

    /**
     * Request code of the alarm last set by AlarmScheduler.scheduleNextSpeak; it defaults to 1, so
     * the first alarm uses code 0.
     */
    var alarmServiceTag: Int
        get() = prefs.getInt(PREF_ALARM_SERVICE_TAG, 1)
        set(tag) {
            editor.putInt(PREF_ALARM_SERVICE_TAG, tag).apply()
        }

    /**
     * Read from a string resource, so it follows the locale of the Context's resources and not a
     * stored setting.
     */
    val appLanguage: String
        get() = context.resources.getString(R.string.app_language)

    /**
     * Minutes between spoken times; 0 switches speaking off, and 60 is returned until another
     * value is saved.
     */
    var speakInterval: Int
        get() = prefs.getInt(PREF_CLOCK_SPEAKING_INTERVAL, 60)
        set(interval) {
            editor.putInt(PREF_CLOCK_SPEAKING_INTERVAL, interval).apply()
        }

    /* stored with ASCII digits, shown with Bengali digits for "bn" */
    var sleepFrom: String?
        get() = if (appLanguage == "bn") {
            AlarmScheduler.toBengaliDigits(prefs.getString(PREF_CLOCK_SLEEP_FROM_SERVICE, "12")!!)
        } else {
            prefs.getString(PREF_CLOCK_SLEEP_FROM_SERVICE, "12")
        }
        set(from) {
            // Bengali digits coming from the UI are converted back, so the stored hour uses ASCII
            // digits; a null argument throws.
            editor.putString(PREF_CLOCK_SLEEP_FROM_SERVICE, AlarmScheduler.toAsciiDigits(from!!)).apply()
        }

    var sleepTo: String?
        get() = if (appLanguage == "bn") {
            AlarmScheduler.toBengaliDigits(prefs.getString(PREF_CLOCK_SLEEP_TO_SERVICE, "7")!!)
        } else {
            prefs.getString(PREF_CLOCK_SLEEP_TO_SERVICE, "7")
        }
        set(to) {
            editor.putString(PREF_CLOCK_SLEEP_TO_SERVICE, AlarmScheduler.toAsciiDigits(to!!)).apply()
        }

    var isFirstRun: Boolean
        get() = prefs.getBoolean(PREF_IS_FIRST_RUN, true)
        set(firstRun) {
            editor.putBoolean(PREF_IS_FIRST_RUN, firstRun).apply()
        }

    var speakingLanguage: String?
        get() = prefs.getString(PREF_SPEAKING_LANGUAGE, context.getString(R.string.default_value_for_speaking))
        set(language) {
            editor.putString(PREF_SPEAKING_LANGUAGE, language).apply()
        }

    var speakingVolume: Int
        get() = prefs.getInt(PREF_SPEAKING_VOLUME, 100)
        set(volume) {
            editor.putInt(PREF_SPEAKING_VOLUME, volume).apply()
        }

    /*enable sleep - disable sleep*/
    var isSleepEnabled: Boolean
        get() = prefs.getBoolean(PREF_SPEAKING_SLEEP_ENABLED, true)
        set(enabled) {
            editor.putBoolean(PREF_SPEAKING_SLEEP_ENABLED, enabled).apply()
        }

    val speakIntervalText: String
        get() {
            val interval = speakInterval
            val text: String
            if (interval == 0) {
                return context.resources.getString(R.string.i_will_not_talk)
            }
            // Below 60 the value is shown in minutes; otherwise it is shown in whole hours by
            // integer division, so 180 shows 3 and 90 shows 1.
            text = if (interval < 60) {
                String.format(context.resources.getString(R.string.format_minute), "" + interval)
            } else {
                val hrs = interval / 60
                String.format(context.resources.getString(R.string.format_hour), "" + hrs + "")
            }
            return if (appLanguage == "bn") {
                AlarmScheduler.toBengaliDigits(text)
            } else text
        }

    val sleepText: String
        get() {
            if (!isSleepEnabled) return context.getString(R.string.i_dont_sleep)
            var ret = context.resources.getString(R.string.format_sleep_to_from)
            // Under "bn" the sleep hours already carry Bengali digits, and converting the whole
            // string again also localises any digits in the format text.
            ret = String.format(ret, sleepFrom, sleepTo)
            if (appLanguage == "bn") {
                ret = AlarmScheduler.toBengaliDigits(ret)
            }
            return ret
        }

    var isButtonStartPressed: Boolean
        get() = prefs.getBoolean("isButtonStartPressed", false)
        set(pressed) {
            editor.putBoolean("isButtonStartPressed", pressed).apply()
        }

    val xiaomiDialogShown: Boolean?
        get() = prefs.getBoolean(PREF_XIOAMI_DIALOG_VAL, false)

    var xiaomiBatteryDialogShown: Boolean?
        get() = prefs.getBoolean(PREF_XIAOAMI_BATTERY_DIALOG_VAL, false)
        set(shown) {
            editor.putBoolean(PREF_XIAOAMI_BATTERY_DIALOG_VAL, shown!!).apply()
        }

    companion object {
        private val PREF_ALARM_SERVICE_TAG = "ALARM_SERVICE_TAG"
        private val PREF_CLOCK_SPEAKING_INTERVAL = "CLOCK_SPEAK_INTERVAL"
        private val PREF_CLOCK_SLEEP_FROM_SERVICE = "CLOCK_SPEAK_SLEEP_FROM"
        private val PREF_CLOCK_SLEEP_TO_SERVICE = "CLOCK_SPEAK_SLEEP_TO"
        private val PREF_IS_FIRST_RUN = "first_run_set"
        private val PREF_SPEAKING_LANGUAGE = "SPEAKING_LANGUAGE"
        private val PREF_SPEAKING_VOLUME = "speaking_volume"
        private val PREF_SPEAKING_SLEEP_ENABLED = "CLOCK_SLEEP_BOOLEAN"
        private val PREF_XIOAMI_DIALOG_VAL = "XIOAMI_DIALOG_VAL"

        private val PREF_NAME = "PREF_NAME"

        private val PREF_XIAOAMI_BATTERY_DIALOG_VAL = "XIAOAMI_BATTERY_DIALOG_VAL"

        /**
         * Returns a new wrapper on each call, and every instance reads and writes the same named
         * preferences file.
         */
        fun getInstance(context: Context): AppPrefs {
            return AppPrefs(context)
        }
    }
}
