/*
 * Exposes the app's default SharedPreferences through a ContentProvider so other processes can
 * read and write the same values. Every supported URI has two path segments after the authority:
 * the key, then the type. Insert writes each ContentValues entry, query returns a one-column
 * cursor named after the key, delete clears all preferences, and update always throws. The
 * UriMatcher and contentUri are static and built only in onCreate, so contentUri stays null in a
 * process where this provider was never created.
 */
package steptracker.stepcounter.pedometer.utils;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Map;

public class MultiprocessPreferences extends ContentProvider {
	/**
	 * Match code 65536 is returned for any two-segment path; every other URI gets NO_MATCH and is
	 * rejected with an exception.
	 */
	private static final int CODE_SINGLE = 1 << 16;
	private static UriMatcher uriMatcher;
	public static Uri contentUri = null;
	public static String AUTHORITY = "pedometer.steptracker.calorieburner.stepcounter.PREFFERENCE_AUTHORITY";

	private static void initUriMatcher(Context context) {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "*/*", MultiprocessPreferences.CODE_SINGLE);
		contentUri = Uri.parse("content://" + AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		if (uriMatcher == null) {
			initUriMatcher(getContext());
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.item/vnd." + AUTHORITY + ".item";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
		case CODE_SINGLE:
			// delete preferences
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getContext()
							.getApplicationContext());
			// Clears every key, not only the one named in the URI, and the method returns 0
			// however many entries were removed.
			pref.edit().clear().apply();
			break;

		default:
			throw new IllegalArgumentException("Unsupported uri " + uri);
		}
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (uriMatcher.match(uri)) {
		case CODE_SINGLE:
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(getContext()
							.getApplicationContext())
					.edit();
			for (Map.Entry<String, Object> entry : values.valueSet()) {
				Object value = entry.getValue();
				String key = entry.getKey();
				// A null value removes the key, so one insert can mix writes and removals.
				if (value == null) {
					editor.remove(key);
				} else if (value instanceof String) {
					editor.putString(key, (String) value);
				} else if (value instanceof Boolean) {
					editor.putBoolean(key, (Boolean) value);
				} else if (value instanceof Long) {
					editor.putLong(key, (Long) value);
				} else if (value instanceof Integer) {
					editor.putInt(key, (Integer) value);
				} else if (value instanceof Float) {
					editor.putFloat(key, (Float) value);
				} else {
					// Throwing here drops the editor before it is saved, so entries already put
					// during this call are lost.
					throw new IllegalArgumentException("Unsupported type "
							+ uri);
				}
			}
			// apply writes asynchronously and is used from API 9 on; older versions commit
			// synchronously.
			if (Build.VERSION.SDK_INT > 8) {
				editor.apply();
			} else {
				editor.commit();
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported uri " + uri);
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		switch (uriMatcher.match(uri)) {
		case CODE_SINGLE:
			String key = uri.getPathSegments().get(0);
			String type = uri.getPathSegments().get(1);
			// The single column is named after the key; a key that is not stored gives an empty
			// cursor.
			MatrixCursor cursor = new MatrixCursor(new String[] { key });
			try {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(getContext()
								.getApplicationContext());
				if (pref.contains(key)) {
					MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
					Object value;
					if ("string".equals(type)) {
						value = pref.getString(key, null);
					} else if ("boolean".equals(type)) {
						// Booleans come back as 1 or 0, so callers must map them back.
						value = pref.getBoolean(key, false) ? 1 : 0;
					} else if ("long".equals(type)) {
						value = pref.getLong(key, 0);
					} else if ("integer".equals(type)) {
						value = pref.getInt(key, 0);
					} else if ("float".equals(type)) {
						value = pref.getFloat(key, 0);
					} else {
						// This throw is caught below, so an unknown type returns the cursor with
						// its row already created but no value added.
						throw new IllegalArgumentException("Unsupported type "
								+ uri);
					}
					rowBuilder.add(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cursor;

		default:
			throw new IllegalArgumentException("Unsupported uri " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Writes go through insert instead.
		throw new UnsupportedOperationException();
	}
}
