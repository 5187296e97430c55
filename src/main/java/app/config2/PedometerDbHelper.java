/*
 * Opens the local SQLite step database and creates its single pedometer table the first time the
 * file is made. The constructor stores the create statement, and onCreate runs it. onUpgrade
 * changes no schema and only writes a log line when settings allow.
 */
package app.config2;

import app.device.DeviceUtils;
import app.util.AppSettings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PedometerDbHelper extends SQLiteOpenHelper {
	/** The app's step database, pedometer.db, at its first version. */
	public PedometerDbHelper(Context context) {
		this(context, "pedometer.db", null, 1);
	}

	/**
	 * Name, cursor factory and version go straight to the superclass. The create statement is set
	 * here because onCreate reads it on first open.
	 */
	public PedometerDbHelper(Context context, String str, SQLiteDatabase.CursorFactory cursorFactory, int i) {
		super(context, str, cursorFactory, i);
		this.createTableSql = "CREATE TABLE pedometer (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,date INTEGER,info TEXT,temp1 TEXT,temp2 TEXT,temp3 TEXT)";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (AppSettings.isNotRestricted()) {
			DeviceUtils.logMessage("Database", "onCreate req by" + db);
		}

		// This runs only when the database file does not exist yet, so it is where the table gets
		// made.
		db.execSQL(createTableSql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase UPDdb, int oldVersion, int newVersion) {
		if (AppSettings.isNotRestricted()) {
			DeviceUtils.logMessage("Database", "onUpgrade from " + oldVersion + "" + newVersion + "req by " + UPDdb);
		}
	}
	private final String createTableSql;
}
