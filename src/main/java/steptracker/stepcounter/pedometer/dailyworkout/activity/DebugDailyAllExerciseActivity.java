/*
 * Lists every constant of workout.Workout as one plain text row in a ListView, built once in
 * onCreate.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.BaseActivity;
import workout.Workout;

/** Debug screen: every daily workout with its id, group, number of exercises and length. */
public class DebugDailyAllExerciseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_daily_all_exercise);
        List<String> rows = new ArrayList<>();
        // Each row reads id and title, then group id, exercise count and seconds in brackets, e.g.
        // "12 Title (3, 8, 420s)".
        for (Workout workout : Workout.values()) {
            rows.add(workout.getId() + " " + workout.getTitle(this) + " (" + workout.getGroupId() + ", "
                    + workout.getExerciseCount() + ", " + workout.getSeconds() + "s)");
        }
        ListView list = findViewById(R.id.lv_all_exercise);
        // The platform's one-line row layout shows each string as it is; the rows are fixed for as
        // long as the screen stays open.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public String getPageTitle() {
        return "DebugDailyAllExerciseActivity";
    }
}
