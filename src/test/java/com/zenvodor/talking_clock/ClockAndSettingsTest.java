/*
 * Checks the clock tab of MainActivity and the settings screen under Robolectric: choices made in
 * their dialogs are shown, stored in AppPrefs and reflected in the speak alarms read through
 * ShadowAlarmManager with helpers from SpeakingScheduleTest. openMain calls at(10, 20) before
 * building the activity, and the default time zone is reset after each test because it is shared
 * by the whole JVM.
 */
package com.zenvodor.talking_clock;

import static android.os.Looper.getMainLooper;
import static com.zenvodor.talking_clock.SpeakingScheduleTest.at;
import static com.zenvodor.talking_clock.SpeakingScheduleTest.speakAlarms;
import static com.zenvodor.talking_clock.SpeakingScheduleTest.today;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import com.google.android.material.slider.Slider;
import com.zenvodor.talking_clock.ui.main.MainActivity;
import com.zenvodor.talking_clock.ui.settings.BaseSettingActivity;
import com.zenvodor.talking_clock.utilityPackage.AppPrefs;
import java.time.Duration;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClockAndSettingsTest {
  @After
  public void restoreZone() {
    TimeZone.setDefault(null);
  }

  /**
   * at(10, 20) runs before Host.start and the activity, so everything built later sees it.
   */
  private static MainActivity openMain() throws Exception {
    at(10, 20);
    Host.start();
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static AlertDialog dialogAfter(View click) {
    click.performClick();
    // Moves the clock 100 ms so a dialog shown after a short delay is up before the latest is
    // taken; if none opened, an earlier dialog or null comes back.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  /**
   * Depth-first search starting at view itself; the first match in child order wins, and null
   * means none.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) return found;
    }
    return null;
  }

  @Test
  public void clockTabShowsAndReschedulesTheChosenIntervalAndSleepOff() throws Exception {
    MainActivity main = openMain();
    ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
    // Item 1 of the interval dialog, clicked with no row view; the subtitle then shows 30 minutes.
    dialogAfter(main.findViewById(R.id.time_interval_view)).getListView().performItemClick(null, 1, 1);
    shadowOf(getMainLooper()).idle();
    assertEquals(main.getString(R.string.interval_formatted_text, main.getString(R.string.format_minute, "30")),
        ((TextView) main.findViewById(R.id.sub_title_interval)).getText().toString());
    // Exactly one speak alarm is set after the change.
    assertEquals(singletonList(today(0, 10, 30)), speakAlarms(alarms));

    AlertDialog sleep = dialogAfter(main.findViewById(R.id.sleep_time_view));
    // The dialog's first SwitchCompat turns sleep time off; the positive button applies it.
    find(sleep.getWindow().getDecorView(), SwitchCompat.class).setChecked(false);
    sleep.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    assertEquals(main.getString(R.string.i_dont_sleep), ((TextView) main.findViewById(R.id.sub_title_sleep_time)).getText().toString());
  }

  @Test
  public void settingsStoreLanguageIntervalAndVolumeAndSaveCloses() throws Exception {
    MainActivity main = openMain();
    main.findViewById(R.id.settings).performClick();
    BaseSettingActivity settings = Robolectric.buildActivity(BaseSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    ShadowAlarmManager alarms = shadowOf(settings.getSystemService(AlarmManager.class));
    ((Spinner) settings.findViewById(R.id.speakingSpinner)).setSelection(1);
    // minute180 picks a 180-minute interval.
    settings.findViewById(R.id.minute180).performClick();
    AlertDialog volume = dialogAfter(settings.findViewById(R.id.img_volume));
    find(volume.getWindow().getDecorView(), Slider.class).setValue(40);
    volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();

    // Values read back from AppPrefs: spinner item 1 is Hindi, and interval and volume match the
    // clicks.
    AppPrefs prefs = AppPrefs.Companion.getInstance(settings);
    assertEquals("Hindi", prefs.getSpeakingLanguage());
    assertEquals(180, prefs.getSpeakInterval());
    assertEquals(40, prefs.getSpeakingVolume());
    // Reopened, the volume dialog starts from the stored 40, and confirming it again leaves 40.
    volume = dialogAfter(settings.findViewById(R.id.img_volume));
    assertEquals(40, find(volume.getWindow().getDecorView(), Slider.class).getValue(), 0);
    volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals(40, prefs.getSpeakingVolume());
    // The settings screen rescheduled through its own context, so its manager holds the one speak
    // alarm.
    assertEquals(singletonList(today(0, 12, 0)), speakAlarms(alarms));
    settings.findViewById(R.id.save).performClick();
    assertTrue(settings.isFinishing());
  }
}
