package app.workout2;

import com.zaldadex.workout.data.model.Workout;

/**
 * A finished workout as a row of the workout history list; its item type picks the row's layout
 * (3: the earliest workout of the history, shown with its own top row).
 */
public class WorkoutItem extends Workout {
    private final int itemType;

    public WorkoutItem(Workout workout, int itemType) {
        super(workout.getWorkoutId(), workout.getDay(), workout.getDate(), workout.getEndTime(),
                workout.getExerciseTime(), workout.getRestTime(), workout.getCurActionIndex(),
                workout.getTotalActionCount(), workout.getCalories(), workout.getUpdateTime());
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }
}
