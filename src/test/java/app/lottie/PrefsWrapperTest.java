/*
 * Writes through PrefsWrapper's editor into the app's "config" preferences and then reads the raw
 * store, checking for a companion key made of the value's key plus _HSpEdit_TS. The one-argument
 * wrapper writes that key with a time no earlier than just before the commit. A wrapper built with
 * false writes only the value.
 */
package app.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings store marks a user's edits with their time; restored values carry none. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class PrefsWrapperTest {

    private SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Test
    public void aUserEditIsStoredWithItsEditTime() {
        // Taken before the write, so any time stamped during the commit is at least this value.
        long before = System.currentTimeMillis();
        new PrefsWrapper(config()).edit().putFloat("key_weight", 72.5f).commit();

        SharedPreferences stored = config();
        assertEquals(72.5f, stored.getFloat("key_weight", -1f), 0f);
        // A missing stamp reads as the default 0, which fails the check.
        assertTrue(stored.getLong("key_weight_HSpEdit_TS", 0L) >= before);
    }

    @Test
    public void aRestoredValueLeavesTheEditTimeAlone() {
        new PrefsWrapper(config(), false).edit().putInt("key_goal", 9000).commit();

        SharedPreferences stored = config();
        assertEquals(9000, stored.getInt("key_goal", 0));
        // Only the stamp key is checked; the value itself was confirmed just above.
        assertFalse(stored.contains("key_goal_HSpEdit_TS"));
    }
}
