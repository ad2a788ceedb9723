/*
 * Schedules the talking-clock broadcasts to AlarmReceiver and decides, when one arrives, whether
 * the time should be spoken. scheduleNextSpeak reads the interval from AppPrefs, rounds the
 * current time down to the last interval boundary, adds one interval and sets a single exact
 * alarm. It alternates between request codes 0 and 1 and stores the one it used in
 * alarmServiceTag, so the next call can cancel it first. shouldSpeakNow checks the same interval
 * and the sleep window against the clock, and the digit converters let AppPrefs store hours in
 * ASCII and show them in Bengali.
 */
package com.zenvodor.talking_clock.utilityPackage

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.util.Log

import com.zenvodor.talking_clock.talkingClockService.AlarmReceiver

import java.util.Calendar

object AlarmScheduler {
    private fun cancelAlarm(pendingIntentTag: Int, context: Context) {
        // Builds a PendingIntent with the same component and request code as the scheduled one;
        // PendingIntent matching ignores extras, so this finds the earlier alarm for that tag.
        val intent = Intent(context, AlarmReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(PendingIntent.getBroadcast(context, pendingIntentTag, intent, 0))
    }

    /**
     * Maps each ASCII digit to its Bengali digit and leaves every other character unchanged, e.g.
     * "10:45" becomes "১০:৪৫"; toAsciiDigits does the exact reverse, so a stored value survives a
     * round trip.
     */
    @JvmStatic
    fun toBengaliDigits(timeString: String): String {
        return timeString.replace("1".toRegex(), "১")
                .replace("2".toRegex(), "২")
                .replace("3".toRegex(), "৩")
                .replace("4".toRegex(), "৪")
                .replace("5".toRegex(), "৫")
                .replace("6".toRegex(), "৬")
                .replace("7".toRegex(), "৭")
                .replace("8".toRegex(), "৮")
                .replace("9".toRegex(), "৯")
                .replace("0".toRegex(), "০")
    }

    @JvmStatic
    fun toAsciiDigits(timeString: String): String {
        return timeString.replace("১".toRegex(), "1")
                .replace("২".toRegex(), "2")
                .replace("৩".toRegex(), "3")
                .replace("৪".toRegex(), "4")
                .replace("৫".toRegex(), "5")
                .replace("৬".toRegex(), "6")
                .replace("৭".toRegex(), "7")
                .replace("৮".toRegex(), "8")
                .replace("৯".toRegex(), "9")
                .replace("০".toRegex(), "0")
    }

    private fun timeToMillis(hour: Int, minute: Int): Long {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.SECOND] = 0
        return calendar.timeInMillis
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private fun scheduleAlarm(alarmTime: Long, pendingIntentTag: Int, context: Context) {
        val intent = Intent(context, AlarmReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // From M the alarm also fires in Doze; from KitKat setExact is needed because plain set is
        // inexact there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(context, pendingIntentTag, intent, 0))
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(context, pendingIntentTag, intent, 0))
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(context, pendingIntentTag, intent, 0))
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    fun startRepeatingAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("redundant", "redundant")
        val pendingIntent = PendingIntent.getBroadcast(context, 99, intent, 0)
        val calendar = Calendar.getInstance()
        // The first broadcast comes 35 seconds from now, then every 13 hours (46,800,000 ms, which
        // fits in an Int); request code 99 keeps it apart from the 0 and 1 codes used by
        // scheduleNextSpeak.
        calendar.timeInMillis = calendar.timeInMillis + 35000L
        // repeats every 13 hours
        val REPEATING_ALARM_INTERVAL = 1000 * 60 * 60 * 13
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, REPEATING_ALARM_INTERVAL.toLong(), pendingIntent)
    }

    fun scheduleNextSpeak(context: Context) {
        val prefs = AppPrefs.getInstance(context)
        val interval = prefs.speakInterval
        val intervalTag = prefs.alarmServiceTag
        // The previous alarm is cancelled even when speaking is off, so an interval of 0 leaves
        // nothing scheduled.
        cancelAlarm(intervalTag, context)
        if (interval == 0) return else {
            // calculate next alarm time in millis
            val calendar = Calendar.getInstance()
            val hourOfDay = calendar[Calendar.HOUR_OF_DAY]
            val minute = calendar[Calendar.MINUTE]
            var alarmTime: Long = 0
            var millisInterval = 0
            // Example for 15 at 10:47: fraction is 2, so the base is 10:45 and the alarm is set
            // for 11:00.
            when (interval) {
                60, 30, 15 -> {
                    val fraction = minute % interval
                    alarmTime = timeToMillis(hourOfDay, minute) - fraction * 60 * 1000
                    millisInterval = interval * 60 * 1000
                }
                // Hour-based intervals align to multiples of 3 or 6 hours from midnight, e.g.
                // 14:20 with 180 gives a base of 12:00 and an alarm at 15:00; any other value
                // falls back to hourly.
                180 -> {
                    val fraction = hourOfDay % 3
                    alarmTime = timeToMillis(hourOfDay - fraction, 0)
                    millisInterval = 3 * 60 * 60 * 1000
                }
                360 -> {
                    val fraction = hourOfDay % 6
                    alarmTime = timeToMillis(hourOfDay - fraction, 0)
                    millisInterval = 6 * 60 * 60 * 1000
                }
                else -> {
                    val fraction = minute % 60
                    alarmTime = timeToMillis(hourOfDay, minute) - fraction * 60 * 1000
                    millisInterval = 60 * 60 * 1000 // 1 hour
                }
            }
            // add interval to reach exactly on the crossing point
            alarmTime += millisInterval
            // The new alarm takes the code that is not currently stored, and the stored default of
            // 1 makes the first alarm use code 0.
            if (intervalTag == 0) {
                scheduleAlarm(alarmTime, 1, context)
                prefs.alarmServiceTag = 1
            } else {
                scheduleAlarm(alarmTime, 0, context)
                prefs.alarmServiceTag = 0
            }
        }
    }

    fun shouldSpeakNow(context: Context?): Boolean {
        // The ringer-mode checks only log and do not change the result.
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT) {
            Log.e("ringer_mode", "silent")
        }
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            Log.e("ringer_mode", "normal")
        }
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            Log.e("ringer_mode", "vibrate")
        }
        val prefs = AppPrefs.getInstance(context)
        val interval = prefs.speakInterval
        if (interval == 0) return false
        // check if interval is applicable
        var speakNow = true
        val enabledSleep = prefs.isSleepEnabled
        val calendar = Calendar.getInstance()
        val minutesSinceMidnight = calendar[Calendar.HOUR_OF_DAY] * 60L + calendar[Calendar.MINUTE]
        // A remainder of 0 or 1 accepts an alarm that arrives up to a minute late: at 10:01 with
        // interval 15, 601 % 15 = 1 passes, while 10:02 gives 2 and returns false.
        val remainder = minutesSinceMidnight % interval
        if (remainder > 1) return false
        val pref_from = prefs.sleepFrom
        if (enabledSleep) {
            if (pref_from != null) {
                val pref_to = prefs.sleepTo
                // The from hour is read as a PM hour and the to hour as an AM hour, and speaking
                // is allowed from to_h up to but not including from_h. With the defaults "12" and
                // "7" that is 7:00 to 23:59. If from_h is not above to_h, the range is empty and
                // nothing is spoken.
                val from_h = pref_from.toInt() + 12
                val to_h = pref_to!!.toInt()
                val hourOfDay = calendar[Calendar.HOUR_OF_DAY]
                speakNow = hourOfDay in to_h until from_h
            }
        }
        return speakNow
    }
}
