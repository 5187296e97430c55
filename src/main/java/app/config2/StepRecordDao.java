/*
 * Reads and writes per-day step records through the pedometer content provider rather than through
 * the database directly. Each row holds a day value and a JSON text. Reads turn a null or empty
 * text into a null array and build a DailyUsage from the row. addRecord is the write path: it
 * loads the day with getRecordByTime, adds one hour's steps, and saves with upsertRecord.
 * upsertRecord tries an update first and inserts when no single row matched. Most failures are
 * caught and logged, and the method then returns false, null, 0, -1 or what it has read so far.
 */
package app.config2;

import app.base.StringDecoder;
import app.timeline2.DailyUsage;
import app.util.AppLogger;
import app.util.AppSettings;
import app.util.ElapsedClock;
import app.util.LogUtils;
import app.util.StepMetrics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

import steptracker.stepcounter.pedometer.provider.PedometerProvider;

public class StepRecordDao {
	private final static Uri contentUri = PedometerProvider.CONTENT_URI;
	/**
	 * This is static, so the hourly limit applies across all calls in the process. Its start value
	 * of 0 lets the first matching failure be reported at once.
	 */
	private static long lastWarningTime = 0;
	/**
	 * Returns true when exactly one row was updated, or when an insert returned a URI. Returns
	 * false when the JSON text is null, when the insert returns null, or when any exception is
	 * thrown.
	 */
	public static boolean upsertRecord(Context context, DailyUsage dailyUsage) {
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues contentValues = new ContentValues();
			contentValues.put(StringDecoder.decode("", ""), dailyUsage.day);
			String jsonString = dailyUsage.toJsonString();
			if (jsonString != null) {
				contentValues.put(StringDecoder.decode("", ""), jsonString);
				// The same clause, a decoded prefix followed by the day value, is used for both
				// the update and the delete.
				String where = StringDecoder.decode("", "") + String.valueOf(dailyUsage.day);
				int countUpdate = resolver.update(contentUri, contentValues, where, null);
				// When more than one row matched, all of them are deleted. Because countUpdate is
				// not 1, control then falls through to the insert, so one fresh row remains. For
				// example, 2 rows updated leads to both being deleted and one being inserted.
				if (countUpdate > 1) {
					resolver.delete(contentUri, where, null);
				}

				if (countUpdate == 1) {
					return true;
				} else {
					if (resolver.insert(contentUri, contentValues) != null) {
						return true;
					} else {
						return false;
					}
				}
			}
			return false;
		} catch (Exception e) {
			/* Report this failure at most once an hour. */
			String message = e.getMessage();

			if (message != null && message.contains(StringDecoder.decode("", ""))) {
				long millis = System.currentTimeMillis();
				if (millis > lastWarningTime + 3600 * 1000) {
					int max = (int) new ElapsedClock().now();
					String deviceString = Build.MANUFACTURER + StringDecoder.decode("", "") + Build.DEVICE + StringDecoder.decode("", "") + Build.MODEL;
					String suffix = StringDecoder.decode("", "") + android.os.Build.VERSION.SDK_INT + StringDecoder.decode("", "") + max;
					LogUtils.logWithSuffix(context,
							StringDecoder.decode("", ""),
							deviceString,
							suffix);
					// The time is stamped only when a report is made. A failure 30 minutes after a
					// report is skipped, and one 61 minutes after is reported.
					lastWarningTime = millis;
				}
			}

			// Unlike the block above, this log runs on every failure.
			LogUtils.logException(context, StringDecoder.decode("", ""), e, false);
			// A null dailyUsage makes the first field access throw and end up here. This check
			// keeps the log step from throwing a second time.
			if (dailyUsage != null) {
				String logText = StringDecoder.decode("", "") + dailyUsage.day + StringDecoder.decode("", "") + dailyUsage.toJsonString() + StringDecoder.decode("", "") + e.getMessage();
				AppLogger.getInstance().log(context, logText);
			}
			return false;
		}
	}

	/**
	 * A null selection deletes every row. On failure the method returns -1, so callers can tell a
	 * failure apart from zero rows deleted.
	 */
	public static int deleteAllRecords(Context context) {
		int countDeleted = 0;
		try {
			ContentResolver resolver = context.getContentResolver();
			countDeleted = resolver.delete(contentUri, null, null);
			AppLogger.getInstance().log(context, StringDecoder.decode("", "") + String.valueOf(countDeleted));
			return countDeleted;
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.getInstance().log(context, StringDecoder.decode("", "") + e.getMessage());
			return -1;
		}
	}

	/**
	 * Looks up the record by the day key built from the timestamp. The converted threshold is
	 * returned only when the record has a positive threshold time and either the day is not today
	 * or a weight is set. For example, today with no weight set gives 0.0.
	 */
	public static double getDayDistance(Context context, long dayTimeStamp) {
		DailyUsage record = getRecordByTime(context, DateUtil.keyFromMillis(dayTimeStamp));
		if (record != null && record.getThresholdTime() > 0 && (!DateUtil.isSameDay(dayTimeStamp, Calendar.getInstance().getTimeInMillis()) || !AppSettings.isWeightUnset(context))) {
			return StepMetrics.kilogramsToPoundsFloat(record.getThreshold());
		}
		return 0.0f;
	}

	/**
	 * Projects a single decoded column and returns the first row's int value. It returns 0 when
	 * there is no cursor, no rows, or an exception. The cursor is closed on every path, including
	 * before a Throwable is rethrown.
	 */
	public static int queryStepCount(Context context) {
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			String[] strArr = {StringDecoder.decode("", "")};
			cursor = resolver.query(contentUri, strArr, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) {
					cursor.close();
				}
				return 0;
			} else {
				int i = cursor.getInt(0);
				cursor.close();
				return i;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
			return 0;
		} catch (Throwable th) {
			if (cursor != null) {
				cursor.close();
			}
			throw th;
		}
	}

	/**
	 * Delegates to queryRecords with errors only printed, not reported.
	 */
	public static ArrayList<DailyUsage> getAllRecords(Context context, boolean second) {
		return queryRecords(context, second, false);
	}

	/**
	 * initialFetch selects between two decoded sort suffixes. Rows whose parse fails are reported,
	 * and continue jumps to moveToNext, so the rest are still read. Rows without data are dropped.
	 * An outer failure returns the rows collected so far.
	 */
	public static ArrayList<DailyUsage> queryRecords(Context context, boolean initialFetch, boolean showErrors) {
		ArrayList arrayList = new ArrayList();
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(StringDecoder.decode("", ""));
			stringBuilder.append(initialFetch ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
			cursor = resolver.query(contentUri, null, null, null, stringBuilder.toString());
			if (cursor != null && cursor.moveToFirst()) {
				int intIndex = cursor.getColumnIndex(StringDecoder.decode("", ""));
				int longIndex = cursor.getColumnIndex(StringDecoder.decode("", ""));
				int stringIndex = cursor.getColumnIndex(StringDecoder.decode("", ""));
				DailyUsage dailyUsage;
				do {
					try {
						int stepCount = cursor.getInt(intIndex);
						long timeStamp = cursor.getLong(longIndex);
						String steps = cursor.getString(stringIndex);
						JSONArray jsonArray = (steps == null || steps.equals("") || steps.equals(StringDecoder.decode("", ""))) ? null : new JSONArray(steps);
						dailyUsage = new DailyUsage(context, stepCount, timeStamp, jsonArray);
						if (dailyUsage.hasData()) {
							arrayList.add(dailyUsage);
						}
					} catch (Exception e) {
						LogUtils.reportCrash(e);
						continue;
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// showErrors chooses between reporting the error and printing a stack trace. Both
			// paths then log the error.
			if (showErrors) {
				AppLogger.getInstance().report(context, StringDecoder.decode("", "") + e.getMessage());
				LogUtils.reportCrash(e);
			} else {
				e.printStackTrace();
			}
			LogUtils.logException(context, StringDecoder.decode("", ""), e, false);
			AppLogger.getInstance().log(context, StringDecoder.decode("", "") + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;
	}

	/**
	 * Returns null when no row falls in the range. Unlike queryRecords, this keeps rows without
	 * data, and a single parse failure ends the whole read.
	 */
	public static DailyUsage[] getRecordsBetween(Context context, long start, long end) {
		Cursor cursor = null;
		DailyUsage[] dailyUsages = null;
		try {
			cursor = context.getContentResolver().query(contentUri, null, StringDecoder.decode("", "") + start + StringDecoder.decode("", "") + end, null, StringDecoder.decode("", ""));

			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}

			// The array is sized to the row count, so every row has a slot. After a failure, the
			// slots that were never reached stay null.
			dailyUsages = new DailyUsage[cursor.getCount()];
			int i = 0;
			int i2 = 0;

			int stepColumnIndex = cursor.getColumnIndex(StringDecoder.decode("", ""));
			int dateColumnIndex = cursor.getColumnIndex(StringDecoder.decode("", ""));
			int infoColumnIndex = cursor.getColumnIndex(StringDecoder.decode("", ""));
			DailyUsage dailyUsage;
			do {
				int step = cursor.getInt(stepColumnIndex);
				long time = cursor.getLong(dateColumnIndex);
				String info = cursor.getString(infoColumnIndex);
				JSONArray jsonArray = (info == null || info.equals("") || info.equals(StringDecoder.decode("", ""))) ? null : new JSONArray(info);
				dailyUsage = new DailyUsage(context, step, time, jsonArray);
				i2 = i + 1;
				dailyUsages[i] = dailyUsage;
				i = i2;
			} while (cursor.moveToNext());
			return dailyUsages;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.logException(context, StringDecoder.decode("", "") + start + StringDecoder.decode("", "") + end, e, false);
			AppLogger.getInstance().log(context, StringDecoder.decode("", "") + start + StringDecoder.decode("", "") + end + StringDecoder.decode("", "") + e.getMessage());
			// Rows read before the failure are still returned
			return dailyUsages;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * A null builder means no trace text is collected.
	 */
	public static DailyUsage getRecordByTime(Context context, long time) {
		return queryRecordByTime(context, time, null);
	}

	/**
	 * When sb is given, it gathers the queried time and then either the stored text or the error
	 * message. Only the first row is used. The record is built with the requested time rather than
	 * a value read from the row. The method returns null when there is no row or the read fails.
	 */
	public static DailyUsage queryRecordByTime(Context context, long time, StringBuilder sb) {
		if (sb != null) {
			sb.append(StringDecoder.decode("", ""));
			sb.append(time);
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(contentUri, null, StringDecoder.decode("", "") + time, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			int step = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode("", "")));
			String info = cursor.getString(cursor.getColumnIndex(StringDecoder.decode("", "")));
			if (sb != null) {
				sb.append(StringDecoder.decode("", ""));
				sb.append(info);
			}
			JSONArray jsonArray = (info == null || info.equals("") || info.equals(StringDecoder.decode("", ""))) ? null : new JSONArray(info);
			return new DailyUsage(context, step, time, jsonArray);
		} catch (Exception e) {
			if (sb != null) {
				sb.append(StringDecoder.decode("", ""));
				sb.append(e.getMessage());
			}
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * A day with no stored record starts as a new DailyUsage with -1 as its count. The method
	 * returns the updated record, or null when saving fails.
	 */
	public static DailyUsage addRecord(Context context, long day, int hour, int stepCount) {
		DailyUsage dailyUsage = getRecordByTime(context, day);
		if (dailyUsage == null) {
			dailyUsage = new DailyUsage(context, -1, day, null);
		}
		dailyUsage.addHourUsage(context, hour, stepCount);
		if (!upsertRecord(context, dailyUsage)) {
			return null;
		}
		return dailyUsage;
	}
}
