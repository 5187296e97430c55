package di

import java.util.Calendar

/**
 * Calories the calorie report adds to the step calories of a day (2), week (1) or month (3)
 * starting at the given time. Workouts count their steps into the day's record, so their calories
 * are already in it; the app keeps no other calorie source, so nothing is added.
 */
class ExtraCalorieCalculator {
    companion object {
        @JvmStatic
        fun getExtraCalories(start: Calendar, rangeType: Int): Double = 0.0
    }
}
