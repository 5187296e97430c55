/*
 * Registers the preferences content provider under its authority, writes one integer through the
 * content resolver and reads it back with a query on the same path. The test expects the stored
 * value in the cursor's first column, read as an int.
 */
package steptracker.stepcounter.pedometer.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiprocessPreferencesTest {

    @Test
    public void valuesWrittenThroughTheProviderAreReadBackByType() {
        // Registering the provider here lets the resolver's insert and query below reach the
        // provider's own code under its authority.
        Robolectric.setupContentProvider(MultiprocessPreferences.class, MultiprocessPreferences.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("goal", 8000);
        // The path gives the key and then the type, and the query below uses the same goal/integer
        // path, so the 8000 written here is read back as an int.
        resolver.insert(Uri.withAppendedPath(MultiprocessPreferences.contentUri, "goal/integer"), values);

        try (Cursor cursor = resolver.query(Uri.withAppendedPath(MultiprocessPreferences.contentUri, "goal/integer"), null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(8000, cursor.getInt(0));
        }
    }
}
