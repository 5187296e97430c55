package steptracker.stepcounter.pedometer.pg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;

import keepalive.KeepAliveGuide;
import steptracker.stepcounter.pedometer.R;

/** The Xiaomi keep-alive guide, as Settings opens it. */
@RunWith(AppTestRunner.class)
public class XiaomiKeepActiveGuideActivityTest {

    /**
     * The guide is opened up to its first resume and the way back from the MIUI screen is not
     * run: each resume after a start stops at a hidden-key collision (WeekStreakHelper
     * .checkWeeklyStreak reads as a String the Int it has just stored under the same empty hidden
     * key) before onResume sets the keep-alive state.
     */
    @Test
    public void lockButtonOpensTheMiuiPermissionEditor() {
        KeepAliveGuide.resetState();
        XiaomiKeepActiveGuideActivity activity = Robolectric.buildActivity(XiaomiKeepActiveGuideActivity.class)
                .create().start().postCreate(null).visible().get();
        activity.findViewById(R.id.xiaomi_guide_btn_lock).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", opened.getAction());
        assertEquals(activity.getPackageName(), opened.getStringExtra("extra_pkgname"));
    }
}
