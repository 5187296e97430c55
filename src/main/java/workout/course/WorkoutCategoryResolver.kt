/*
 * Maps a numeric workout id to an Exercise entry, then fetches text from CourseNames using that
 * entry's name. Id 141 is handled separately: the chosen entry must also have a startDay equal to
 * the week-start-day setting. Other ids take the first entry with a matching id.
 * getWorkoutCategoryId instead reads the current workout from WorkoutManager and returns the
 * matching entry's categoryId.
 */
package workout.course

import android.content.Context
import android.util.Log
import app.base.StringDecoder
import app.workout.WorkoutManager
import app.util.AppSettings
import app.workout2.Exercise
import com.zaldadex.workout.data.model.Workout

object WorkoutCategoryResolver {

    /**
     * 获取运动类型名称
     */
    fun getCategoryName(ctx: Context, l: Long): String {
        var exercise: Exercise? = null
        val exercises = Exercise.values()
        // The Long is converted to Int before it is compared with Exercise ids.
        val id = l.toInt()

        // If no entry with id 141 matches the current startDay, exercise stays null and an empty
        // string is returned.
        if (141 == id) {
            val nowStart = AppSettings.getWeekStartDay(ctx)
            for (i in exercises) {
                if (i.id == id && nowStart == i.startDay) {
                    exercise = i
                    break
                }
            }
        }else{
            for (i in exercises) {
                if (i.id == id) {
                    exercise = i
                    break
                }
            }
        }

        if (exercise == null) return ""
        return CourseNames.getName(ctx, exercise.name)
    }

    /**
     * 获取运动类型描述
     */
    fun getCategoryDescription(ctx: Context, l: Long): String {
        val exercises = Exercise.values()
        val id = l.toInt()
        var exercise: Exercise? = null

        if (141 == id) {
            val nowStart = AppSettings.getWeekStartDay(ctx)
            for (i in exercises) {
                if (i.id == id && nowStart == i.startDay) {
                    exercise = i
                    break
                }
            }
        }else{
            for (i in exercises) {
                if (i.id == id) {
                    exercise = i
                    break
                }
            }
        }

        if (exercise == null) return ""
        return CourseNames.getDescription(ctx, exercise.name)
    }

    /**
     * 获取当前训练的类别id
     */
    fun getWorkoutCategoryId(): Int {
        // Any exception from getCurrentWorkout is printed and treated as there being no current
        // workout, which yields -1.
        val workout:Workout? =
            try {
                WorkoutManager.getCurrentWorkout()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        if (workout == null) return -1

        val i =  workout.workoutId.toInt()

        Log.i(StringDecoder.decode("", ""), "getWorkoutCategoryId: ${i}")

        var exercise: Exercise? = null

        for (j in Exercise.values()) {
            if (j.id == i) {
                exercise = j
                break
            }
        }

        // A result of -1 means either there is no current workout or no Exercise has that id.
        if (exercise == null) return -1

        Log.i(StringDecoder.decode("", ""), "getWorkoutCategoryId categoryId: ${exercise.categoryId}")

        return exercise.categoryId
    }

    /**
     * 获取当前运动类型统计名称
     */
    fun getUnitCategoryName(ctx: Context, l: Long): String {
        var exercise: Exercise? = null
        // Read before the branch, although only the 141 case uses it.
        val weekStart = AppSettings.getWeekStartDay(ctx)
        val exercises = Exercise.values()
        val i = l.toInt()


        if (141 == i) {
            for (j in exercises) {
                if (j.id == i && weekStart == j.startDay) {
                    exercise = j
                    break
                }
            }
        }else{
            for (j in exercises) {
                if (j.id == i) {
                    exercise = j
                    break
                }
            }
        }

        return if (exercise != null) {
            CourseNames.getLocalizedName(ctx, exercise.name)
        } else ""

    }

    /**
     * Returns exactly what getUnitCategoryName returns.
     */
    fun getLocalizedCategoryName(ctx:Context, l:Long):String = getUnitCategoryName(ctx, l)


}
