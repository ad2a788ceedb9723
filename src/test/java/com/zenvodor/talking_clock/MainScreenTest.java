/*
 * Robolectric tests for the main screen's behaviour: the pager, the alarms scheduled on first
 * start, the back-press dialogs, permission dialogs that appear only for one manufacturer, and
 * app-open ad loading when the app returns to the foreground. idle advances the main looper two
 * seconds so delayed posts run, and start builds the activity and idles. alarms reduces scheduled
 * alarms to sorted trigger-second/interval strings, so two runs can be compared as lists. Two
 * Robolectric shadows replace AppOpenAd.load, one only counting requests and one filling them with
 * an ad that fails to show, and each test picks one with @Config.
 */
package com.zenvodor.talking_clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import app.pref.AppPreferences;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.zenvodor.talking_clock.ui.main.MainActivity;
import com.zenvodor.talking_clock.ui.settings.BaseSettingActivity;
import com.zenvodor.talking_clock.utilityPackage.AppPrefs;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  static void idle() {
    // idleFor moves the looper's clock ahead and runs every task due by then, including ones
    // posted with a delay of up to two seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  private static ActivityController<MainActivity> start() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    idle();
    return controller;
  }

  /** Trigger time (in seconds) and interval of each scheduled alarm. */
  private static List<String> alarms(Context context) {
    List<String> list = new ArrayList<>();
    for (ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      // Triggers are stored in milliseconds and reported in seconds; interval is 0 for a one-shot
      // alarm.
      list.add(alarm.triggerAtTime / 1000 + "/" + alarm.interval);
    }
    // Natural string order makes the list independent of the order in which alarms were set.
    list.sort(null);
    return list;
  }

  @Test
  public void appStartsOnTheClockTabOfThreePages() {
    Host.start();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewPager pager = activity.findViewById(R.id.pager);
    assertEquals(3, pager.getAdapter().getCount());
    // Of the three pages, numbered 0 to 2, the middle one is current.
    assertEquals(1, pager.getCurrentItem());
  }

  @Test
  public void firstStartSchedulesSpeakingHourlyAndTheRepeatingAlarm() {
    Host.start();
    MainActivity activity = start().get();
    AppPrefs prefs = AppPrefs.Companion.getInstance(activity);
    assertFalse(prefs.isFirstRun());
    assertEquals(60, prefs.getSpeakInterval());
    // Top of the next hour: at 10:47:30, setting minute and second to zero gives 10:00:00, and
    // adding an hour gives 11:00:00. Leftover milliseconds vanish in the division by 1000 below.
    Calendar hour = Calendar.getInstance();
    hour.set(Calendar.MINUTE, 0);
    hour.set(Calendar.SECOND, 0);
    hour.add(Calendar.HOUR_OF_DAY, 1);
    List<String> first = alarms(activity);
    // One one-shot alarm at the next hour and one repeating every 13 hours (46,800,000 ms),
    // whichever sorts first.
    assertEquals(2, first.size());
    assertTrue(first.contains(hour.getTimeInMillis() / 1000 + "/0"));
    assertTrue(first.get(0).endsWith("/" + 13 * 3600000L) || first.get(1).endsWith("/" + 13 * 3600000L));

    // A second start finds first-run cleared; the same interval and an identical alarm list show
    // nothing was added or moved.
    start();
    assertFalse(prefs.isFirstRun());
    assertEquals(60, prefs.getSpeakInterval());
    assertEquals(first, alarms(activity));
  }

  @Test
  public void backShowsTheExitDialog() {
    Host.start();
    MainActivity activity = start().get();
    // The stored press count is preset so the very next press lands on the rating turn.
    new AppPreferences(activity).setBackPressedClick(2);
    activity.onBackPressed(); // every third press asks for a rating instead
    idle();
    assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rating5Holder));
    // The following press shows the exit AlertDialog; its neutral button opens a store search for
    // the publisher.
    activity.onBackPressed();
    idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    idle();
    assertEquals("market://search?q=pub:" + activity.getString(R.string.store_name),
        shadowOf(activity).getNextStartedActivity().getDataString());
    activity.onBackPressed();
    idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void onXiaomiThePermissionDialogsShowOnceEach() {
    // The manufacturer must be set before the activity starts, because the startup dialogs depend
    // on it.
    ShadowBuild.setManufacturer("Xiaomi");
    Host.start();
    ActivityController<MainActivity> controller = start();
    Dialog other = ShadowDialog.getLatestDialog();
    assertEquals(other.getContext().getString(R.string.title_text_otherpermission),
        ((TextView) other.findViewById(R.id.tv_xiomi_info_text)).getText().toString());
    other.findViewById(R.id.btn_xiomi_info_ok).performClick();
    // Confirming the first dialog opens the system's app-permission editor.
    assertEquals("miui.intent.action.APP_PERM_EDITOR", shadowOf(controller.get()).getNextStartedActivity().getAction());

    controller.pause().resume();
    // Two quick returns from the editor still produce only one battery dialog.
    controller.pause().resume(); // a second return within the dialog's delay
    idle();
    Dialog battery = ShadowDialog.getLatestDialog();
    assertEquals(other.getContext().getString(R.string.title_text_battery),
        ((TextView) battery.findViewById(R.id.tv_xiomi_info_text)).getText().toString());
    controller.pause().resume();
    start();
    // After another return and a fresh start, exactly two dialogs have been shown in total, one of
    // each kind.
    assertEquals(2, ShadowDialog.getShownDialogs().size());
  }

  /** Counts this test's app-open ad requests made through the ads stand-in (earlier tests' managers still listen). */
  @Implements(AppOpenAd.class)
  public static class CountingAppOpenAd {
    static int loads;

    @Implementation
    protected static void load(Context context, String unit, AdRequest request, int orientation,
        AppOpenAd.AppOpenAdLoadCallback callback) {
      // Identity comparison with this test's application keeps requests made through other
      // contexts out of the count.
      if (context == RuntimeEnvironment.getApplication()) loads++;
    }
  }

  /** Fills every app-open ad request with an ad that fails to show. */
  @Implements(AppOpenAd.class)
  public static class FailingAppOpenAd {
    static int loads;

    @Implementation
    protected static void load(Context context, String unit, AdRequest request, int orientation,
        AppOpenAd.AppOpenAdLoadCallback callback) {
      if (context != RuntimeEnvironment.getApplication()) return;
      loads++;
      // The callback gets an ad right away, and its show reports failure on the spot; it never
      // shows content.
      callback.onAppOpenAdLoaded(new AppOpenAd() {
        @Override
        public void show(Activity activity, FullScreenContentCallback content) {
          content.onAdFailedToShowFullScreenContent(new AdError());
        }
      });
    }
  }

  @Test
  @Config(shadows = FailingAppOpenAd.class)
  public void anAdThatFailsToShowIsReplacedAtTheNextStart() {
    Host.start();
    ActivityController<MainActivity> controller = start();
    // Two round trips to the background and back end with exactly two load requests.
    for (int i = 0; i < 2; i++) {
      controller.pause().stop();
      idle();
      controller.restart().resume(); // restart() starts the activity too
      idle();
    }
    assertEquals(2, FailingAppOpenAd.loads);
    // Existing comment suffices with the next step; idling lets the stop callbacks finish.
    controller.pause().stop(); // the process lifecycle outlives the test: leave it in the background
    idle();
  }

  @Test
  @Config(shadows = CountingAppOpenAd.class)
  public void withNoAdFillingTheScreensStillWork() {
    Host.start();
    ActivityController<MainActivity> controller = start();
    // The first start requests one ad, and since none fills, a return to the foreground requests
    // another.
    assertEquals(1, CountingAppOpenAd.loads);
    controller.pause().stop();
    idle();
    controller.restart().start().resume();
    idle();
    assertEquals(2, CountingAppOpenAd.loads);

    MainActivity activity = controller.get();
    activity.findViewById(R.id.settings).performClick();
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(BaseSettingActivity.class.getName(), settings.getComponent().getClassName());
    // Building the settings screen from the recorded intent checks that it starts without
    // throwing.
    Robolectric.buildActivity(BaseSettingActivity.class, settings).setup();
    idle();
  }
}
