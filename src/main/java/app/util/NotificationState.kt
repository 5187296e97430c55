package app.util

/** The goal notifications held back until yesterday's results are counted. */
object NotificationState {
    @JvmField
    var waitingNearGoal = false

    @JvmField
    var waitingReachGoal = false
}
