/*
 * Stores a weekday alarm, lets AlarmServiceBroadcastReciever schedule it, fires the scheduled
 * PendingIntent at once and builds AlarmAlertActivity from the intent the receiver starts. Before
 * the alert is built, ring primes ShadowMediaPlayer with the tone's data source, locks the
 * keyguard, adds a camera and records in player the MediaPlayer the alert creates. The tests then
 * answer the sum on the keypad or snooze and dismiss, checking the player's state, the next
 * started activity and the notification; solve computes the expected answer on its own so
 * MathProblem is checked against it.
 */
package com.zenvodor.talking_clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.zenvodor.talking_clock.ui.main.MainActivity;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import za.co.zalvazo.alarm.Alarm;
import za.co.zalvazo.alarm.alert.AlarmAlertActivity;
import za.co.zalvazo.alarm.alert.MathProblem;
import za.co.zalvazo.alarm.database.Database;
import za.co.zalvazo.alarm.service.AlarmServiceBroadcastReciever;

/** The scheduled alarm goes off, rings, and stops by its sum or by dismiss and snooze. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Set by the create listener in ring to each MediaPlayer made, so it holds the newest one.
   */
  private MediaPlayer player;

  /** Stores a 07:30 weekday alarm "Work", tells the receiver, fires the alarm it schedules and opens the alert it starts. */
  private AlarmAlertActivity ring(boolean snooze) throws Exception {
    Alarm alarm = new Alarm();
    alarm.getAlarmTime().set(Calendar.HOUR_OF_DAY, 7);
    alarm.getAlarmTime().set(Calendar.MINUTE, 30);
    alarm.setDays(new Alarm.Day[] {Alarm.Day.MONDAY, Alarm.Day.TUESDAY, Alarm.Day.WEDNESDAY, Alarm.Day.THURSDAY, Alarm.Day.FRIDAY});
    alarm.setAlarmName("Work");
    alarm.setDifficulty(Alarm.Difficulty.EASY);
    alarm.setSnooze(snooze);
    Database.init(app);
    Database.create(alarm);
    // An explicit broadcast to the receiver, which reads the stored alarms and schedules the next
    // one.
    app.sendBroadcast(new Intent(app, AlarmServiceBroadcastReciever.class));
    shadowOf(Looper.getMainLooper()).idle();
    // Sending the scheduled PendingIntent fires the alarm now, whatever its trigger time.
    shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(AlarmAlertActivity.class.getName(), intent.getComponent().getClassName());
    // Volume 100 and vibrate true are not set above, so they come from a new Alarm's defaults;
    // volume travels as a string.
    assertEquals("Work 07:30 Easy 100 true", intent.getStringExtra("alarm_name") + " " + intent.getStringExtra("alarm_time_string") + " "
        + intent.getStringExtra("alarm_diff") + " " + intent.getStringExtra("alarm_volume") + " " + intent.getBooleanExtra("alarm_vibrate", false));
    // Without media info for the tone's source ShadowMediaPlayer cannot prepare it; 5000 is the
    // duration in ms and 0 the preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(intent.getStringExtra("alarm_tone_path"))), new ShadowMediaPlayer.MediaInfo(5000, 0));
    ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
    shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
    // One camera with id "0" and default characteristics, for the alert's camera lookups.
    shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    return Robolectric.buildActivity(AlarmAlertActivity.class, intent).setup().get();
  }

  /** The value of a sum such as "12 - 3 × 4 = ?", products first. */
  private static int solve(String sum) {
    // Tokens alternate number, operator, number; done sums finished terms and term holds the
    // current product with its sign, closed into done by each + or -. Example "12 - 3 × 4 = ?":
    // term 12; - gives done 12, term -3; × gives term -12; result 0.
    String[] t = sum.replace(" = ?", "").split(" ");
    int done = 0;
    int term = Integer.parseInt(t[0]);
    for (int i = 1; i < t.length; i += 2) {
      int n = Integer.parseInt(t[i + 1]);
      if (t[i].equals("×")) {
        term *= n;
      } else {
        done += term;
        term = t[i].equals("+") ? n : -n;
      }
    }
    return done + term;
  }

  private static void press(AlarmAlertActivity alert, String... keys) {
    // Keys are found by tag: one per digit, and "clear".
    for (String key : keys) alert.getWindow().getDecorView().findViewWithTag(key).performClick();
  }

  @Test
  public void theKeypadStopsTheAlarmOnTheRightAnswer() throws Exception {
    AlarmAlertActivity alert = ring(false);
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    String problem = ((TextView) alert.findViewById(R.id.problem)).getText().toString();
    // An Easy alarm gives one operator between two numbers.
    assertTrue(problem, problem.matches("\\d+ [-+×] \\d+ = \\?"));
    String answer = String.valueOf(solve(problem));
    // The wrong answer is the right one with its last digit raised by one, wrapping 9 to 0: 47
    // gives 48, 9 gives 0, so it always differs and keeps the same length.
    String wrong = answer.substring(0, answer.length() - 1) + (char) ('0' + (answer.charAt(answer.length() - 1) - '0' + 1) % 10);
    press(alert, wrong.split(""));
    TextView shown = alert.findViewById(R.id.answer);
    assertEquals(wrong, shown.getText().toString());
    assertEquals(Color.RED, shown.getCurrentTextColor());
    // One clear per digit empties the entry.
    for (int i = 0; i < wrong.length(); i++) press(alert, "clear");
    assertEquals("", shown.getText().toString());
    press(alert, answer.split(""));
    // END means the player was stopped and released.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    assertEquals(MainActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
    assertTrue(alert.isFinishing());
  }

  @Test
  public void theAnswerIsTheValueOfTheSum() {
    for (int i = 0; i < 500; i++) {
      MathProblem easy = new MathProblem(2);
      MathProblem hard = new MathProblem(3);
      // Delta 0: the answer must match exactly, over 500 random draws of each kind.
      assertEquals(easy.toString(), solve(easy.toString()), easy.getAnswer(), 0);
      assertEquals(hard.toString(), solve(hard.toString()), hard.getAnswer(), 0);
      // Five tokens: two numbers, one operator, then = and ?.
      assertEquals(5, hard.toString().split(" ").length);
    }
  }

  @Test
  public void snoozeAndDismissWithSnoozeOn() throws Exception {
    AlarmAlertActivity alert = ring(true);
    View snooze = alert.findViewById(R.id.snooze1);
    // With snooze on, both snooze and the dismiss button fab3 are shown.
    assertTrue(snooze.isShown() && alert.findViewById(R.id.fab3).isShown());
    assertEquals(View.GONE, alert.findViewById(R.id.snoozing).getVisibility());
    snooze.performClick();
    assertTrue(alert.findViewById(R.id.snoozing).isShown() && alert.findViewById(R.id.image_snooze).isShown());
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState()); // stopped and released
    snooze.performClick(); // a second tap while snoozing
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification posted = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("Snoozing!!", posted.extras.getString(Notification.EXTRA_TITLE));
    // fab3 dismisses: it starts MainActivity and finishes the alert.
    alert.findViewById(R.id.fab3).performClick();
    assertEquals(MainActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
    assertTrue(alert.isFinishing());
    // Keeps the current player so any MediaPlayer made later can be told apart.
    MediaPlayer snoozed = player;
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6)); // the dismissed alarm does not ring again
    assertEquals(snoozed, player);
  }
}
