package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.backup.GoogleSignInHelper;
import steptracker.stepcounter.pedometer.MainActivity;

/** Backup and restore (J1) as the settings and the automatic backup start it, with no Google account here. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncServiceTest {
    private static final String SHOW_ERROR = "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_ERROR";
    private static final String SHOW_SUCCESS = "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void listen() {
        GoogleSignInHelper.clearInstance();
        IntentFilter filter = new IntentFilter(SHOW_ERROR);
        filter.addAction(SHOW_SUCCESS);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, filter);
    }

    /** The service's steps run on worker threads that post back to the main thread. */
    private void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void autoBackupWithNobodySignedInEndsWithTheSyncError() throws InterruptedException {
        ServiceController<DriveSyncService> service = Robolectric.buildService(DriveSyncService.class, new Intent())
                .create().startCommand(0, 1);
        runUntil(() -> !results.isEmpty());

        assertEquals(1, results.size());
        assertEquals(SHOW_ERROR, results.get(0).getAction());
        assertEquals(13, results.get(0).getIntExtra("source", 0));
        assertTrue(results.get(0).getBooleanExtra("auto", false));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void backupFromTheSettingsAsksGoogleToSignInAndACancelledSignInIsReported() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP").putExtra("from", "FROM_SETTING"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !"FROM_SETTING".equals(started.getStringExtra("from")));
        assertNotNull(started);
        assertEquals(DriveSyncService.class.getName(), started.getComponent().getClassName());

        ServiceController<DriveSyncService> service = Robolectric.buildService(DriveSyncService.class, started)
                .create().startCommand(0, 1);
        ShadowActivity shadowMain = shadowOf(main);
        ShadowActivity.IntentForResult[] signIn = new ShadowActivity.IntentForResult[1];
        runUntil(() -> (signIn[0] = shadowMain.getNextStartedActivityForResult()) != null);

        assertNotNull(signIn[0]);
        assertEquals(209, signIn[0].requestCode);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                signIn[0].intent.getComponent().getClassName());
        assertTrue(results.isEmpty());

        shadowMain.receiveResult(signIn[0].intent, Activity.RESULT_CANCELED, null);
        runUntil(() -> !results.isEmpty());

        assertEquals(SHOW_ERROR, results.get(0).getAction());
        assertFalse(results.get(0).getBooleanExtra("auto", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertNull(GoogleSignInHelper.getInstance(null));
    }
}
