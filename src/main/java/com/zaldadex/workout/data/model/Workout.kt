package com.zaldadex.workout.data.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * A finished daily workout: its id, the plan day, when it started (date) and ended (ms), the
 * exercise and rest seconds, the actions done of the total and the kcal burned. updateTime says
 * which copy is newer when a backup is merged.
 */
@Keep
open class Workout @JvmOverloads constructor(
    var workoutId: Long,
    var day: Int,
    var date: Long,
    var endTime: Long,
    var exerciseTime: Int,
    var restTime: Int,
    var curActionIndex: Int,
    var totalActionCount: Int,
    var calories: Double,
    var updateTime: Long = endTime
) : Serializable
