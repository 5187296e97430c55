package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import app.backup.GoogleSignInHelper;

/**
 * Backup and restore (J1) as the automatic backup starts it, with no Google account here. A backup
 * from the settings or the profile guide stops before the sign-in screen: MainActivity's start
 * and the guide's first resume stop at hidden-key collisions, and the sign-in's token client
 * wants the hidden server client id.
 */
@RunWith(AppTestRunner.class)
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
}
