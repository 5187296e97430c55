package steptracker.stepcounter.pedometer.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Distance and calories from steps and time, as every screen shows them. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class MetricsCalculatorTest {

    @Test
    public void distanceAndCaloriesFollowStrideWeightAndSpeed() {
        MetricsCalculator calculator = MetricsCalculator.getInstance(RuntimeEnvironment.getApplication());
        calculator.setParams(70f, 1f, 70f);

        // 1000 steps of 70 cm in 10 minutes: 0.7 km at 4.2 km/h
        MetricsCalculator.WorkoutStats stats = calculator.calculateStats(1000, 600);
        assertEquals(0.7f, stats.distance, 1e-4);
        assertEquals(4.2f, stats.speed, 1e-3);
        // (0.0215 v³ - 0.1765 v² + 0.871 v + 1.4577) × 70 kg × 1/6 h
        assertEquals(41.95, stats.calories, 0.01);
        // no steps, nothing walked
        assertEquals(0.0, calculator.calculateStats(0, 600).calories, 0.0);
    }
}
