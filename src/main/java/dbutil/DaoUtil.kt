/*
 * Stores, queries and soft-deletes heart-rate records through one cached DaoSession held in
 * database. Every method first calls initDatabase, which opens the session once a non-null Context
 * arrives and leaves database null if opening fails. In that case each method returns early,
 * returns an empty list or yields null. The suspend methods run their DAO call on Dispatchers.IO,
 * while the queries and deleteAll run on the caller's thread.
 */
package dbutil

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import profile.UserProfile
import app.base.StringDecoder
import app.util.AppLogger
import app.util.DebugLogger
import heartrate.advice.HeartRateAnalyzer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import steptracker.stepcounter.pedometer.MyApp
import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo
import steptracker.stepcounter.pedometer.hr.core.db.gen.DaoMaster
import steptracker.stepcounter.pedometer.hr.core.db.gen.DaoSession
import steptracker.stepcounter.pedometer.hr.core.db.gen.HeartRateInfoDao.Properties
import java.util.Calendar
import java.util.Collections

/**
 * DB操作工具类
 *
 */
object DaoUtil {
    /**
     * Null until initDatabase succeeds. Once set it is never cleared, so the Context passed to
     * later calls is not used to open anything.
     */
    private var database: DaoSession? = null

    /**
     * Soft delete: the row stays in the table with isDeleted true and a fresh updateTime, so
     * queries that filter on IsDeleted false stop returning it. A failing update is reported
     * through AppLogger when the app context exists and is not rethrown.
     */
    suspend fun deleteRecord(ctx: Context?, info: HeartRateInfo?) {
        initDatabase(ctx)
        if (database == null) return
        if (info == null) return
        info.isDeleted = true
        info.updateTime = System.currentTimeMillis()
        withContext(Dispatchers.IO) {
            try {
                database!!.heartRateInfoDao.update(info)
            } catch (e: Throwable) {
                if (MyApp.getAppContext() != null) {
                    AppLogger.getInstance().reportException(MyApp.getAppContext(), e)
                }
            }
        }
    }

