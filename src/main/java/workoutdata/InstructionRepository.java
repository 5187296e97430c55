package workoutdata;

import android.content.Context;

import instruction.Instruction;
import workout.GroupUtils;
import workout.Workout;

/**
 * The title and description a daily workout's page shows, by workout id.
 */
public class InstructionRepository {

    public static final InstructionRepository instance = new InstructionRepository();

    /**
     * The instruction of the workout, or null for an id that is no daily workout.
     */
    public Instruction load(Context context, long workoutId, int day, String type) {
        Workout workout = GroupUtils.getWorkout(workoutId);
        if (workout == null) {
            return null;
        }
        return new Instruction(workout.getTitle(context), workout.getSubtitle(context));
    }
}
