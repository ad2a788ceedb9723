/*
 * Handles each alarm broadcast. It takes a wake lock, reschedules the next alarm through
 * AlarmScheduler, and then starts TalkingIntentService unless the intent carries a "redundant"
 * extra. On Android O and later the service is started as a foreground service and is told so
 * through an extra. Earlier versions get a plain start.
 */
package com.zenvodor.talking_clock.talkingClockService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.zenvodor.talking_clock.utilityPackage.AlarmScheduler

class AlarmReciever : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Takes the wake lock before anything else; a redundant trigger releases it once the
        // alarm is rescheduled.
        AlarmWakeLock.acquire(context)
        Log.e("AlarmReciever", "on recevice")
        // Reset the alarm.
        AlarmScheduler.scheduleNextSpeak(context)
        // Any non-null value under "redundant" counts, and the actual value is never read.
        if(intent.extras?.get("redundant") != null)
             return AlarmWakeLock.release()
        // Queue the talking service.
        val queueIntent = Intent(context, TalkingIntentService::class.java)
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                queueIntent.putExtra("foreground_notification_needed",true)
                context.startForegroundService(queueIntent)
            } else {
                queueIntent.putExtra("foreground_notification_needed",false)
                context.startService(queueIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