    /**
     * Unlike deleteRecord, this removes every row outright; any exception is only printed.
     */
    fun deleteAll(ctx: Context?) {
        try {
            initDatabase(ctx)
            if (database == null) return
            database!!.heartRateInfoDao.deleteAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one or two records for each of 30 days, starting today and going back 29 days, then
     * writes them all at once and sends a local broadcast.
     */
    fun generateTestData(ctx: Context) {
        initDatabase(ctx)
        if (database == null) return
        val infos = ArrayList<HeartRateInfo>()
        val calendar = Calendar.getInstance()
        for (day in 0..29) {
            val record = (1..2).random()
            for (i in 0 until record) {
                // 锁定1天中的时刻
                calendar.set(Calendar.HOUR_OF_DAY, (0..23).random())
                calendar.set(Calendar.MINUTE, (0..58).random())
                // Only hour and minute are randomised; seconds and milliseconds keep the values
                // from when the Calendar was created. Two records on the same day with the same
                // hour and minute therefore share an id, and insertOrReplace keeps only the later
                // one.
                val millis = calendar.timeInMillis
                val heartRateInfo = HeartRateInfo()
                heartRateInfo.id = millis
                heartRateInfo.bpm = (40..120).random()
                heartRateInfo.chartData = ArrayList()
                heartRateInfo.gender = UserProfile.getGender()
                heartRateInfo.age = UserProfile.getAge()
                heartRateInfo.measureState = UserProfile.getMeasureState()
                heartRateInfo.longBak1 = -1
                heartRateInfo.longBak2 = 1
                heartRateInfo.recordTime = heartRateInfo.id.toLong()
                heartRateInfo.updateTime = heartRateInfo.id.toLong()
                val count = (8..20).random()
                val times = mutableListOf<Long>()
                for (c in 0 until count) {
                    // Each entry is millis plus 1000, 2000 or 3000 ms. For example, with count 8
                    // the analyzer receives eight timestamps within three seconds of the record
                    // time.
                    times.add((1..3).random() * 1000L + millis)
                }
                val heartRateAnalysis = HeartRateAnalyzer.analyze(heartRateInfo.bpm, UserProfile.getGender(), UserProfile.getAge(), times)
                heartRateInfo.stringBak1 = HeartRateAnalyzer.toSummary(heartRateAnalysis)
                heartRateInfo.stringBak2 = HeartRateAnalyzer.toRawString(heartRateAnalysis)

                infos.add(heartRateInfo)
            }
            // Moves the calendar back one day after each day's records.
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        }
        DebugLogger.getInstance().d(StringDecoder.decode("", ""), "心率 生成测试数据 = " + infos.size)
        // On failure the exception is printed and the broadcast below is still sent.
        try { database!!.heartRateInfoDao.insertOrReplaceInTx(infos) } catch (e: Exception) { e.printStackTrace() }
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(Intent(StringDecoder.decode("", "")))
    }

    /**
     * asc and includeDel are nullable, and only true selects ascending order or keeps deleted
     * rows, so null acts like false. The where calls are ANDed, and the between range includes
     * both start and end.
     */
    fun queryRecordsBetween(ctx: Context?, asc: Boolean? = false, start: Long, end: Long, includeDel: Boolean? = false): MutableList<HeartRateInfo>? {
        initDatabase(ctx)
        if (database == null) { return Collections.emptyList() }
        val queryBuilder = database!!.heartRateInfoDao.queryBuilder()
        if (asc == true) queryBuilder.orderAsc(Properties.RecordTime) else queryBuilder.orderDesc(Properties.RecordTime)
        if (includeDel != true) queryBuilder.where(Properties.IsDeleted.eq(false))
        return queryBuilder.where(Properties.RecordTime.between(start, end)).list()
    }

    /**
     * Matches on the exact Id rather than on time, returning at most one non-deleted record.
     */
    fun queryFirstRecord(ctx: Context?, id: Long): MutableList<HeartRateInfo>? {
        initDatabase(ctx)
        if (database == null) { return Collections.emptyList() }
        val queryBuilder = database!!.heartRateInfoDao.queryBuilder()
        queryBuilder.where(Properties.IsDeleted.eq(false))
        queryBuilder.where(Properties.Id.eq(id))
        return queryBuilder.limit(1).list()
    }

    /**
     * Same filter as queryRecordsBetween without deleted rows, with inclusive bounds via ge and
     * le. When database is null it returns null instead of an empty list.
     */
    fun queryRecordsInRange(ctx: Context?, asc: Boolean, start: Long, end: Long): MutableList<HeartRateInfo>? {
        initDatabase(ctx)
        val dao = database?.heartRateInfoDao
        if (asc) {
            return dao
                ?.queryBuilder()
                ?.orderAsc(Properties.RecordTime)
                ?.where(Properties.IsDeleted.eq(false), Properties.RecordTime.ge(start), Properties.RecordTime.le(end))
                ?.list()
        }
        return dao
            ?.queryBuilder()
            ?.orderDesc(Properties.RecordTime)
            ?.where(Properties.IsDeleted.eq(false), Properties.RecordTime.ge(start), Properties.RecordTime.le(end))
            ?.list()
    }

    /**
     * When includeDel is false, no IsDeleted condition is added, so soft-deleted rows with this id
     * are returned too.
     */
    fun queryRecords(ctx: Context?, id: Long, includeDel: Boolean): MutableList<HeartRateInfo>? {
        initDatabase(ctx)
        if (database == null) { return Collections.emptyList() }
        val queryBuilder = database!!.heartRateInfoDao.queryBuilder()
        // includeDel 为 true 时只查询未删除的记录
        if (includeDel) {
            queryBuilder.where(Properties.IsDeleted.eq(false))
        }
        queryBuilder.where(Properties.Id.eq(id))
        return queryBuilder.list()
    }

    /**
     * If opening throws, the error is reported and database stays null, so the next call tries
     * again. UserProfile.ensureLoaded runs before the helper is created.
     */
    fun initDatabase(ctx: Context?) {
        if (ctx == null) return
        if (database != null) return
        try {
            UserProfile.ensureLoaded(ctx)
            val devOpenHelper = DaoMaster.OpenHelper(ctx, StringDecoder.decode("", ""))
            database = DaoMaster(devOpenHelper.getWritableDatabase()).newSession()
        } catch (e: Throwable) {
            AppLogger.getInstance().reportException(ctx, e)
        }
    }

    /**
     * If no session could be opened, the insert is skipped without any error.
     */
    suspend fun insertRecord(ctx: Context?, info: HeartRateInfo, updateUnDel: Boolean = true) {
        initDatabase(ctx)
        withContext(Dispatchers.IO) {
            database?.insert(info)
        }
    }

    /**
     * Returns Unit when the update ran and null when there was no session, so callers can tell the
     * two apart.
     */
    suspend fun updateRecord(ctx: Context?, info: HeartRateInfo): Unit? {
        initDatabase(ctx)
        return withContext(Dispatchers.IO) {
            database?.update(info)
        }
    }
}
