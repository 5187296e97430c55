package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.text.format.DateUtils;

import com.zaldadex.workout.data.model.RecentWorkout;

import app.workout.WorkoutManager;
import app.workout2.Category;
import app.workout2.WorkoutCache;
import workout.course.WorkoutCategoryResolver;

/**
 * The Today daily page's "recent" entry: the known workouts done lately, one row each, newest
 * first, with when each was last done. A row opens its workout again.
 */
public class DailyRecentlyActivity extends DailyHistoryActivity {

    @Override
    protected String getScreenTitle() {
        return Category.RECENT.getTitle(this);
    }

    @Override
    protected void loadItems() {
        for (RecentWorkout recent : WorkoutCache.filterKnownWorkouts(this, WorkoutManager.getRecentWorkouts())) {
            addItem(recent.getWorkoutId(), DateUtils.getRelativeTimeSpanString(recent.getLastTime()).toString(),
                    WorkoutCategoryResolver.INSTANCE.getCategoryDescription(this, recent.getWorkoutId()));
        }
    }
}
