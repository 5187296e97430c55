package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import steptracker.stepcounter.pedometer.R;

/** The voice coach's settings page lists its six actions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TTSConfigActivityTest {

    @Test
    public void theVoiceCoachPageListsItsActions() {
        Application app = RuntimeEnvironment.getApplication();
        TTSConfigActivity.startTtsConfig(app, false);
        Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        TTSConfigActivity activity = Robolectric.buildActivity(TTSConfigActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.rv_dashboard);
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
