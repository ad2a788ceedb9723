/*
 * Stores alarms in SQLite through static methods that share one lazily opened connection and one
 * application context. create, update and delete turn an Alarm into column values with values(),
 * matching rows by _id. getAll reads every row back into a new Alarm by column position.
 */
package za.co.zalvazo.alarm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import za.co.zalvazo.alarm.Alarm;

/**
 * The alarms, one row each in the table "alarm" of the app's private SQLite file "alarms.db".
 * init must come first; the file is opened on first use and again after deactivate.
 */
public final class Database {

    private static final String TABLE = "alarm";
    /**
     * getAll reads columns by index 0 to 9, so this order must match the table and those reads.
     */
    private static final String[] COLUMNS = {"_id", "active", "name", "time", "days", "tone",
            "difficulty", "vibrate", "snooze", "volume"};

    /**
     * Always the application context, so the static field is not tied to any one activity.
     */
    private static Context context;
    private static SQLiteDatabase database;

    private Database() {
    }

    public static void init(Context newContext) {
        Context appContext = newContext.getApplicationContext();
        // Calling init again with the same application changes nothing and keeps the open
        // connection.
        if (appContext != context) {
            // Closes a connection opened through the old context before switching to the new one.
            deactivate();
            context = appContext;
        }
    }

    /** Closes the file; the next call opens it again. */
    public static void deactivate() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private static SQLiteDatabase open() {
        if (database == null) {
            // With context still null, because init was never called, this line throws. The CREATE
            // statement runs on every open and has no effect once the table exists.
            database = context.openOrCreateDatabase("alarms.db", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS alarm (_id INTEGER PRIMARY KEY"
                    + " AUTOINCREMENT, active INTEGER, name TEXT, time INTEGER, days TEXT,"
                    + " tone TEXT, difficulty TEXT, vibrate INTEGER, snooze INTEGER,"
                    + " volume INTEGER)");
        }
        return database;
    }

    /** Every field but the id; the days are their names joined by commas. */
    private static ContentValues values(Alarm alarm) {
        ContentValues values = new ContentValues();
        // Booleans are stored as 1 or 0, which getAll turns back with != 0.
        values.put("active", alarm.getAlarmActive());
        values.put("name", alarm.getAlarmName());
        // The full timestamp is kept, but the shown scheduling code reads only its hour and
        // minute.
        values.put("time", alarm.getAlarmTime().getTimeInMillis());
        StringBuilder days = new StringBuilder();
        for (Alarm.Day day : alarm.getDays()) {
            // Each name gets a trailing comma: MONDAY and FRIDAY become "MONDAY,FRIDAY,", and no
            // days gives "".
            days.append(day.name()).append(',');
        }
        values.put("days", days.toString());
        values.put("tone", alarm.getAlarmTonePath());
        // Stored by enum name, such as "EASY", not by label, because getAll reads it back with
        // valueOf.
        values.put("difficulty", alarm.getDifficulty().name());
        values.put("vibrate", alarm.getVibrate());
        values.put("snooze", alarm.getSnooze());
        values.put("volume", alarm.getVolume());
        return values;
    }

    private static String[] idArgs(Alarm alarm) {
        return new String[]{String.valueOf(alarm.getId())};
    }

    /** Inserts the alarm and gives it the new row's id. */
    public static void create(Alarm alarm) {
        // SQLiteDatabase.insert returns -1 on failure, which leaves the id below 1.
        alarm.setId((int) open().insert(TABLE, null, values(alarm)));
    }

    public static void update(Alarm alarm) {
        // Rows are matched by id, so an alarm never created, with an id below 1, updates no row.
        open().update(TABLE, values(alarm), "_id = ?", idArgs(alarm));
    }

    public static void delete(Alarm alarm) {
        open().delete(TABLE, "_id = ?", idArgs(alarm));
    }

    public static List<Alarm> getAll() {
        List<Alarm> alarms = new ArrayList<>();
        // There is no ORDER BY, so alarms come back in whatever order SQLite returns the rows.
        Cursor cursor = open().query(TABLE, COLUMNS, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Alarm alarm = new Alarm();
            alarm.setId(cursor.getInt(0));
            alarm.setAlarmActive(cursor.getInt(1) != 0);
            alarm.setAlarmName(cursor.getString(2));
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(cursor.getLong(3));
            alarm.setAlarmTime(time);
            List<Alarm.Day> days = new ArrayList<>();
            for (String day : cursor.getString(4).split(",")) {
                // Skips the empty piece that a days value of "" splits into.
                if (!day.isEmpty()) {
                    // valueOf throws for any text that is not a Day name, so every stored piece
                    // must be one.
                    days.add(Alarm.Day.valueOf(day));
                }
            }
            alarm.setDays(days.toArray(new Alarm.Day[0]));
            alarm.setAlarmTonePath(cursor.getString(5));
            alarm.setDifficulty(Alarm.Difficulty.valueOf(cursor.getString(6)));
            alarm.setVibrate(cursor.getInt(7) != 0);
            alarm.setSnooze(cursor.getInt(8) != 0);
            alarm.setVolume(cursor.getInt(9));
            alarms.add(alarm);
        }
        cursor.close();
        return alarms;
    }
}
