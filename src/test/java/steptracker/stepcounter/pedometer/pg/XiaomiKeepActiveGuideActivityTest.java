package steptracker.stepcounter.pedometer.pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import keepalive.KeepAliveGuide;
import steptracker.stepcounter.pedometer.R;

/** The Xiaomi keep-alive guide, as Settings opens it. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiKeepActiveGuideActivityTest {

    @Test
    public void backFromMiuiPermissionsTheKeepAliveStateIsSet() {
        KeepAliveGuide.resetState();
        ActivityController<XiaomiKeepActiveGuideActivity> controller = Robolectric.buildActivity(XiaomiKeepActiveGuideActivity.class).setup();
        XiaomiKeepActiveGuideActivity activity = controller.get();
        activity.findViewById(R.id.xiaomi_guide_btn_lock).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", opened.getAction());
        assertEquals(activity.getPackageName(), opened.getStringExtra("extra_pkgname"));
        controller.pause().resume();
        assertEquals(Integer.valueOf(1), KeepAliveGuide.getStateLiveData().getValue());
        assertTrue(activity.isFinishing());
    }
}
