package com.zenvodor.talking_clock.talkingClockService;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one partial wake lock from AlarmReceiver until TalkingIntentService has finished speaking.
 */
public final class AlarmWakeLock {
    /**
     * Guarded by the class lock, since acquire and release are both synchronized.
     */
    private static PowerManager.WakeLock wakeLock;

    private AlarmWakeLock() {
    }

    public static synchronized void acquire(Context context) {
        // A lock still held from an earlier alarm is released first, so only one is ever held.
        release();
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "talking_clock:alarm");
        // Timed, so a service that never finishes cannot hold the device awake.
        wakeLock.acquire(60 * 1000L);
    }

    /**
     * Can be called any number of times: an absent or no longer held lock is skipped, and the
     * field is always cleared.
     */
    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
