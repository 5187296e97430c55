/*
 * Checks the generated greenDAO store for heart-rate results on its own, without the app's helper.
 * Three results are inserted through one session, one of them marked deleted. They are then
 * queried by flag and record time, one is updated, and the store is queried again.
 */
package steptracker.stepcounter.pedometer.hr.core.db

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import app.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import steptracker.stepcounter.pedometer.hr.core.db.gen.DaoMaster
import steptracker.stepcounter.pedometer.hr.core.db.gen.HeartRateInfoDao.Properties

/** The heart-rate store keeps every field of a result and finds results by time, deleted or not. */
@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class)
class HeartRateStoreTest {

    @Test
    fun storesAndQueriesResults() {
        // An empty (undecoded) name keeps the store in memory instead of failing.
        val session = DaoMaster(DaoMaster.OpenHelper(RuntimeEnvironment.getApplication(), "").writableDatabase).newSession()
        val dao = session.heartRateInfoDao
        // Builds a result whose id, record time and update time all equal time; 1 and 33 come back
        // as gender and age, and the chart, long and string fields get fixed values to check their
        // round trip.
        fun info(time: Long, bpm: Int, deleted: Boolean = false) = HeartRateInfo(
            time, bpm, 1, 33, 0, arrayListOf(1.5f, 2f), time, time, deleted, 90L, 1L, "40,30,12", "800,810", "010"
        )
        session.insert(info(1000L, 70))
        session.insert(info(3000L, 90))
        session.insert(info(2000L, 80, deleted = true))

        // Leaves out the deleted 2000 record and orders by record time, newest first: 90, then 70.
        val live = dao.queryBuilder().where(Properties.IsDeleted.eq(false)).orderDesc(Properties.RecordTime).list()
        assertEquals(listOf(90, 70), live.map { it.bpm })
        val first = live[0]
        assertEquals(listOf(1.5f, 2f), first.chartData)
        assertEquals(33, first.age)
        assertEquals(1, first.gender)
        assertEquals("800,810", first.stringBak2)
        assertEquals(90L, first.longBak1)

        first.isDeleted = true
        // session.clear() empties the session's cache of loaded entities, so the next queries read
        // rows from the database.
        session.update(first)
        session.clear()
        val range = dao.queryBuilder().where(Properties.IsDeleted.eq(false), Properties.RecordTime.between(0L, 5000L)).list()
        assertEquals(listOf(70), range.map { it.bpm })
        // The updated row can still be found by id and is only flagged as deleted.
        assertTrue(dao.queryBuilder().where(Properties.Id.eq(3000L)).list()[0].isDeleted)
    }
}
