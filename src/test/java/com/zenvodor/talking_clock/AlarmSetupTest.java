/*
 * Checks SetUpAlarm's days dialog and its saving of an edited alarm across a pause and a process
 * restart, then Alarm.getNextAlarmTime against times built from now. Days are indexed from Sunday
 * at 0, matching Calendar.DAY_OF_WEEK minus one.
 */
package com.zenvodor.talking_clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.zenvodor.talking_clock.ui.SetUpAlarm;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import za.co.zalvazo.alarm.Alarm;
import za.co.zalvazo.alarm.Alarm.Day;
import za.co.zalvazo.alarm.database.Database;
import za.co.zalvazo.alarm.preferences.AlarmPreference;

/** The set-up screen's rules: the days dialog keeps one day, an edited alarm is updated, the next time of an alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSetupTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void theLastDayCannotBeUncheckedAndTheEditIsStored() {
    Alarm alarm = new Alarm();
    alarm.setDays(new Day[] {Day.MONDAY, Day.TUESDAY});
    Database.init(app);
    Database.create(alarm);
    // The alarm is stored first so that saving later updates it; the intent carries it as the
    // alarm to edit.
    ActivityController<SetUpAlarm> controller = Robolectric.buildActivity(SetUpAlarm.class, new Intent(app, SetUpAlarm.class).putExtra("alarm", alarm)).setup();
    SetUpAlarm setUp = controller.get();
    shadowOf(Looper.getMainLooper()).idle();
    ListView rows = setUp.getListView();
    // Row 3 opens the days dialog; Monday is item 1 and Tuesday item 2.
    rows.performItemClick(rows.getChildAt(3), 3, 3);
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ListView days = dialog.getListView();
    assertTrue(days.isItemChecked(1) && days.isItemChecked(2));
    days.performItemClick(days.getChildAt(2), 2, 2);
    assertFalse(days.isItemChecked(2));
    // Unchecking the last checked day is refused, so Monday stays.
    days.performItemClick(days.getChildAt(1), 1, 1);
    assertTrue(days.isItemChecked(1));
    // Cancelling keeps the choice, as the row's summary then shows.
    dialog.cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Mon", ((TextView) rows.getChildAt(3).findViewById(android.R.id.text2)).getText().toString());
    controller.pause().resume(); // leaving and coming back keeps the screen and its edit
    assertFalse(setUp.isFinishing());
    Bundle saved = new Bundle(); // the process dies and the screen comes back with its first intent
    controller.saveInstanceState(saved);
    Intent again = new Intent(app, SetUpAlarm.class).putExtra("alarm", Database.getAll().get(0));
    // The rebuilt screen gets the stored alarm in its intent and the saved bundle; row 3 still
    // sums up the edit as Mon.
    setUp = Robolectric.buildActivity(SetUpAlarm.class, again).setup(saved).get();
    assertEquals("Mon", ((AlarmPreference) setUp.getListView().getAdapter().getItem(3)).getSummary());
    setUp.binding.fab.performClick();
    // Still one alarm: the edit updates the stored one rather than adding another.
    assertEquals(1, Database.getAll().size());
    assertArrayEquals(new Day[] {Day.MONDAY}, Database.getAll().get(0).getDays());
  }

  private static long plusDays(Calendar time, int days) {
    // Works on a clone so the caller's time is unchanged; adding calendar days keeps the
    // wall-clock time.
    Calendar later = (Calendar) time.clone();
    later.add(Calendar.DAY_OF_MONTH, days);
    return later.getTimeInMillis();
  }

  @Test
  public void theNextTimeIsTheFirstOfItsDaysAfterNow() {
    Calendar now = Calendar.getInstance();
    now.set(Calendar.SECOND, 0);
    now.set(Calendar.MILLISECOND, 0);
    Day today = Day.values()[now.get(Calendar.DAY_OF_WEEK) - 1];
    // (day + 2) % 7 is the index of the day three days on: Friday is 6, so 8 % 7 = 1, Monday.
    Day inThreeDays = Day.values()[(now.get(Calendar.DAY_OF_WEEK) + 2) % 7];
    Alarm alarm = new Alarm();
    alarm.setAlarmTime((Calendar) now.clone());
    alarm.setDays(new Day[] {today});
    // An alarm time equal to now counts as passed, so a today-only alarm is next a week on.
    assertEquals(plusDays(now, 7), alarm.getNextAlarmTime().getTimeInMillis());
    alarm.setDays(new Day[] {inThreeDays, today});
    assertEquals(plusDays(now, 3), alarm.getNextAlarmTime().getTimeInMillis());
    now.add(Calendar.MINUTE, 2);
    alarm.setAlarmTime((Calendar) now.clone());
    alarm.setDays(Day.values());
    // Two minutes ahead with every day set is still today.
    assertEquals(now.getTimeInMillis(), alarm.getNextAlarmTime().getTimeInMillis());
  }
}
