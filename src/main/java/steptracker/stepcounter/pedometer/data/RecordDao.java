/*
 * Two static helpers move DailyRecord values through the content provider at
 * PedometerProvider.CONTENT_URI, matching rows by their date key. Both catch every exception,
 * print it and report failure as null or false.
 */
package steptracker.stepcounter.pedometer.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;

import steptracker.stepcounter.pedometer.model.DailyRecord;
import steptracker.stepcounter.pedometer.provider.PedometerProvider;

/**
 * The counter service's days in the table "pedometer" (PedometerProvider): one row a day, its
 * yyyyMMdd key in "date" and its hours as a JSON array in "info".
 */
public class RecordDao {

    public static DailyRecord loadRecord(Context context, long dateKey) {
        String[] columns = {"info"};
        try (Cursor cursor = context.getContentResolver().query(PedometerProvider.CONTENT_URI, columns,
                "date=?", new String[]{String.valueOf(dateKey)}, "_id DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String info = cursor.getString(0);
            // A null or empty info column gives a record with null hours; malformed JSON throws
            // and lands in the catch, so the load returns null.
            JSONArray hours = info == null || info.isEmpty() ? null : new JSONArray(info);
            return new DailyRecord(context, System.currentTimeMillis(), dateKey, hours);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean saveRecord(Context context, DailyRecord record) {
        ContentValues values = new ContentValues();
        values.put("date", record.dayKey);
        values.put("info", record.toJsonString());
        String[] args = {String.valueOf(record.dayKey)};
        try {
            ContentResolver resolver = context.getContentResolver();
            // Update comes first, and insert happens only when no row has that date, so saving the
            // same day twice keeps one row; an update rewrites every row with that date.
            if (resolver.update(PedometerProvider.CONTENT_URI, values, "date=?", args) > 0) {
                return true;
            }
            // insert returns the new row's Uri, so a null result counts as failure.
            return resolver.insert(PedometerProvider.CONTENT_URI, values) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
