/*
 * Holds one result screen plus shared helpers: the companion's formatTime and showZone are also
 * used by the history list, so both screens show times and zones alike. start passes either a
 * record id or nothing. onCreate loads that record, or the first one from the full time range, on
 * the IO dispatcher, and show fills the three text views on the main thread. The buttons close the
 * page, go to the history and open a new measurement.
 */
package steptracker.stepcounter.pedometer.hr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import dbutil.DaoUtil
import heartrate.advice.HeartRateRanges
import heartrate.advice.IntervalFinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo

/**
 * A heart-rate result: the bpm, when it was measured and its zone for the person's age; from
 * here the history and a new measurement open.
 */
class HeartRateResultActivity : AppCompatActivity() {

    companion object {
        /**
         * Key of the record id; -1 means no id and makes onCreate show the first record of the
         * full range instead.
         */
        private const val EXTRA_ID = "hr_record_id"
        private const val EXTRA_FROM_HISTORY = "hr_from_history"

        /** Shows [info], just measured or picked in the history. */
        fun start(activity: Activity, info: HeartRateInfo, fromHistory: Boolean, source: String, measureSource: String) {
            // A record without an id is sent as -1, so the page then shows the first stored record
            // rather than info itself.
            activity.startActivity(
                Intent(activity, HeartRateResultActivity::class.java)
                    .putExtra(EXTRA_ID, info.id ?: -1L)
                    .putExtra(EXTRA_FROM_HISTORY, fromHistory)
            )
        }

        /** Shows the latest result. */
        fun start(activity: Activity) {
            // No extras: the id defaults to -1 and the history flag to false.
            activity.startActivity(Intent(activity, HeartRateResultActivity::class.java))
        }

        fun open(activity: Activity) = start(activity)

        /** Time of a record as the result and history pages show it. */
        fun formatTime(context: Context, time: Long): String =
            DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)

        /** Shows the zone of [info] in [zoneView], in its colour. */
        fun showZone(context: Context, info: HeartRateInfo, zoneView: TextView) {
            // The intervals come from the age and gender saved in the record; a null zone leaves
            // the text empty and the text colour unchanged.
            val zone = IntervalFinder.findInterval(info.bpm, HeartRateRanges.getIntervals(context, info.age, info.gender))
            zoneView.text = zone?.name ?: ""
            if (zone != null) zoneView.setTextColor(ContextCompat.getColor(context, zone.colorRes))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_heart_rate_result)
        findViewById<View>(R.id.hr_result_close)!!.setOnClickListener { finish() }
        findViewById<View>(R.id.hr_result_history)!!.setOnClickListener {
            // When opened from the history, the page just closes back to the list instead of
            // opening a second history screen.
            if (intent.getBooleanExtra(EXTRA_FROM_HISTORY, false)) finish()
            else startActivity(Intent(this, HrHistoryActivity::class.java))
        }
        findViewById<View>(R.id.hr_result_measure)!!.setOnClickListener {
            startActivity(Intent(this, HeartRateMeasureActivity::class.java))
            // The result page finishes, so the new measurement takes its place in the back stack.
            finish()
        }
        val id = intent.getLongExtra(EXTRA_ID, -1L)
        // lifecycleScope cancels the load if the activity is destroyed; show runs back on the main
        // thread after withContext returns.
        lifecycleScope.launch {
            val info = withContext(Dispatchers.IO) {
                // With an id, the record with that id; otherwise the first record between 0 and
                // Long.MAX_VALUE. A null or empty query result ends as null info in either case.
                if (id >= 0) DaoUtil.queryRecords(this@HeartRateResultActivity, id, true)?.firstOrNull()
                else DaoUtil.queryRecordsInRange(this@HeartRateResultActivity, false, 0L, Long.MAX_VALUE)?.firstOrNull()
            }
            show(info)
        }
    }

    private fun show(info: HeartRateInfo?) {
        val bpmView = findViewById<TextView>(R.id.hr_result_bpm)!!
        val timeView = findViewById<TextView>(R.id.hr_result_time)!!
        val zoneView = findViewById<TextView>(R.id.hr_result_zone)!!
        // With no record, placeholder texts and an empty zone are shown.
        if (info == null) {
            bpmView.text = getString(R.string.hr_no_value)
            timeView.text = getString(R.string.hr_history_empty)
            zoneView.text = ""
            return
        }
        bpmView.text = info.bpm.toString()
        timeView.text = formatTime(this, info.recordTime)
        showZone(this, info, zoneView)
    }
}
