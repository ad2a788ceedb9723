package com.zenvodor.talking_clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.util.time.TimeFormatterKt;
import com.zenvodor.talking_clock.ui.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The stopwatch counts the 100 ms ticks of a java.util.Timer, a thread on the real clock that
 * Robolectric's clock doesn't advance: the tests wait for its ticks and run them one at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {
  private MainActivity activity;
  private View tab;

  /** The stopwatch the user sees: tab 2 of the pager, not the hidden "F3" copy. */
  private void openTab() {
    Host.start();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
    idle();
    // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
    tab = activity.getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
  }

  private ViewGroup rows() {
    return tab.findViewById(R.id.layout);
  }

  private String text(int id) {
    return ((TextView) tab.findViewById(id)).getText().toString();
  }

  private void click(int id) {
    tab.findViewById(id).performClick();
  }

  /** Runs what is due on the main looper, such as the ticks the timer posted before a tap. */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper's tasks one at a time as the timer posts them, until the display changes. */
  private String tick() throws InterruptedException {
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    String was = text(R.id.stopwatch_view);
    // Real time, since ticks come from the timer's thread: 5 s is fifty ticks of slack.
    long end = System.nanoTime() + 5_000_000_000L;
    while (was.equals(text(R.id.stopwatch_view))) {
      if (System.nanoTime() > end) fail("display stuck at " + was);
      // Sleep while nothing is posted so the timer thread can post; run one task at a time so no
      // display value is skipped.
      if (main.isIdle()) Thread.sleep(1); else main.runOneTask();
    }
    return text(R.id.stopwatch_view);
  }

  private void runUntil(String time) throws InterruptedException {
    // Plain string order works because every value has the same mm:ss.hh width; going past the
    // target fails.
    for (String t = text(R.id.stopwatch_view); !t.equals(time); t = tick()) assertTrue(t + " passed " + time, t.compareTo(time) < 0);
  }

  private static int hundredths(String time) {
    // 00:01.50 gives 150.
    return Integer.parseInt(time.replaceAll("\\D", "")); // under a minute
  }

  private ShadowNotificationManager notifications() {
    return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  private String lap(int row, int id) {
    return ((TextView) rows().getChildAt(row).findViewById(id)).getText().toString();
  }

  @Test
  public void startLapStopResumeReset() throws Exception {
    openTab();
    long start = System.nanoTime();
    click(R.id.btn_start);
    runUntil("00:01.50");
    // 150 hundredths must take at least 1350 ms of real time, 10% under 1.5 s.
    assertTrue((System.nanoTime() - start) / 1_000_000 >= 1350);
    assertEquals("Stop", text(R.id.btn_start));
    // Notification 2 carries the running time as its title.
    Notification n = notifications().getNotification(2);
    assertEquals("00:01.50", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Stopwatch running", n.extras.getString(Notification.EXTRA_TEXT));

    click(R.id.btn_lap);
    runUntil("00:01.70");
    click(R.id.btn_lap);
    assertEquals(2, rows().getChildCount());
    assertEquals("1", lap(0, R.id.lap_id));
    assertEquals("00:01.50", lap(0, R.id.lap_val));
    assertEquals("2", lap(1, R.id.lap_id));
    assertEquals("00:01.70", lap(1, R.id.lap_val));

    click(R.id.btn_start);
    idle();
    String held = text(R.id.stopwatch_view);
    // Three ticks' worth of real time must leave a stopped display unchanged.
    Thread.sleep(300);
    idle();
    assertEquals(held, text(R.id.stopwatch_view));
    assertEquals("Reset", text(R.id.btn_lap));
    assertEquals("Start", text(R.id.btn_start));

    click(R.id.btn_start); // resumes from the held time
    // One tick on from the held time, so a held 170 gives 180.
    assertEquals(hundredths(held) + 10, hundredths(tick()));
    click(R.id.btn_start);
    idle();
    click(R.id.btn_lap);
    // Reset clears the laps, the display and the notification.
    assertEquals(0, rows().getChildCount());
    assertEquals("00:00.00", text(R.id.stopwatch_view));
    assertEquals(0, notifications().size());
  }

  /** After a reset the count and the lap numbers start over; tapping the time also starts and stops it. */
  @Test
  public void resetStartsOver() throws Exception {
    openTab();
    click(R.id.btn_start);
    runUntil("00:00.20");
    click(R.id.btn_lap);
    click(R.id.btn_start);
    idle();
    click(R.id.btn_lap);
    // Once reset, the lap button stays disabled until the watch starts.
    assertFalse(tab.findViewById(R.id.btn_lap).isEnabled());
    click(R.id.stopwatch_view);
    // The count starts over from zero.
    assertEquals("00:00.10", tick());
    click(R.id.btn_lap);
    click(R.id.stopwatch_view);
    assertEquals(1, rows().getChildCount());
    assertEquals("1", lap(0, R.id.lap_id));
    assertEquals("00:00.10", lap(0, R.id.lap_val));
  }

  @Test
  public void formatsHundredthsAsMinutesSecondsHundredths() {
    // The argument is in hundredths: 12345 is 2 min 3.45 s; 599999 is the last value with
    // two-digit minutes.
    assertEquals("00:00.00", TimeFormatterKt.formatDuration(0));
    assertEquals("00:59.99", TimeFormatterKt.formatDuration(5999));
    assertEquals("01:00.00", TimeFormatterKt.formatDuration(6000));
    assertEquals("02:03.45", TimeFormatterKt.formatDuration(12345));
    assertEquals("99:59.99", TimeFormatterKt.formatDuration(599999));
  }
}
