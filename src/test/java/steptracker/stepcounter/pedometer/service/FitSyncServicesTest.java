/*
 * Creates GoogleFitService and FitbitService with create() alone and checks each outcome after
 * draining the main looper. The first reports through a local broadcast on the SYNC_RESULT action;
 * the second's result is found among the app-wide broadcasts the shadow application keeps. Both
 * must also have stopped themselves. No start command is sent, so everything checked comes from
 * onCreate and the work it posts to the main thread.
 */
package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Fit upload (J2) and the Fitbit sync (J3) as the main screen starts them. Their
 * network check asks for a system service whose name the app hides (decoded to nothing here), so
 * both find no network: each reports that and stops.
 */
@RunWith(AppTestRunner.class)
public class FitSyncServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void googleFitUploadReportsNoNetworkAndStops() {
        // Registered before the service is created; a local broadcast reaches only receivers
        // registered when it is sent.
        List<Intent> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.action.SYNC_RESULT"));

        ServiceController<GoogleFitService> service = Robolectric.buildService(GoogleFitService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one result, whose google_fit_sync_status is 1; the default 0 would mean the
        // extra was absent.
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).getIntExtra("google_fit_sync_status", 0));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void fitbitSyncReportsAFailedResultAndStops() {
        ServiceController<FitbitService> service = Robolectric.buildService(FitbitService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        Intent result = null;
        // Keeps the last broadcast with the Fitbit result action if several were sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.pupularapp.abdpminalexercise.service.action.FITBIT_SYNC_RESULT".equals(intent.getAction())) {
                result = intent;
            }
        }
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(result.getBooleanExtra("fitbit_sync_result_return_code", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
