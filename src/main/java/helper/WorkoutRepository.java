package helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.WorkoutDatabaseHelper;
import model.DailyRecord;
import model.WorkoutStats;

/**
 * The walking workouts done, one row of WorkoutDatabaseHelper's workout_records table each: level
 * and day in their columns, the week from the plan day's number, the date of the walk, and in
 * record the rest of the DailyRecord and what was measured.
 */
public class WorkoutRepository {
    private static final String DB_NAME = "workout_records.db";
    private static final int DB_VERSION = 2;
    private static final String TABLE = "workout_records";

    private static WorkoutDatabaseHelper helper;

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new WorkoutDatabaseHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        }
        return helper.getWritableDatabase();
    }

    /** The workout stored under this id, or null. */
    public static DailyRecord getWorkout(Context context, long id) {
        try (Cursor c = db(context).query(TABLE, new String[]{"workout_level", "workout_day", "date", "record"},
                "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            JSONObject json = new JSONObject(c.getString(3));
            DailyRecord record = new DailyRecord(json.optInt("type"), c.getInt(0), c.getInt(1),
                    json.optInt("day_number"));
            record.setId(id);
            record.setTime(c.getLong(2));
            record.setStartTime(json.optLong("start_time"));
            record.setResult(json.optInt("steps"), json.optInt("duration"), json.optInt("calories"),
                    (float) json.optDouble("distance", 0));
            WorkoutStats stats = new WorkoutStats();
            stats.count = record.getSteps();
            stats.seconds = record.getDuration();
            stats.calories = record.getCalories();
            stats.distance = record.getDistance();
            stats.completed = json.optBoolean("completed");
            record.setStats(stats);
            return record;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Stores the workout (a new row when its id is 0) and returns its id. */
    public static long saveWorkout(Context context, DailyRecord record) {
        ContentValues values = new ContentValues();
        values.put("workout_level", record.getLevel());
        values.put("workout_week", record.getDayNumber() > 0 ? (record.getDayNumber() - 1) / 7 + 1 : 0);
        values.put("workout_day", record.getDay());
        values.put("date", record.getTime());
        JSONObject json = new JSONObject();
        try {
            json.put("type", record.getType());
            json.put("day_number", record.getDayNumber());
            json.put("start_time", record.getStartTime());
            json.put("steps", record.getSteps());
            json.put("duration", record.getDuration());
            json.put("calories", record.getCalories());
            json.put("distance", record.getDistance());
            json.put("completed", record.getStats() != null && record.getStats().completed);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        values.put("record", json.toString());
        SQLiteDatabase db = db(context);
        if (record.getId() > 0 && db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(record.getId())}) > 0) {
            return record.getId();
        }
        long id = db.insert(TABLE, null, values);
        record.setId(id);
        return id;
    }

    /**
     * Stores a walk that ends without its share screen: the totals measured, dated when it
     * started.
     */
    public static long finishRecord(Context context, int steps, int duration, int calories, long startTime) {
        DailyRecord record = new DailyRecord();
        record.setStartTime(startTime);
        record.setTime(startTime);
        record.setResult(steps, duration, calories, 0f);
        return saveWorkout(context, record);
    }
}
