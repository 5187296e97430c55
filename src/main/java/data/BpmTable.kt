/*
 * Supplies the feedback sheet's data. getSourceType returns the stars from
 * ActivityLauncher.getRateStar. getFeedbackItems builds a new list of five reasons on each call,
 * each a report key with its localized label. Only the last one, others, passes true.
 */
package data

import android.content.Context
import bj.ActivityLauncher
import feedback.ui.FeedbackItem
import steptracker.stepcounter.pedometer.R

/** What the feedback sheet offers and reports: its reasons and the user's source (stars given). */
object BpmTable {
    @JvmStatic
    fun getSourceType(context: Context): Int = ActivityLauncher.getRateStar(context, null)

    @JvmStatic
    fun getFeedbackItems(context: Context): MutableList<FeedbackItem> = mutableListOf(
        FeedbackItem("nocount", context.getString(R.string.feedback_op_no_steps)),
        FeedbackItem("ina", context.getString(R.string.feedback_op_inaccurate)),
        FeedbackItem("sudden", context.getString(R.string.feedback_op_sudden_steps)),
        FeedbackItem("ads", context.getString(R.string.feedback_op_ads)),
        FeedbackItem("others", context.getString(R.string.others), true)
    )
}
