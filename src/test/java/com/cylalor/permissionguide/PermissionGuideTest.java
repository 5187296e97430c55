/*
 * Walks the PermissionGuide singleton from setup to the maker's settings screen on a Robolectric
 * device. The app name given to showGuideLayout travels into the guide page, and shouldShowGuide
 * turns true only once the auto-start activity is known to the package manager. Clicking through
 * the dialog and then the guide page starts the wrapped settings intent.
 */
package com.cylalor.permissionguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The keep-alive guide dialog MyApp sets up, on a Xiaomi phone with its auto-start screen. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionGuideTest {

    @Test
    public void autoStartItemOpensTheXiaomiGuideWithTheAppsName() {
        // Build.MANUFACTURER is set before the guide is used, so every maker check below sees this
        // value.
        ShadowBuild.setManufacturer("Xiaomi");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PermissionGuide.getInstance().showGuideLayout(activity, 0, "Step Counter");
        assertFalse(PermissionGuide.getInstance().shouldShowGuide(activity));
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Registering the component makes it resolvable in the shadow package manager; before
        // this, shouldShowGuide is false.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(autoStart);
        assertTrue(PermissionGuide.getInstance().shouldShowGuide(activity));

        PermissionGuide.getInstance().showGuideDialog(activity, true, false, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ly_auto_start).performClick();

        // Robolectric only records started intents, and the settings intent travels inside the
        // guide's intent as the extra named intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OuterPermissionActivity.class.getName(), started.getComponent().getClassName());
        Intent settings = started.getParcelableExtra("intent");
        assertEquals(autoStart, settings.getComponent());
        OuterPermissionActivity guide = Robolectric.buildActivity(OuterPermissionActivity.class, started).setup().get();
        assertEquals("Step Counter", ((TextView) guide.findViewById(R.id.tv_appname)).getText().toString());
        // The setup button on the guide page starts that wrapped intent itself.
        guide.findViewById(R.id.btn_setup).performClick();
        assertEquals(autoStart, shadowOf(guide).getNextStartedActivity().getComponent());
    }
}
