/*
 * Turns one Alarm into a fixed, ordered list of AlarmPreference rows and draws them. The
 * constructor first collects the device's alarm tones into two parallel lists, titles and URIs,
 * that share indexes. setAlarm then uses those lists to show the current tone's title and to offer
 * every title as a choice. Callers map a chosen tone index back to its URI through
 * getAlarmTonePaths.
 */
package org.alarm.settings.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zenvodor.talking_clock.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import za.co.zalvazo.alarm.Alarm;
import za.co.zalvazo.alarm.preferences.AlarmPreference;

import static za.co.zalvazo.alarm.preferences.AlarmPreference.Key.*;
import static za.co.zalvazo.alarm.preferences.AlarmPreference.Type.*;

/**
 * Lists the settings of one Alarm as AlarmPreference rows for SetUpAlarm: a checked row for each
 * BOOLEAN, a title over its summary for the others. setAlarm rebuilds the rows from the alarm.
 */
public class AlarmAdapter extends BaseAdapter implements Serializable {

    /**
     * The rows in display order, and the same list getCount, getItem and getView index into.
     */
    private final List<AlarmPreference> preferences = new ArrayList<>();
    /**
     * Parallel to alarmTonePaths: index i here is the title of the URI at index i there, and index
     * 0 is the default sound.
     */
    private final List<String> alarmTones = new ArrayList<>();
    private final List<String> alarmTonePaths = new ArrayList<>();

    public AlarmAdapter(Context context, Alarm alarm) {
        // The default alarm sound first, then the alarm tones the device has.
        alarmTones.add("Default");
        // Added before the try, so the default tone is offered even when the query below fails.
        alarmTonePaths.add(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
        try {
            RingtoneManager ringtoneManager = new RingtoneManager(context);
            ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
            Cursor cursor = ringtoneManager.getCursor();
            while (cursor.moveToNext()) {
                // The title and the URI come from the same cursor row, which keeps the two lists
                // aligned.
                alarmTones.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                alarmTonePaths.add(
                        ringtoneManager.getRingtoneUri(cursor.getPosition()).toString());
            }
        } catch (Exception e) {
            // Without media access only the default tone is offered.
        }
        // Runs last because setAlarm looks up the alarm's tone in the lists filled above.
        setAlarm(alarm, context);
    }

    /** The tone URIs, in the order of the tone options. */
    public List<String> getAlarmTonePaths() {
        // Returns the adapter's own list, so its order matches the options of the Ringtone row.
        return alarmTonePaths;
    }

    public void setAlarm(Alarm alarm, Context context) {
        // Clearing first lets setAlarm be called again for a changed alarm without duplicating
        // rows.
        preferences.clear();
        preferences.add(new AlarmPreference(ALARM_ACTIVE, "Active", null, null,
                alarm.getAlarmActive(), BOOLEAN));
        preferences.add(new AlarmPreference(ALARM_NAME, "Label", alarm.getAlarmName(), null,
                alarm.getAlarmName(), STRING));
        // The summary follows the device's 12- or 24-hour setting, while the value keeps the
        // Calendar itself.
        preferences.add(new AlarmPreference(ALARM_TIME, "Time",
                DateFormat.getTimeFormat(context).format(alarm.getAlarmTime().getTime()), null,
                alarm.getAlarmTime(), TIME));
        // In Alarm.Day order, which the days dialog relies on.
        String[] days = {context.getString(R.string.sun), context.getString(R.string.mon),
                context.getString(R.string.tue), context.getString(R.string.wed),
                context.getString(R.string.thu), context.getString(R.string.fri),
                context.getString(R.string.sat)};
        preferences.add(new AlarmPreference(ALARM_REPEAT, "Repeat", alarm.getRepeatDaysString(),
                days, alarm.getDays(), MULTIPLE_LIST));
        // This is -1 when the alarm's URI is not among the tones found, and then the raw URI is
        // shown as the summary. An alarm with the default URI finds index 0 and shows "Default".
        int toneIndex = alarmTonePaths.indexOf(alarm.getAlarmTonePath());
        preferences.add(new AlarmPreference(ALARM_TONE, "Ringtone",
                toneIndex < 0 ? alarm.getAlarmTonePath() : alarmTones.get(toneIndex),
                alarmTones.toArray(new String[0]), alarm.getAlarmTonePath(), LIST));
        // In Alarm.Difficulty order, which the difficulty dialog relies on.
        String[] difficulties = new String[Alarm.Difficulty.values().length];
        // Builds labels from Difficulty.toString, giving "No Math", "Easy" and "Hard" in enum
        // order.
        for (int i = 0; i < difficulties.length; i++) {
            difficulties[i] = Alarm.Difficulty.values()[i].toString();
        }
        preferences.add(new AlarmPreference(ALARM_DIFFICULTY, "Math difficulty",
                alarm.getDifficulty().toString(), difficulties, alarm.getDifficulty(), LIST));
        preferences.add(new AlarmPreference(ALARM_VIBRATE, "Vibrate", null, null,
                alarm.getVibrate(), BOOLEAN));
        preferences.add(new AlarmPreference(ALARM_SNOOZE, "Snooze", null, null,
                alarm.getSnooze(), BOOLEAN));
        // A volume of 80 is shown as "80%", and the row keeps the int 80 as its value.
        preferences.add(new AlarmPreference(ALARM_VOLUME, "Volume", alarm.getVolume() + "%",
                null, alarm.getVolume(), INTEGER));
    }

    @Override
    public int getCount() {
        return preferences.size();
    }

    @Override
    public Object getItem(int position) {
        return preferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, which stays stable because setAlarm always builds the rows in
        // the same order.
        return position;
    }

    /** Rows are not reused, since the two kinds of row differ. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmPreference preference = preferences.get(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each BOOLEAN row is built with a boxed boolean value, so the cast below holds for these
        // rows.
        if (preference.getType() == BOOLEAN) {
            CheckedTextView view = (CheckedTextView) inflater.inflate(
                    android.R.layout.simple_list_item_multiple_choice, parent, false);
            view.setText(preference.getTitle());
            view.setChecked((Boolean) preference.getValue());
            return view;
        }
        // Every row that is not BOOLEAN shows its title over its summary in the platform's
        // two-line layout.
        View view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(preference.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(preference.getSummary());
        return view;
    }
}
