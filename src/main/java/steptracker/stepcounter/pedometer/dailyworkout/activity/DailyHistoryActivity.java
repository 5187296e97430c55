/*
 * Shows finished workouts in a toolbar screen with a RecyclerView. onCreate calls loadItems to
 * fill the items list, then hands that same list to a CategoryAdapter, so a subclass changes the
 * rows by overriding loadItems and getScreenTitle. loadItems formats each workout's end date and
 * time, its length and its calories, and passes them to addItem, which picks a title and appends a
 * row. A tap reads the row's workout id and asks CategoryTracker to open that workout with the
 * "type_from_daily" tag.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldadex.workout.data.model.Workout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import adapters.CategoryAdapter;
import app.countdown.TimeFormatter;
import app.workout.WorkoutManager;
import calc.NumberFormatter;
import data.ListItem;
import navigation.CategoryTracker;
import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.BaseActivity;
import workout.GroupUtils;
import workout.course.WorkoutCategoryResolver;

/**
 * The daily workouts finished so far, newest first: each row names the workout, when it ended,
 * its time and the kcal burned. A row opens its workout again. The daily done screen returns
 * here, and the Today daily page's history icon opens it.
 */
public class DailyHistoryActivity extends BaseActivity {

    /**
     * Filled by loadItems before the adapter exists and read again by the click handler, so its
     * positions must stay in step with the adapter's rows.
     */
    protected final List<ListItem> items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_category_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getScreenTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Must run before the adapter is created: the adapter receives this list, and nothing here
        // notifies it of rows added later.
        loadItems();
        CategoryAdapter adapter = new CategoryAdapter(items, -1);
        // position indexes items directly, so the tapped row and the opened workout are the same
        // entry; the class's simple name goes along, so a subclass sends its own name.
        adapter.setOnItemClickListener(position -> CategoryTracker.INSTANCE.openWorkout(this,
                items.get(position).getWorkoutId(), "type_from_daily", getClass().getSimpleName()));
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    protected String getScreenTitle() {
        return getString(R.string.history);
    }

    /**
     * Each workout gives one row; for example, exercise time 600 and rest time 120 show
     * TimeFormatter's form of 720 as the length, then the formatted calories and the kcal label.
     */
    protected void loadItems() {
        // Both formats follow the device locale, and the time format follows the user's 12/24-hour
        // setting, so subtitle text differs between devices.
        java.text.DateFormat date = DateFormat.getMediumDateFormat(this);
        java.text.DateFormat time = DateFormat.getTimeFormat(this);
        for (Workout workout : WorkoutManager.getWorkouts()) {
            Date end = new Date(workout.getEndTime());
            addItem(workout.getWorkoutId(), date.format(end) + " " + time.format(end),
                    TimeFormatter.formatTime(workout.getExerciseTime() + workout.getRestTime()) + " · "
                            + NumberFormatter.formatCalories(workout.getCalories()) + " " + getString(R.string.kcal));
        }
    }

    /** A workout row, titled from the daily workouts or else from the plans. */
    protected void addItem(long workoutId, String subtitle, String detail) {
        // A null result from GroupUtils is what sends the title lookup to
        // WorkoutCategoryResolver's category name.
        workout.Workout daily = GroupUtils.getWorkout(workoutId);
        ListItem item = new ListItem();
        item.setType(3);
        // The row keeps the id as an int, so the long is narrowed; it round-trips unchanged only
        // for ids inside the int range.
        item.setWorkoutId((int) workoutId);
        item.setTitle(daily != null ? daily.getTitle(this)
                : WorkoutCategoryResolver.INSTANCE.getCategoryName(this, workoutId));
        item.setSubtitle(subtitle);
        item.setDetail(detail);
        items.add(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow just finishes, returning to whichever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
