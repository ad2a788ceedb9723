/*
 * Starts the screens and alarm receiver from the older ui and talkingClockService packages with
 * explicit intents, as the system would. The tests cover the old main screen's pager, a
 * manufacturer-specific prompt cancelled by an early destroy, the settings screen reading stored
 * preferences, the alarm set-up screen's preference list surviving a saved-state restore, a
 * manifest service declaration, and the receiver's redundant-alarm path. setUp creates the
 * manifest's content providers before each test.
 */
package com.zenvodor.talking_clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;
import com.zenvodor.talking_clock.talkingClockService.AlarmReciever;
import com.zenvodor.talking_clock.ui.BaseSettingActivity;
import com.zenvodor.talking_clock.ui.MainActivity;
import com.zenvodor.talking_clock.ui.create_alarm.SetUpAlarmActivity;
import com.zenvodor.talking_clock.utilityPackage.AppPrefs;
import com.zenvodor.talking_clock.utilityPackage.FirebaseId;
import za.co.zalvazo.alarm.Alarm;
import za.co.zalvazo.alarm.preferences.AlarmPreference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The screens and handler of other versions, started as Android starts them (explicit intents). */
@RunWith(RobolectricTestRunner.class)
public class OldVersionsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    Host.start();
  }

  @Test
  public void oldMainScreenShowsItsPagerOnTheClockTab() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    ViewPager pager = activity.findViewById(R.id.pager);
    assertEquals(3, pager.getAdapter().getCount());
    assertEquals(1, pager.getCurrentItem());
  }

  @Test
  public void oldMainScreenClosedBeforeTheXiaomiPromptShowsNoDialog() {
    ShadowBuild.setManufacturer("Xiaomi");
    // The screen goes all the way to destroy before its delayed prompt is due; two seconds of
    // idling then show that no dialog appears.
    Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().pause().stop().destroy();
    MainScreenTest.idle();
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void oldSettingsScreenShowsTheStoredSettings() {
    // Preferences are written before the screen is built, so it must read them on creation: 30
    // checks the minute30 button and the disabled sleep setting leaves the switch off.
    AppPrefs.Companion.getInstance(app).setSpeakInterval(30);
    AppPrefs.Companion.getInstance(app).setSleepEnabled(false);
    BaseSettingActivity activity = Robolectric.buildActivity(BaseSettingActivity.class, new Intent(app, BaseSettingActivity.class)).setup().get();
    assertTrue(((RadioButton) activity.findViewById(R.id.minute30)).isChecked());
    assertEquals(false, ((SwitchCompat) activity.findViewById(R.id.switch_item)).isChecked());
  }

  private Intent tonedAlarm() {
    Alarm alarm = new Alarm();
    // The alarm is given a media URI as its tone and travels in the intent under the "alarm"
    // extra.
    alarm.setAlarmTonePath("content://media/internal/audio/media/7");
    return new Intent(app, SetUpAlarmActivity.class).putExtra("alarm", alarm);
  }

  @Test
  public void oldSetUpScreenListsTheAlarmPreferences() {
    ActivityController<SetUpAlarmActivity> controller = Robolectric.buildActivity(SetUpAlarmActivity.class, tonedAlarm()).setup();
    ListView list = controller.get().findViewById(android.R.id.list);
    // The set-up screen lists nine preference rows.
    assertEquals(9, list.getAdapter().getCount());
    // Row 4 opens a choice dialog, and its first entry is picked.
    list.performItemClick(list.getChildAt(4), 4, 4);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    // A pause and resume must not finish the screen.
    controller.pause().resume();
    assertFalse(controller.get().isFinishing());
    Bundle saved = new Bundle(); // the process dies and the screen comes back with its first intent
    controller.saveInstanceState(saved);
    // A new instance gets the original intent plus the saved bundle; row 4's summary then reads
    // Default.
    list = Robolectric.buildActivity(SetUpAlarmActivity.class, tonedAlarm()).setup(saved).get().findViewById(android.R.id.list);
    assertEquals("Default", ((AlarmPreference) list.getAdapter().getItem(4)).getSummary());
  }

  @Test
  public void oldTokenServiceIsDeclaredAndNotExported() throws Exception {
    // getServiceInfo throws if the service is not declared, so the lookup also checks the
    // declaration exists.
    assertFalse(app.getPackageManager().getServiceInfo(new ComponentName(app, FirebaseId.class), 0).exported);
  }

  @Test
  public void redundantAlarmOnlyReschedulesSpeaking() {
    // The receiver is called directly with the redundant extra, so the system never delivers a
    // broadcast; it must set a speaking alarm and start no service.
    new AlarmReciever().onReceive(app, new Intent(app, AlarmReciever.class).putExtra("redundant", "redundant"));
    assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    assertNull(shadowOf(app).getNextStartedService());
  }
}
