package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import steptracker.stepcounter.pedometer.R;

/**
 * The voice coach's settings page lists its six actions. Started, not resumed: the app's first
 * resume stops in WeekStreakHelper.checkWeeklyStreak (hidden preference keys collide).
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class TTSConfigActivityTest {

    @Test
    public void theVoiceCoachPageListsItsActions() {
        Application app = RuntimeEnvironment.getApplication();
        TTSConfigActivity.startTtsConfig(app, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TTSConfigActivity.class.getName(), started.getComponent().getClassName());

        // The page type alone: startTtsConfig's value goes under the same hidden key and hides it.
        Intent intent = new Intent(app, TTSConfigActivity.class).putExtra(ContainerActivity.EXTRA_TYPE, 3);
        TTSConfigActivity activity = Robolectric.buildActivity(TTSConfigActivity.class, intent).create().start().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_dashboard);
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
