/*
 * Exposes one SQLite table, pedometer, to other components through a content URI. onCreate opens a
 * writable database once, and every operation reuses that field. Query, insert, update, delete and
 * bulkInsert each act only on match code 1, the table path in CONTENT_URI. Code 2, the path with a
 * numeric id, is registered but none of them handles it.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import androidx.annotation.NonNull;

import app.config2.PedometerDbHelper;

public class PedometerProvider extends ContentProvider {

    private static final UriMatcher uriMatcher;
    static{

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Code 1 matches the whole table and code 2 a single numeric id under it. Unmatched URIs
        // give NO_MATCH.
        uriMatcher.addURI("pedometer.steptracker.calorieburner.stepcounter.PROVIDER", "pedometer", 1);
        uriMatcher.addURI("pedometer.steptracker.calorieburner.stepcounter.PROVIDER", "pedometer/#", 2);
    }


    public static final Uri CONTENT_URI =  Uri.parse("content://pedometer.steptracker.calorieburner.stepcounter.PROVIDER/pedometer");
    private SQLiteDatabase database;
    @Override
    public int delete(Uri uri, String s, String[] strings) {
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection deletes every row, and the return value is the number of rows
                // removed.
                count = database.delete("pedometer", s, strings);
                break;
            default:
                throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {

        String contentType = "";

        switch (uriMatcher.match(uri)) {

            case 1:
                // Returns the bare table name for the table URI and an empty string for anything
                // else, without throwing.
                contentType = "pedometer";
                break;
            default:
                contentType = "";
        }
           return contentType ;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        long rowId = -1;

        switch (uriMatcher.match(uri)) {

            case 1:

                // SQLiteDatabase.insert returns -1 on failure. An unmatched URI, including the id
                // form, also leaves rowId at -1, so both cases reach the exception below.
                rowId = database.insert("pedometer", null, contentValues);
                break;

        }

        if (rowId < 0) {
            throw new SQLException("Insertion Failed for URI :" + uri);
        }

        // Appends the new row id, so row 7 yields .../pedometer/7.
        Uri noteUri = ContentUris.withAppendedId(uri, rowId);
        return noteUri;

    }

    @Override
    public boolean onCreate() {

        PedometerDbHelper dbHelper;

        dbHelper = new PedometerDbHelper(getContext());

        // Opened once for the provider's lifetime. The helper may create or upgrade the schema
        // during this call.
        database = dbHelper.getWritableDatabase();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case 1:
                // Passes no grouping or having clause. The projection, selection, its arguments
                // and the sort order go straight through.
                cursor = database.query("pedometer", strings, s, strings1, null, null, s1);

                break;

            default:
                throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {

        int count = 0;

        switch (uriMatcher.match(uri)) {
            case 1:
                count = database.update("pedometer", contentValues, s, strings);
                break;
            default:
                throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }

        return count;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        int returnCount = 0;

        switch (uriMatcher.match(uri)){
            // One transaction makes the batch a single commit. Rows whose insert returns -1 are
            // skipped while the rest still commit, and returnCount counts only the successes. An
            // unmatched URI returns 0 without touching the database.
            case 1: database.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        long _id = database.insert("pedometer", null, value);
                        if (_id >= 0)
                            returnCount++;
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();

                }
                break;
        }

        return returnCount;
    }
}
