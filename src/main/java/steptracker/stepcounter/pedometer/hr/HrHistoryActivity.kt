/*
 * A RecyclerView screen whose adapter reads the records list directly. onResume reloads that list
 * from DaoUtil on the IO dispatcher, so coming back from a result page or a new measurement
 * refreshes it. Rows reuse HeartRateResultActivity's time and zone helpers and open that page with
 * the history flag set.
 */
package steptracker.stepcounter.pedometer.hr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dbutil.DaoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo

/**
 * The stored heart-rate results, newest first; a result opens on its own page.
 */
class HrHistoryActivity : AppCompatActivity() {

    /**
     * Shared by the loader in onResume and the adapter; it is changed only on the main thread,
     * after the query returns.
     */
    private val records = ArrayList<HeartRateInfo>()
    private lateinit var list: RecyclerView
    private lateinit var emptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hr_history)
        findViewById<View>(R.id.hr_history_back)!!.setOnClickListener { finish() }
        emptyView = findViewById(R.id.hr_history_empty)!!
        list = findViewById(R.id.hr_history_list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = Adapter()
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                // orEmpty turns a null result into an empty list, which then brings up the empty
                // view.
                DaoUtil.queryRecordsInRange(this@HrHistoryActivity, false, 0L, Long.MAX_VALUE).orEmpty()
            }
            // Clearing before refilling keeps repeated resumes from doubling the rows;
            // notifyDataSetChanged then redraws every row.
            records.clear()
            records.addAll(loaded)
            list.adapter?.notifyDataSetChanged()
            // The empty text shows only when nothing was loaded.
            emptyView.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val bpm: TextView = view.findViewById(R.id.hr_item_bpm)!!
        val time: TextView = view.findViewById(R.id.hr_item_time)!!
        val zone: TextView = view.findViewById(R.id.hr_item_zone)!!
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_hr_history, parent, false))

        override fun getItemCount() = records.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val info = records[position]
            holder.bpm.text = info.bpm.toString()
            holder.time.text = HeartRateResultActivity.formatTime(this@HrHistoryActivity, info.recordTime)
            HeartRateResultActivity.showZone(this@HrHistoryActivity, info, holder.zone)
            holder.itemView.setOnClickListener {
                // fromHistory true makes the result page's history button finish back here instead
                // of opening another list; the two source arguments are empty strings.
                HeartRateResultActivity.start(this@HrHistoryActivity, info, true, "", "")
            }
        }
    }
}
