package workout;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import data.WorkoutGroup;

/**
 * Look-ups over the daily categories, groups and workouts.
 */
public class GroupUtils {

    /** The groups of a category that have workouts, in their default order. */
    public static List<WorkoutGroup> getGroups(Context context, int categoryId) {
        List<WorkoutGroup> groups = new ArrayList<>();
        for (WorkoutGroup group : getAllGroups(context, categoryId)) {
            if (isGroupAvailable(context, group.getId())) {
                groups.add(group);
            }
        }
        return groups;
    }

    /** Every group of a category. */
    public static List<WorkoutGroup> getAllGroups(Context context, int categoryId) {
        List<WorkoutGroup> groups = new ArrayList<>();
        for (WorkoutGroup group : WorkoutGroup.values()) {
            if (group.getCategoryId() == categoryId) {
                groups.add(group);
            }
        }
        return groups;
    }

    /** A group is shown when it holds at least one workout. */
    public static boolean isGroupAvailable(Context context, int groupId) {
        return !getGroupWorkouts(context, groupId).isEmpty();
    }

    /** Ordinals joined by commas, e.g. "2,0,1". */
    public static String toOrderString(List<WorkoutGroup> groups) {
        StringBuilder builder = new StringBuilder();
        for (WorkoutGroup group : groups) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(group.ordinal());
        }
        return builder.toString();
    }

    /** Whether two order strings hold the same ids, whatever their order. */
    public static boolean isSameOrder(String current, String saved) {
        return toSet(current).equals(toSet(saved));
    }

    /**
     * The saved order less the ids that no longer exist, followed by the current ids it lacks.
     */
    public static String[] mergeOrder(String current, String saved) {
        Set<String> currentIds = toSet(current);
        Set<String> merged = new LinkedHashSet<>();
        for (String id : toSet(saved)) {
            if (currentIds.contains(id)) {
                merged.add(id);
            }
        }
        merged.addAll(currentIds);
        return merged.toArray(new String[0]);
    }

    private static Set<String> toSet(String order) {
        Set<String> ids = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(order)) {
            for (String id : order.split(",")) {
                if (!TextUtils.isEmpty(id.trim())) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    public static List<Workout> getCategoryWorkouts(Context context, int categoryId) {
        List<Workout> workouts = new ArrayList<>();
        for (Workout workout : Workout.values()) {
            if (workout.getGroup().getCategoryId() == categoryId) {
                workouts.add(workout);
            }
        }
        return workouts;
    }

    public static List<Workout> getGroupWorkouts(Context context, int groupId) {
        List<Workout> workouts = new ArrayList<>();
        for (Workout workout : Workout.values()) {
            if (workout.getGroupId() == groupId) {
                workouts.add(workout);
            }
        }
        return workouts;
    }

    /** The workout of this id, or null. */
    public static Workout getWorkout(long workoutId) {
        for (Workout workout : Workout.values()) {
            if (workout.getId() == workoutId) {
                return workout;
            }
        }
        return null;
    }

    public static Workout findWorkout(long workoutId) {
        return getWorkout(workoutId);
    }

    /** The title of the workout stored under this name, or the name itself. */
    public static String getWorkoutName(Context context, String name) {
        for (Workout workout : Workout.values()) {
            if (workout.getName().equals(name)) {
                return workout.getTitle(context);
            }
        }
        return name;
    }

    /** The name of the group of this id, as events log it; empty when there is none. */
    public static String getGroupName(Context context, int groupId) {
        for (WorkoutGroup group : WorkoutGroup.values()) {
            if (group.getId() == groupId) {
                return group.name();
            }
        }
        return "";
    }

    /** The prefix of an action event: the workout's group and key. */
    public static String buildLogPrefix(Context context, String key) {
        for (Workout workout : Workout.values()) {
            if (workout.getKey().equals(key)) {
                return workout.getGroup().name() + "_" + key;
            }
        }
        return key;
    }

    /** Face workouts burn next to nothing, so their pages show no calories. */
    public static boolean isSpecial(Context context, int workoutId) {
        Workout workout = getWorkout(workoutId);
        return workout != null && workout.getGroup() == WorkoutGroup.FACE_YOGA;
    }

    public static boolean isCaloriesHidden(Context context, int workoutId) {
        return isSpecial(context, workoutId);
    }
}
