/*
 * Reschedules on every broadcast. A due alarm's intent first wakes the screen and opens the alert.
 * Then the receiver always scans Database for the active alarm whose next time is earliest and
 * arms one exact wakeup for it. All wakeups share request code 0 and this component, so each new
 * one replaces the last and at most one is pending.
 */
package za.co.zalvazo.alarm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import za.co.zalvazo.alarm.Alarm;
import za.co.zalvazo.alarm.alert.ActivityLifecycleHelper;
import za.co.zalvazo.alarm.alert.AlarmAlertActivity;
import za.co.zalvazo.alarm.database.Database;

/**
 * Told of every change to the alarms, it sets one exact alarm for the next active alarm in the
 * Database. When that alarm is due the same receiver gets its extras, opens AlarmAlertActivity
 * with them and sets the next one.
 */
public class AlarmServiceBroadcastReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "alarm_name" extra marks an alarm that is due; a plain change notice only
        // reschedules.
        if (intent.hasExtra("alarm_name")) {
            // Taken before the activity starts, so the screen is on when the alert appears.
            ActivityLifecycleHelper.acquire(context);
            Intent alert = new Intent(context, AlarmAlertActivity.class);
            alert.putExtras(intent);
            alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alert);
        }

        Database.init(context);
        Alarm next = null;
        for (Alarm alarm : Database.getAll()) {
            // before is strict, so of two alarms due at the same moment, the first one listed is
            // kept.
            if (alarm.getAlarmActive() && (next == null
                    || alarm.getNextAlarmTime().before(next.getNextAlarmTime()))) {
                next = alarm;
            }
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent due = new Intent(context, AlarmServiceBroadcastReciever.class);
        if (next == null) {
            // PendingIntent matching ignores extras, so this cancels the pending wakeup even
            // though that one carried extras.
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, due,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            return;
        }
        due.putExtra("alarm_name", next.getAlarmName());
        due.putExtra("alarm_time_string", next.getAlarmTimeString());
        due.putExtra("alarm_diff", next.getDifficulty().toString());
        due.putExtra("alarm_tone_path", next.getAlarmTonePath());
        due.putExtra("alarm_vibrate", next.getVibrate());
        due.putExtra("alarm_snooze", next.getSnooze());
        // Volume goes as a String, unlike the other extras.
        due.putExtra("alarm_volume", String.valueOf(next.getVolume()));
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, due, PendingIntent.FLAG_UPDATE_CURRENT);
        long time = next.getNextAlarmTime().getTimeInMillis();
        // From API 23 the wakeup also fires while the device is idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }
}
