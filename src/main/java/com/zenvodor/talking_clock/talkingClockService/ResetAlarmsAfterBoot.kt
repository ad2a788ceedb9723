/*
 * Reschedules the next spoken announcement through AlarmScheduler whenever this receiver gets a
 * broadcast. It also restarts the repeating alarm, but only for a normal or quick boot action.
 */
package com.zenvodor.talking_clock.talkingClockService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zenvodor.talking_clock.utilityPackage.AlarmScheduler

class ResetAlarmsAfterBoot : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        AlarmScheduler.scheduleNextSpeak(context)

        // After a (quick) boot, restart the repeating alarm
        if (intent.action != null && (intent.action == Intent.ACTION_BOOT_COMPLETED || intent.action == "android.intent.action.QUICKBOOT_POWERON")) {
            AlarmScheduler.startRepeatingAlarm(context)
        }
    }
}
