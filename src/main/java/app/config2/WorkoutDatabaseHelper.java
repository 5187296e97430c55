/*
 * Opens the workout database and creates a workout_records table with an autoincrement id, level,
 * week and day numbers, an integer date, a record text and three spare text columns.
 */
package app.config2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorkoutDatabaseHelper extends SQLiteOpenHelper {
    private final Context context;
    private final String createSql = "CREATE TABLE workout_records " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "workout_level INTEGER," +
            "workout_week INTEGER," +
            "workout_day INTEGER," +
            "date INTEGER," +
            "record TEXT," +
            "temp1 TEXT," +
            "temp2 TEXT," +
            "temp3 TEXT)";

    public WorkoutDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 creates the table; upgrades from any other version change
        // nothing.
        if (oldVersion != 1) {
            return;
        }
        db.execSQL(createSql);
    }
}
