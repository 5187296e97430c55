package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

import exercise.ExerciseItem;

/** The daily plan page's totals before the plan's actions are downloaded (minutes, kcal, exercises). */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class DailyPlanTotalsTest {

    @Test
    public void planTypeGivesItsWorkoutsExercisesAndTotals() {
        Context context = RuntimeEnvironment.getApplication();
        // type 1 is the morning stretch: 10 exercises in 7 minutes
        List<ExerciseItem> morning = NotificationChannels.getExercises(context, 1, new HashMap<>());
        assertEquals(10, morning.size());
        float minutes = 0f;
        float kcal = 0f;
        for (ExerciseItem item : morning) {
            minutes += item.count;
            kcal += item.count * item.calPerMinute;
        }
        assertEquals(7f, minutes, 0.01f);
        assertEquals(35f, kcal, 0.01f);
        // type 6 is "only abs": 4 exercises
        assertEquals(4, NotificationChannels.getExercises(context, 6, new HashMap<>()).size());
        assertNull(NotificationChannels.getExercises(context, 0, new HashMap<>()));
    }
}
