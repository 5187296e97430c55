/*
 * Builds count synthetic workouts, one per day going back from now, and seedData saves them
 * through WorkoutManager in a single call.
 */
package app.util

import app.workout.WorkoutManager
import com.zaldadex.workout.data.model.Workout
import java.util.Calendar
import java.util.Random

class WorkoutSeeder {

    private fun generateWorkouts(count: Int = 365): List<Workout> {
        val list = mutableListOf<Workout>()
        val calendar = Calendar.getInstance()

        // 随机数生成器
        val random = Random(System.currentTimeMillis())

        repeat(count) {
            // Each pass draws workTime from 60 to 119, restTime from 5 to 64 and calories from
            // 10.0 to 19.9. endTime is startTime plus both times plus 0 to 19, so 90, 30 and 7
            // give startTime + 127. The calendar then steps back one day, so the list runs newest
            // first.
            val startTime = calendar.timeInMillis

            // -------- 随机工作时间 --------
            val workTime = 60 + random.nextInt(60)

            // -------- 随机休息时间 --------
            val restTime = 5 + random.nextInt(60)

            // -------- 卡路里 --------
            val calories = random.nextInt(100) / 10f + 10.0

            // -------- endTime 在 startTime 之后 --------
            val endTime = startTime + workTime + restTime + random.nextInt(20)

            list.add(
                Workout(
                    144L,
                    0,
                    startTime,
                    endTime,
                    workTime,
                    restTime,
                    3,
                    4,
                    calories.toDouble()
                )
            )

            // 向前移动一天
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        }

        return list
    }

    fun seedData() {
        val list = generateWorkouts()

        WorkoutManager.saveWorkouts(list)
    }
}
