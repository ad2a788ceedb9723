package za.co.zalvazo.alarm;

import android.content.Context;
import android.media.RingtoneManager;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;

/**
 * One alarm: its time of day, the days it repeats on, its tone and how it rings. Stored by
 * Database, edited in SetUpAlarm and rung by AlarmAlertActivity.
 */
public class Alarm implements Serializable {

    /** In Calendar's order, so ordinal + 1 is Calendar.DAY_OF_WEEK. */
    public enum Day {
        SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
    }

    /** toString gives the label that AlarmAlertActivity reads from the "alarm_diff" extra. */
    public enum Difficulty {
        NONE("No Math"), EASY("Easy"), HARD("Hard");

        private final String label;

        Difficulty(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /** Below 1 until Database stores the alarm. */
    private int id;
    private boolean alarmActive = true;
    private String alarmName = "Alarm";
    private Calendar alarmTime = Calendar.getInstance();
    /**
     * A new alarm repeats on every day.
     */
    private EnumSet<Day> days = EnumSet.allOf(Day.class);
    private String alarmTonePath =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
    private Difficulty difficulty = Difficulty.NONE;
    private boolean vibrate = true;
    /**
     * Off by default, unlike vibrate.
     */
    private boolean snooze;
    private int volume = 100;

    /**
     * Zeroing the seconds and milliseconds makes a new alarm start on the current minute exactly.
     */
    public Alarm() {
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getAlarmActive() {
        return alarmActive;
    }

    public void setAlarmActive(boolean alarmActive) {
        this.alarmActive = alarmActive;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public Calendar getAlarmTime() {
        // Returns the stored Calendar itself, so changing it changes the alarm.
        return alarmTime;
    }

    public void setAlarmTime(Calendar alarmTime) {
        this.alarmTime = alarmTime;
    }

    /** 24-hour "HH:mm", so that sorting these strings sorts the alarms by time of day. */
    public String getAlarmTimeString() {
        // Locale.US keeps the digits ASCII under any locale, which the sorting needs.
        return String.format(Locale.US, "%02d:%02d",
                alarmTime.get(Calendar.HOUR_OF_DAY), alarmTime.get(Calendar.MINUTE));
    }

    public boolean isPm() {
        return alarmTime.get(Calendar.AM_PM) == Calendar.PM;
    }

    /** The repeat days in week order. */
    public Day[] getDays() {
        // EnumSet iterates in ordinal order, so the days come out Sunday first, whatever order
        // they were added in.
        return days.toArray(new Day[0]);
    }

    public void setDays(Day[] days) {
        // A new set, so later changes to the caller's array do not reach the alarm; duplicate days
        // collapse into one.
        this.days = EnumSet.noneOf(Day.class);
        Collections.addAll(this.days, days);
    }

    public void addDay(Day day) {
        days.add(day);
    }

    public void removeDay(Day day) {
        days.remove(day);
    }

    /** "Everyday", or the short names joined by commas, such as "Sun,Tue". */
    public String getRepeatDaysString() {
        // All seven days give "Everyday"; an empty set gives "".
        if (days.size() == Day.values().length) {
            return "Everyday";
        }
        StringBuilder result = new StringBuilder();
        for (Day day : days) {
            if (result.length() > 0) {
                result.append(',');
            }
            // The first letter is kept and the next two are lowered: MONDAY becomes "Mon".
            result.append(day.name().charAt(0))
                    .append(day.name().substring(1, 3).toLowerCase(Locale.ENGLISH));
        }
        return result.toString();
    }

    public String getAlarmTonePath() {
        return alarmTonePath;
    }

    public void setAlarmTonePath(String alarmTonePath) {
        this.alarmTonePath = alarmTonePath;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean getSnooze() {
        return snooze;
    }

    public void setSnooze(boolean snooze) {
        this.snooze = snooze;
    }

    /** 0 to 100. */
    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /** The first time at the alarm's hour and minute that is after now and on one of its days. */
    public Calendar getNextAlarmTime() {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        // Starts today at the alarm's hour and minute, then steps forward one day at a time.
        next.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Seven steps reach the same weekday next week, so any non-empty day set is met.
        for (int i = 0; i < 7 && (!next.after(now)
                || !days.contains(Day.values()[next.get(Calendar.DAY_OF_WEEK) - 1])); i++) {
            // Adding a calendar day keeps the wall-clock time across daylight saving changes. With
            // no days set, the loop stops after seven steps, a week from today.
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next;
    }

    /** Such as "Alarm set for 1 day 5 hours 3 minutes from now", rounded up to the minute. */
    public String getTimeUntilNextAlarmMessage(Context context) {
        if (!alarmActive) {
            return "Alarm is off";
        }
        // Adding 59999 rounds up: 61 seconds left counts as 2 minutes.
        long minutes = (getNextAlarmTime().getTimeInMillis() - System.currentTimeMillis()
                + 59999) / 60000;
        // For example, 1563 minutes gives 1 day, 2 hours and 3 minutes.
        long[] amounts = {minutes / 1440, minutes / 60 % 24, minutes % 60};
        String[] units = {" day", " hour", " minute"};
        StringBuilder message = new StringBuilder("Alarm set for");
        for (int i = 0; i < amounts.length; i++) {
            // Zero parts are left out, and an amount of 1 takes no "s".
            if (amounts[i] > 0) {
                message.append(' ').append(amounts[i]).append(units[i])
                        .append(amounts[i] > 1 ? "s" : "");
            }
        }
        return message.append(" from now").toString();
    }
}
