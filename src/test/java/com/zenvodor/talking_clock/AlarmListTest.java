/*
 * Drives the Alarms tab of MainActivity and the SetUpAlarm screen it starts under Robolectric,
 * then checks the stored alarms, the rows of the tab's list and the exact alarms set for
 * AlarmServiceBroadcastReciever. Each test must call openAlarmsTab first: it grants the chosen
 * permissions, builds the activity, shows page 0 and keeps the AlarmFragment it finds in tab.
 * addAlarm clicks through SetUpAlarm's rows and dialogs, saves, and resumes the main screen before
 * the list is read. Clicks post their work to the main looper, so idle runs after nearly every
 * step before anything is asserted.
 */
package com.zenvodor.talking_clock;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.zenvodor.talking_clock.ui.SetUpAlarm;
import com.zenvodor.talking_clock.ui.dialogs.AlarmFragment;
import com.zenvodor.talking_clock.ui.main.MainActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import za.co.zalvazo.alarm.Alarm;
import za.co.zalvazo.alarm.database.Database;
import za.co.zalvazo.alarm.service.AlarmServiceBroadcastReciever;

/** The Alarms tab, with the set-up screen that it opens, lists, adds, switches off and deletes alarms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough for the seven rows of the days dialog
public class AlarmListTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MainActivity> main;
  /**
   * Null until openAlarmsTab finds the fragment; every helper that touches the list or the fab
   * needs it set.
   */
  private AlarmFragment tab;

  /**
   * Runs the main-looper tasks due at the current clock without moving the clock, so shown dialogs
   * and refreshed lists exist before they are read.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void openAlarmsTab(String... granted) {
    Host.start();
    // Permissions are granted before the activity is built; a permission left out here is asked
    // for when the fab is clicked, as the last test checks.
    shadowOf(app).grantPermissions(granted);
    main = Robolectric.buildActivity(MainActivity.class).setup();
    ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(0);
    idle();
    // Keeps the last AlarmFragment among the attached fragments; if there is none, tab stays null
    // and its first use throws.
    for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
      if (f instanceof AlarmFragment) tab = (AlarmFragment) f;
    }
  }

  /** Clicks row i of SetUpAlarm's list and gives the dialog it opens. */
  private static Dialog open(SetUpAlarm setUp, int i) {
    ListView list = setUp.getListView();
    // performItemClick needs the row's view, and getChildAt only returns rows that are laid out,
    // which is why the class asks for a tall screen; a row off screen gives null.
    list.performItemClick(list.getChildAt(i), i, i);
    idle();
    // Gives the newest dialog of any kind, so callers cast it to what their row opens: row 2 a
    // TimePickerDialog, rows 1, 3 and 5 AlertDialogs.
    return ShadowDialog.getLatestDialog();
  }

  /** The fab of the tab, SetUpAlarm at hour:minute (and, for "Work", Monday to Friday and Easy), its fab; gives the toast. */
  private String addAlarm(int hour, int minute, String name) {
    tab.binding.fab.performClick();
    Intent intent = shadowOf(main.get()).getNextStartedActivity();
    SetUpAlarm setUp = Robolectric.buildActivity(SetUpAlarm.class, intent).setup().get();
    idle();
    TimePickerDialog time = (TimePickerDialog) open(setUp, 2);
    time.updateTime(hour, minute);
    // updateTime only moves the picker; the positive button is what hands hour and minute to the
    // screen.
    time.getButton(Dialog.BUTTON_POSITIVE).performClick();
    if (name != null) {
      AlertDialog label = (AlertDialog) open(setUp, 1);
      ((EditText) ((ViewGroup) label.findViewById(R.id.custom)).getChildAt(0)).setText(name);
      label.getButton(Dialog.BUTTON_POSITIVE).performClick();
      ListView days = ((AlertDialog) open(setUp, 3)).getListView();
      // Days run from Sunday at 0 to Saturday at 6, so clicking 0 and 6 on a new alarm, whose days
      // are all set (the unnamed alarm is scheduled every day), leaves Monday to Friday.
      days.performItemClick(days.getChildAt(0), 0, 0);
      days.performItemClick(days.getChildAt(6), 6, 6);
      ((Dialog) ShadowDialog.getLatestDialog()).cancel();
      ListView difficulty = ((AlertDialog) open(setUp, 5)).getListView();
      // Item 1 of the difficulty list is Easy, which the first test reads back from Database.
      difficulty.performItemClick(difficulty.getChildAt(1), 1, 1);
    }
    idle();
    setUp.binding.fab.performClick();
    idle();
    assertTrue(setUp.isFinishing());
    // Pausing and resuming brings the main screen back in front; the tests read the tab's list
    // only after this.
    main.pause().resume();
    idle();
    return ShadowToast.getTextOfLatestToast();
  }

  /**
   * The times of the exact alarms that AlarmServiceBroadcastReciever set when told by sender: Robolectric keeps an AlarmManager
   * for each context, where Android has one, and hands the receiver the context of AlarmFragment's broadcasts.
   */
  private static List<Long> scheduled(Context sender) {
    List<Long> times = new ArrayList<>();
    // Alarms whose PendingIntent targets another component are skipped, so only the receiver's
    // alarms count; each must be exact, with a window of 0 ms.
    for (ScheduledAlarm a : shadowOf((AlarmManager) sender.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
      if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(AlarmServiceBroadcastReciever.class.getName())) {
        assertEquals(0, a.getWindowLengthMs());
        times.add(a.triggerAtTime);
      }
    }
    return times;
  }

  /** The next time at hour:minute after now on a weekday (all days when everyday). */
  private static long next(int hour, int minute, boolean everyday) {
    // Example for a weekday alarm at 12:30: on a Friday at 13:00, today's 12:30 is not after now,
    // Saturday and Sunday are skipped, and Monday 12:30 is returned; at exactly 12:30:00.000 today
    // still counts as passed.
    Calendar now = Calendar.getInstance();
    Calendar c = (Calendar) now.clone();
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, minute);
    // Seconds and milliseconds are cleared so the value can equal the scheduled trigger time
    // exactly.
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    while (!c.after(now) || !everyday && (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
      c.add(Calendar.DAY_OF_MONTH, 1);
    }
    return c.getTimeInMillis();
  }

  private View row(int i) {
    // Idles first so a list changed by the last click is laid out; gives null when row i is not
    // shown.
    idle();
    return tab.binding.listView.getChildAt(i);
  }

  private void deleteFirstRow() {
    // Delete only asks; the positive button of the confirm dialog removes the alarm.
    row(0).findViewById(R.id.delete).performClick();
    idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    idle();
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void addsAWeekdayAlarmThatIsListedAndScheduled() {
    openAlarmsTab(CAMERA, READ_EXTERNAL_STORAGE, READ_PHONE_STATE);
    String toast = addAlarm(12, 30, "Work");
    assertTrue(toast, toast.startsWith("Alarm set for") && toast.endsWith(" from now"));
    Database.init(app);
    assertEquals(1, Database.getAll().size());
    assertEquals("Work", Database.getAll().get(0).getAlarmName());
    assertEquals(Alarm.Difficulty.EASY, Database.getAll().get(0).getDifficulty());
    assertEquals(1, tab.binding.listView.getAdapter().getCount());
    View row = row(0);
    // The time and AM/PM sit in two views; 12:30 reads as 12:30 PM in 12-hour form.
    assertEquals("12:30 PM", text(row, R.id.alarm_time) + " " + text(row, R.id.am_pm));
    ViewGroup chips = row.findViewById(R.id.chip_group);
    StringBuilder shown = new StringBuilder();
    // Chips for unset days stay in the group but are not visible; each shown chip adds its text
    // and a space, so chip order is checked too.
    for (int i = 0; i < chips.getChildCount(); i++) {
      if (chips.getChildAt(i).getVisibility() == View.VISIBLE) shown.append(((TextView) chips.getChildAt(i)).getText()).append(' ');
    }
    assertEquals("Mon Tue Wed Thu Fri ", shown.toString());
    assertEquals(List.of(next(12, 30, false)), scheduled(app));
  }

  @Test
  public void listsByTimeSwitchesOffAndDeletes() {
    openAlarmsTab(CAMERA, READ_EXTERNAL_STORAGE, READ_PHONE_STATE);
    addAlarm(7, 30, "Work");
    addAlarm(0, 15, null);
    // 00:15 shows as 12:15 in 12-hour form and is listed before 07:30, so rows follow time of day,
    // not the order of adding.
    assertEquals("12:15", text(row(0), R.id.alarm_time));
    assertEquals("07:30", text(row(1), R.id.alarm_time));

    row(1).findViewById(R.id.alarm_switch).performClick();
    idle();
    Database.init(app);
    // Stored times are 24-hour; only the 00:15 alarm stays active after row 1, the 07:30 alarm, is
    // switched off.
    for (Alarm a : Database.getAll()) assertEquals(a.getAlarmTimeString().equals("00:15"), a.getAlarmActive());
    // The switch broadcast comes from the tab, so the rescheduled alarm is read from the
    // activity's manager; only the every-day 00:15 alarm remains.
    assertEquals(List.of(next(0, 15, true)), scheduled(main.get()));

    deleteFirstRow();
    assertEquals(1, tab.binding.listView.getAdapter().getCount());
    assertEquals("07:30", text(row(0), R.id.alarm_time));
    assertFalse(tab.binding.emptyView.isShown());
    deleteFirstRow();
    assertEquals(0, tab.binding.listView.getAdapter().getCount());
    assertTrue(tab.binding.emptyView.isShown());
    // Deleting the last alarm leaves no receiver alarm set.
    assertEquals(List.of(), scheduled(main.get()));
  }

  @Test
  public void asksForTheMissingPermissionAndExplainsTheDenial() {
    openAlarmsTab(CAMERA, READ_EXTERNAL_STORAGE);
    tab.binding.fab.performClick();
    idle();
    ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
    assertEquals(3, request.requestedPermissions.length);
    int[] results = new int[3];
    // Answers with the real state of each permission, so only phone state, withheld in
    // openAlarmsTab, comes back denied.
    for (int i = 0; i < 3; i++) results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
    main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    idle();
    // One dialog only, the one explaining the denied phone-state permission.
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    assertEquals("Need Phone State Permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
  }
}
