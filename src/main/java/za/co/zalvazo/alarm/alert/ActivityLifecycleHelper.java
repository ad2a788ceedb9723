package za.co.zalvazo.alarm.alert;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on from the moment an alarm goes off until its AlarmAlertActivity is paused.
 */
public final class ActivityLifecycleHelper {

    /**
     * Made once and reused for every alarm.
     */
    private static PowerManager.WakeLock wakeLock;

    private ActivityLifecycleHelper() {
    }

    /** Wakes the screen; the lock ends at the latest after ten minutes. */
    @SuppressWarnings("deprecation")
    public static void acquire(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager =
                    (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; ON_AFTER_RELEASE keeps it
            // on briefly after release.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    "talking_clock:alarm");
        }
        // A lock that is already held keeps its first ten-minute deadline.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire(10 * 60 * 1000L);
        }
    }

    public static void onActivityPaused(Activity activity) {
        // Skipped when the lock has timed out or was never made.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
