package com.zaldadex.workout.data.model

import androidx.annotation.Keep
import java.io.Serializable

/** A daily workout the user did lately: its id and when it was last done (ms). */
@Keep
data class RecentWorkout(
    var workoutId: Long,
    var lastTime: Long
) : Serializable
