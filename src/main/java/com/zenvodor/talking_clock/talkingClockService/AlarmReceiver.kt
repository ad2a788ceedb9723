package com.zenvodor.talking_clock.talkingClockService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.zenvodor.talking_clock.utilityPackage.AlarmScheduler

/**
 * Wakes on each alarm broadcast, schedules the next one, and starts the speaking service unless
 * the broadcast is flagged redundant.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Acquire a lock to ensure the device wakes up for the service
        AlarmWakeLock.acquire(context)

        // Scheduling happens before the redundant check so the chain of alarms continues even when
        // nothing is spoken.
        AlarmScheduler.scheduleNextSpeak(context)

        // Redundant alarm check
        intent.extras?.let {
            // A redundant alarm holds the lock only briefly; it is released here because no
            // service will be started to release it.
            if (it["redundant"] != null) {
                AlarmWakeLock.release()
                return
            }
        }

        val serviceIntent = Intent(context, TalkingIntentService::class.java)

        try {
            // From Android O a background start must use startForegroundService, and the service
            // then has to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serviceIntent.putExtra("foreground_notification_needed", true)
                context.startForegroundService(serviceIntent)
            } else {
                serviceIntent.putExtra("foreground_notification_needed", false)
                context.startService(serviceIntent)
            }
            // Note: Do NOT release lock here. The Service will release it after speaking.
        } catch (e: Exception) {
            // No service runs to release the lock.
            AlarmWakeLock.release()
            e.printStackTrace()
        }
    }
}
