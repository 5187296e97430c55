/*
 * Bundles the workout history list and the recent workout list into one Serializable value, which
 * the Keep annotation protects from code shrinking.
 */
package com.zaldadex.step.dislib.syncdata

import androidx.annotation.Keep
import com.zaldadex.workout.data.model.RecentWorkout
import com.zaldadex.workout.data.model.Workout
import java.io.Serializable

@Keep
data class DailyBackupData(
    var workoutHistoryList: List<Workout>,
    var recentWorkoutList: List<RecentWorkout>
) : Serializable
