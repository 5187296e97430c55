/*
 * Builds PermissionGuideMaskActivity fully with setup(). It checks the title, that the confirm
 * button finishes the activity, and that the activity finishes on its own once the main looper has
 * run long enough.
 */
package steptracker.stepcounter.pedometer.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;

import java.time.Duration;

import steptracker.stepcounter.pedometer.R;

/** The guide mask PermissionGuideHelper opens over the settings screen. */
@RunWith(AppTestRunner.class)
public class PermissionGuideMaskActivityTest {

    @Test
    public void maskShowsItsTitleAndClosesOnConfirm() {
        PermissionGuideMaskActivity activity = Robolectric.buildActivity(PermissionGuideMaskActivity.class).setup().get();
        assertEquals(activity.getString(R.string.__permission_guide_text_split_mark_icon),
                ((TextView) activity.findViewById(R.id._permission_guide_dialog_title)).getText().toString());
        activity.findViewById(R.id._permission_guide_dialog_btn_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void maskClosesByItselfAfterTwentySeconds() {
        PermissionGuideMaskActivity activity = Robolectric.buildActivity(PermissionGuideMaskActivity.class).setup().get();
        // 19 seconds leave it open and 2 more close it, so the timeout falls after 19 seconds and
        // no later than 21.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }
}
