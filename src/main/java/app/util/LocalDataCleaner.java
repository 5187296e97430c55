package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.config2.WorkoutDatabaseHelper;
import app.timeline2.PathSpec;
import app.timeline2.Session;

import org.json.JSONException;

/**
 * The walking-workout sessions in "workout.db" (table workout_records): one row a session, keyed
 * by plan level, week, day and start time, with the session's details as text.
 */
public class LocalDataCleaner {
    private static final String TABLE = "workout_records";
    private static final String WHERE_LEVEL = "workout_level=?";
    private static final String WHERE_SESSION = "workout_level=? AND workout_week=? AND workout_day=? AND date=?";
    private static WorkoutDatabaseHelper helper;

    private static synchronized SQLiteDatabase database(Context context) {
        if (helper == null) {
            helper = new WorkoutDatabaseHelper(context.getApplicationContext(), "workout.db", null, 1);
        }
        return helper.getWritableDatabase();
    }

    private static String[] sessionArgs(int level, int week, int day, long time) {
        return new String[]{String.valueOf(level), String.valueOf(week), String.valueOf(day), String.valueOf(time)};
    }

    /** Writes a session, replacing the one with the same level, week, day and start time. */
    public static void saveSession(Context context, int level, int week, int day, long time, String note) {
        ContentValues values = new ContentValues();
        values.put("workout_level", level);
        values.put("workout_week", week);
        values.put("workout_day", day);
        values.put("date", time);
        values.put("record", note);
        SQLiteDatabase db = database(context);
        if (db.update(TABLE, values, WHERE_SESSION, sessionArgs(level, week, day, time)) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public static Session loadSession(Context context, int level, int week, int day, long time) {
        try (Cursor cursor = database(context).query(TABLE, null, WHERE_SESSION, sessionArgs(level, week, day, time),
                null, null, null)) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    /** The session that started at this time (a walking workout's id), or null. */
    public static Session findSession(Context context, long time) {
        try (Cursor cursor = database(context).query(TABLE, null, "date=?", new String[]{String.valueOf(time)},
                null, null, null)) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    /** The sessions of a plan level, oldest first. out[0], when given, gets their count. */
    public static List<Session> loadSessions(Context context, int level, Set<Integer> types, int[] out) {
        List<Session> sessions = new ArrayList<>();
        try (Cursor cursor = database(context).query(TABLE, null, WHERE_LEVEL, new String[]{String.valueOf(level)},
                null, null, "date ASC")) {
            while (cursor.moveToNext()) {
                sessions.add(read(cursor));
            }
        }
        if (out != null && out.length > 0) {
            out[0] = sessions.size();
        }
        return sessions;
    }

    /** Forgets the sessions of a plan level, so the plan starts again. */
    public static void resetFlags(Context context, int level) {
        database(context).delete(TABLE, WHERE_LEVEL, new String[]{String.valueOf(level)});
    }

    public static void clear(Context context) {
        database(context).delete(TABLE, null, null);
    }

    private static Session read(Cursor cursor) {
        Session session = Session.create(cursor.getInt(cursor.getColumnIndexOrThrow("workout_level")),
                cursor.getInt(cursor.getColumnIndexOrThrow("workout_week")),
                cursor.getInt(cursor.getColumnIndexOrThrow("workout_day")));
        session.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
        String record = cursor.getString(cursor.getColumnIndexOrThrow("record"));
        try {
            session.setMetrics(PathSpec.parse(record, false));
        } catch (JSONException e) {
            session.setNote(record);
        }
        return session;
    }
}
