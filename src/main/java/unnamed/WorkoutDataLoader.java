package unnamed;

import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import java.util.ArrayList;

import app.context.AppContextProvider;
import app.workout.WorkoutManager;

/** Loads a day of a workout for the instruction screens, on the caller's thread. */
public class WorkoutDataLoader {

    /** The day's actions; a workout that can't be loaded gives one with none. */
    public static WorkoutVo load(WorkoutManager manager, long workoutId, int day) {
        WorkoutVo vo = manager.loadWorkout(AppContextProvider.getContext(), workoutId, day);
        return vo != null ? vo : new WorkoutVo(workoutId, new ArrayList<ActionListVo>(), null, null);
    }
}
