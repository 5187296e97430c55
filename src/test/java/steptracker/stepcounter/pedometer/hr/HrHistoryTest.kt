/*
 * Checks the heart-rate history screen against records put straight into the store, and the zone
 * lookup it relies on. record() builds a result whose id, record time and update time all equal
 * the given time. The first test inserts two results, waits for the list to load, lays it out and
 * reads each row's bpm and zone. The second test calls HeartRateRanges and IntervalFinder directly
 * for several bpm and age pairs.
 */
package steptracker.stepcounter.pedometer.hr

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dbutil.DaoUtil
import heartrate.advice.HeartRateRanges
import heartrate.advice.IntervalFinder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import app.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo

/** The history lists the stored results, newest first, each with its zone for the person's age. */
@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class)
class HrHistoryTest {

    /**
     * Using the time as the id keeps the two test records distinct; chartData gets an empty list
     * rather than being left unset.
     */
    private fun record(time: Long, bpm: Int, age: Int) = HeartRateInfo().apply {
        id = time
        this.bpm = bpm
        this.age = age
        recordTime = time
        updateTime = time
        chartData = ArrayList()
    }

    @Test
    fun listsStoredResultsWithTheirZone() {
        val app = RuntimeEnvironment.getApplication()
        // Clears records left by other tests so that the list holds only these two.
        DaoUtil.deleteAll(app)
        runBlocking {
            // Both inserts run inside runBlocking, so they are done before the screen is built.
            DaoUtil.insertRecord(app, record(1_000_000L, 72, 30))
            DaoUtil.insertRecord(app, record(2_000_000L, 112, 30))
        }

        val activity = Robolectric.buildActivity(HrHistoryActivity::class.java, Intent(app, HrHistoryActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.hr_history_list)!!
        // The list fills asynchronously, so this polls up to 50 times with 20 ms pauses until both
        // rows are in.
        for (i in 0 until 50) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            if (list.adapter?.itemCount == 2) break
            Thread.sleep(20)
        }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)

        assertEquals(2, list.adapter?.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Row 0 holds 112, the record at 2,000,000 ms, so newer records come first; at age 30, 112
        // is fast and 72 is normal.
        assertEquals("112", first.findViewById<TextView>(R.id.hr_item_bpm)!!.text.toString())
        assertEquals(app.getString(R.string.hr_zone_fast), first.findViewById<TextView>(R.id.hr_item_zone)!!.text.toString())
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(app.getString(R.string.hr_zone_normal), second.findViewById<TextView>(R.id.hr_item_zone)!!.text.toString())
    }

    @Test
    fun zonesFollowTheAge() {
        val app = RuntimeEnvironment.getApplication()
        // Returns the level of the interval that bpm falls in, or null when no interval matches.
        fun zone(bpm: Int, age: Int) = IntervalFinder.findInterval(bpm, HeartRateRanges.getIntervals(app, age, 0))?.level
        // 110 bpm is level 1 at age 8 but level 2 at age 40; at 40, both 60 and 100 still fall in
        // level 1, while 55 is level 0.
        assertEquals(1, zone(110, 8))
        assertEquals(2, zone(110, 40))
        assertEquals(0, zone(55, 40))
        assertEquals(1, zone(60, 40))
        assertEquals(1, zone(100, 40))
    }
}
