package za.co.zalvazo.alarm.preferences;

import java.io.Serializable;

/**
 * One row of the alarm set-up list: a setting of the Alarm with its title, the summary shown under
 * it, the choices of a list and its current value. The type tells SetUpAlarm which dialog edits it.
 */
public class AlarmPreference implements Serializable {

    /**
     * Which field of the Alarm the row edits.
     */
    public enum Key {
        ALARM_ACTIVE, ALARM_NAME, ALARM_TIME, ALARM_REPEAT, ALARM_TONE, ALARM_DIFFICULTY,
        ALARM_VIBRATE, ALARM_SNOOZE, ALARM_VOLUME
    }

    /**
     * As AlarmAdapter fills them, the value is a Boolean for BOOLEAN, a Calendar for TIME, a Day[]
     * for MULTIPLE_LIST, a path or Difficulty for LIST, and an Integer for INTEGER.
     */
    public enum Type {
        BOOLEAN, STRING, TIME, MULTIPLE_LIST, LIST, INTEGER
    }

    private final Key key;
    private final String title;
    /**
     * Null for BOOLEAN rows, which show no summary.
     */
    private final String summary;
    private final String[] options;
    /**
     * The only field that can change after construction.
     */
    private Object value;
    private final Type type;

    public AlarmPreference(Key key, String title, String summary, String[] options, Object value,
                           Type type) {
        this.key = key;
        this.title = title;
        this.summary = summary;
        this.options = options;
        this.value = value;
        this.type = type;
    }

    public Key getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    /** The choices of a LIST or MULTIPLE_LIST; null for the other types. */
    public String[] getOptions() {
        return options;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Type getType() {
        return type;
    }
}
