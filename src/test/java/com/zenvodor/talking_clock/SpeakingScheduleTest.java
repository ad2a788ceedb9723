/*
 * Tests the scheduler that sets the next spoken-time alarm, plus the boot and redundant-alarm
 * broadcasts that use it. at shifts the default time zone so the real clock reads a chosen local
 * time, today computes expected trigger seconds for that zone, and speakAlarms keeps only one-shot
 * alarms. The tests check that the trigger is the first interval boundary strictly after now, that
 * interval 0 cancels the alarm, and that the request code follows a stored tag. restoreZone resets
 * the zone after every test because at changes process-wide state.
 */
package com.zenvodor.talking_clock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import com.zenvodor.talking_clock.talkingClockService.AlarmReceiver;
import com.zenvodor.talking_clock.utilityPackage.AlarmScheduler;
import com.zenvodor.talking_clock.utilityPackage.AppPrefs;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SpeakingScheduleTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final AppPrefs prefs = AppPrefs.Companion.getInstance(app);
  /**
   * All three fields act on the single application shared by every call in a test.
   */
  private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

  /**
   * The code reads Calendar.getInstance(), the real clock: the default time zone is chosen so that
   * the local time of the run is hour:minute, clear of the end of the minute.
   */
  static void at(int hour, int minute) throws InterruptedException {
    long now = System.currentTimeMillis();
    // Within the last five seconds of a minute, sleep until 0.1 s into the next one, so the chosen
    // minute cannot roll over mid-test: at 57,000 ms the sleep is 3,100 ms.
    if (now % 60000 > 55000) {
      Thread.sleep(60100 - now % 60000);
      now = System.currentTimeMillis();
    }
    // Offset in minutes from UTC to the target, wrapped into 0 to 1439: at 23:30 UTC (1410) aiming
    // for 10:47 (647), 647 - 1410 = -763, which floorMod makes 677, so GMT+11:17.
    int offset = Math.floorMod(hour * 60 + minute - (int) (now / 60000 % 1440), 1440);
    TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
  }

  /** Local hour:minute:00 of today plus the given days, in epoch seconds. */
  static long today(int days, int hour, int minute) {
    Calendar c = Calendar.getInstance();
    // Days are added before the fields are set; leftover milliseconds disappear in the division by
    // 1000.
    c.add(Calendar.DATE, days);
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, minute);
    c.set(Calendar.SECOND, 0);
    return c.getTimeInMillis() / 1000;
  }

  /** Trigger times of the one-shot (speaking) alarms, in epoch seconds. */
  static List<Long> speakAlarms(ShadowAlarmManager alarms) {
    List<Long> times = new ArrayList<>();
    // Speaking alarms are the one-shot ones, with interval 0.
    for (ScheduledAlarm a : alarms.getScheduledAlarms()) if (a.interval == 0) times.add(a.triggerAtTime / 1000);
    return times;
  }

  @After
  public void restoreZone() {
    // null restores the JVM's own default zone.
    TimeZone.setDefault(null);
  }

  @Test
  public void quarterHourIntervalSetsOneExactAlarmAndFlipsTheTag() throws Exception {
    at(10, 47);
    prefs.setSpeakInterval(15);
    AlarmScheduler.INSTANCE.scheduleNextSpeak(app);
    // A second call still leaves one alarm, so the new alarm replaces the old one rather than
    // being added.
    AlarmScheduler.INSTANCE.scheduleNextSpeak(app);
    assertEquals(1, alarms.getScheduledAlarms().size());
    ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    // A zero window means an exact alarm.
    assertEquals(0, alarm.getWindowLengthMs());
    // At 10:47 with a 15-minute interval, the boundaries are 10:45 (past) and 11:00, so 11:00 is
    // chosen.
    assertEquals(today(0, 11, 0), alarm.triggerAtTime / 1000);
    assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
    assertEquals(1, shadowOf(alarm.operation).getRequestCode());
    assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    assertEquals(1, prefs.getAlarmServiceTag());
  }

  @Test
  public void nextBoundaryLiesAfterNowAndIntervalZeroSetsNone() throws Exception {
    at(10, 45);
    prefs.setSpeakInterval(15);
    AlarmScheduler.INSTANCE.scheduleNextSpeak(app);
    // At exactly 10:45 the boundary that has just arrived is skipped, giving 11:00, because the
    // seconds already elapsed put now past it.
    assertEquals(today(0, 11, 0), alarms.getNextScheduledAlarm().triggerAtTime / 1000);
    at(22, 10);
    prefs.setSpeakInterval(180);
    AlarmScheduler.INSTANCE.scheduleNextSpeak(app);
    assertEquals(1, alarms.getScheduledAlarms().size());
    // With 180 minutes the boundaries fall at 0, 3, ... 21 hours, so after 22:10 the next is
    // midnight tomorrow; the earlier alarm was replaced.
    assertEquals(today(1, 0, 0), alarms.getNextScheduledAlarm().triggerAtTime / 1000);
    prefs.setSpeakInterval(0);
    AlarmScheduler.INSTANCE.scheduleNextSpeak(app);
    // Interval 0 clears the alarm that was pending.
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }

  @Test
  public void bootSchedulesSpeakingAndTheRedundantAlarmOnlyReschedules() throws Exception {
    at(10, 20);
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // Idling lets the boot receiver's posted work run.
    shadowOf(getMainLooper()).idle();
    assertEquals(2, alarms.getScheduledAlarms().size());
    ScheduledAlarm redundant = null;
    for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
      if (a.interval != 0) redundant = a;
      else assertEquals(0, shadowOf(a.operation).getRequestCode());
    }
    assertEquals(13 * 60 * 60 * 1000L, redundant.interval);
    // The repeating redundant alarm fires every 13 hours and uses request code 99.
    assertEquals(99, shadowOf(redundant.operation).getRequestCode());
    // From 10:20, the first speaking alarm falls at 11:00.
    assertEquals(today(0, 11, 0), (long) speakAlarms(alarms).get(0));

    // Firing the redundant PendingIntent sets the tag to 1 and re-registers the speaking alarm
    // under request code 1. There are still two alarms, and no service is started.
    redundant.operation.send();
    shadowOf(getMainLooper()).idle();
    assertEquals(1, prefs.getAlarmServiceTag());
    for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
      if (a.interval == 0) assertEquals(1, shadowOf(a.operation).getRequestCode());
    }
    assertEquals(2, alarms.getScheduledAlarms().size());
    assertNull(shadowOf(app).getNextStartedService());
    // The latest wake lock is released once the receiver's work has run.
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
  }
}
