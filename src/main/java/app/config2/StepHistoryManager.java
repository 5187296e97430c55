/*
 * Keeps a newest-first list of per-day step records in static fields, fills it from the pedometer
 * content provider on a background thread, and merges live totals for today into it. startLoad
 * reads the provider, publishes partial lists once reading passes the previous month and the
 * current year, then runs computeAndPublish over the whole list and marks the data ready.
 * recordSteps and updateRecordQuietly go through upsertRecord, which inserts or replaces one day
 * and then recomputes. computeAndPublish walks the list from oldest to newest to derive totals,
 * goal streaks and level milestones, stores them in AppSettings, IntervalTables and
 * IntervalOverrides statics, and hands widget work to a reused WidgetUpdateTask. The loading and
 * pendingLoad flags keep a second load from starting and tell readers how far the current load has
 * got.
 */
package app.config2;

import app.util.AppLogger;
import app.util.AppSettings;
import app.util.LogUtils;
import app.util.SessionFlags;
import app.util.StepMetrics;
import app.util.WeekStreakHelper;

import app.base.StringDecoder;

import app.broadcast.LocalBroadcaster;

import app.constants.Constants;

import app.signal.LevelIconSet;

import app.timeline2.DailyUsage;

import scheduling.intervals.IntervalOverrides;
import scheduling.intervals.IntervalTables;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

import steptracker.stepcounter.pedometer.provider.PedometerProvider;

public class StepHistoryManager {

    /**
     * Lazily created by getInstance; the rest of the shared state is static, so every instance
     * reads and writes the same list and flags.
     */
    private static StepHistoryManager instance;
    /**
     * True from the moment startLoad spawns its thread until that thread finishes; while set,
     * startLoad refuses to start again and recordSteps returns false.
     */
    private static boolean loading;
    /**
     * Set when a load starts and cleared once the loader has read past the start of the current
     * year, or at the end of the load, whichever comes first.
     */
    private static boolean pendingLoad;
    /**
     * Number of provider rows the last completed cursor pass dropped because they had no steps, no
     * threshold and were not today.
     */
    private static int skippedCount;
    /**
     * The list readers see, ordered newest day first; replaced wholesale rather than edited in
     * place when a day is inserted or swapped.
     */
    private static ArrayList<DailyUsage> cachedRecords;
    /**
     * Becomes true after the first full load; before that an empty cache makes upsertRecord build
     * a fresh list and trigger a load.
     */
    private static boolean dataReady;
    /**
     * The list handed out by getSnapshot; set after a full load and after an upsert into an
     * existing cache, but not when upsertRecord started from a fresh list.
     */
    private static ArrayList<DailyUsage> snapshot;

    /**
     * Reused holder for today's live totals from recordSteps; upsertRecord compares against it by
     * identity to update the cached element in place.
     */
    private DailyUsage currentRecord;
    /**
     * Created on first use and reconfigured on each recompute, so a post that has not run yet
     * sends whatever the latest configure or setRecords stored.
     */
    private WidgetUpdateTask updateTask;

    /**
     * Package-level reads and writes of the shared static state, used by the loader thread; none
     * of them take a lock.
     */
    static ArrayList getCachedRecords() {
        return cachedRecords;
    }

    static boolean isLoadPending() {
        return pendingLoad;
    }

    static void setSkippedCount(int count) {
        skippedCount = count;
    }

    static void setCachedRecords(ArrayList records) {
        cachedRecords = records;
    }

    static void setDataReady(boolean ready) {
        dataReady = ready;
    }

    static void setSnapshot(ArrayList list) {
        snapshot = list;
    }

    static void setLoading(boolean value) {
        loading = value;
    }

    static void setPendingLoad(boolean value) {
        pendingLoad = value;
    }

    /**
     * Forwards to persistAndNotify, where forceUpdate becomes saveLevel and configured becomes
     * notifyWidget, and firstBucket is passed as the longest streak.
     */
    static void notifyWidgets(Context context, List records, int peakBucket, int firstBucket, int totalSteps, int activeDays, double totalDistance, boolean forceUpdate, boolean configured) {
        persistAndNotify(context, records, peakBucket, firstBucket, totalSteps, activeDays, totalDistance, forceUpdate, configured);
    }

    /**
     * Falls back to the cache when no snapshot exists, creating an empty cache list if needed, so
     * the result is never null.
     */
    public static synchronized ArrayList<DailyUsage> getSnapshot() {
        if (snapshot != null) {
            return snapshot;
        }
        return ensureRecords();
    }

    /**
     * Unlike getSnapshot this can return null before anything has been loaded or inserted.
     */
    public static ArrayList<DailyUsage> peekRecords() {
        return cachedRecords;
    }

    /**
     * Not synchronized; creating the instance also clears the loading flag. The context is not
     * used.
     */
    public static StepHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new StepHistoryManager();
            loading = false;
        }
        return instance;
    }

    public static int getSkippedCount() {
        return skippedCount;
    }

    /**
     * Locks on the class, which is a different monitor from the instance lock held by upsertRecord
     * and computeAndPublish.
     */
    public static synchronized ArrayList<DailyUsage> ensureRecords() {
        if (cachedRecords == null) {
            cachedRecords = new ArrayList<>();
        }
        return cachedRecords;
    }

    public static boolean isDataReady() {
        return dataReady;
    }

    public static boolean isPendingLoad() {
        return pendingLoad;
    }

    public static boolean isLoading() {
        return loading;
    }

    /**
     * Credits the given day with each level newly reached by five running values, so each level
     * lands on the first day that reaches it. bucketIndices holds, per icon set, the highest level
     * credited so far, starting at -1. Example: if set 0 is at -1 and today's total computes to
     * level 2, the loop adds the pairs (0,0), (0,1) and (0,2) to the day's hourKeys and leaves the
     * index at 2.
     */
    private static void accumulateBuckets(Context context, int[] bucketIndices, int unitType, DailyUsage record, int totalSteps, int activeDays, float totalDistance) {
        LevelIconSet[] iconSets = LevelIconSet.getIconSets(context);
        // Index order must match the icon set order: running total steps, this day's count, this
        // day's whole streak number, running active days, and running distance, converted to miles
        // when the unit type is not 0.
        float[] values = {(float) totalSteps, (float) record.getTotalCount(), (float) ((int) record.ratio), (float) activeDays, unitType != 0 ? StepMetrics.kilometersToMiles(totalDistance) : totalDistance};
        for (int i = 0; i < iconSets.length; i++) {
            int level = iconSets[i].computeLevelFor(values[i]);
            // record every level newly reached by this day
            while (bucketIndices[i] < level) {
                // The first step from the -1 start moves to level 0 instead of skipping it.
                if (bucketIndices[i] < 0) {
                    bucketIndices[i] = 0;
                } else {
                    bucketIndices[i] = bucketIndices[i] + 1;
                }
                record.hourKeys.add(LevelIconSet.packPair(i, bucketIndices[i]));
            }
        }
    }

    /**
     * Writes derived levels to the config preferences and optionally sends a widget refresh
     * broadcast. records must hold at least one element because the last (oldest) one is read. The
     * editor is applied only when one of the helpers reports a change, so unchanged values cause
     * no write.
     */
    private static void persistAndNotify(Context context, List<DailyUsage> records, int peakBucket, int longestStreak, int totalSteps, int activeDays, double totalDistance, boolean saveLevel, boolean notifyWidget) {
        if (AppSettings.isNotRestricted()) {
            AppLogger.getInstance().debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + notifyWidget);
        }
        SharedPreferences sharedPreferences = AppSettings.getConfigPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long monthStart = AppSettings.initVersionInfo(context);
        // With newest-first order the last element is the oldest day, and the month start is
        // pulled back to it when it is earlier.
        long latestDay = records.get(records.size() - 1).day;
        if (latestDay < monthStart) {
            monthStart = latestDay;
        }
        boolean needCommit = false;
        // A single-record list is skipped unless a widget notify was asked for.
        if (notifyWidget || records.size() > 1) {
            needCommit = AppSettings.updateMaxStepFirstDate(records, monthStart, sharedPreferences, editor);
        }
        if (saveLevel) {
            LevelIconSet dailyStepSet = LevelIconSet.getIconSet(context, 1);
            if (dailyStepSet != null) {
                int stepLevel = dailyStepSet.computeLevel();
                // A stored current step level below the new peak is saved as -1.
                needCommit |= dailyStepSet.persistSettings(peakBucket, stepLevel < peakBucket ? -1 : stepLevel, editor);
            }
            LevelIconSet streakSet = LevelIconSet.getIconSet(context, 2);
            if (streakSet != null) {
                int streakLevel = streakSet.computeLevelFor(longestStreak);
                int currentLevel = streakSet.computeLevel();
                // Example: longest streak maps to level 3 and the stored current level is 2, so
                // the current level is saved as -1 while 3 is saved as the streak level.
                if (currentLevel < streakLevel) {
                    currentLevel = -1;
                }
                needCommit |= streakSet.persistSettings(streakLevel, currentLevel, editor);
            }
            LevelIconSet totalStepSet = LevelIconSet.getIconSet(context, 0);
            if (totalStepSet != null) {
                needCommit |= totalStepSet.persistSettings(totalStepSet.computeLevelFor(totalSteps), totalStepSet.computeLevel(), editor);
            }
            LevelIconSet activeDaySet = LevelIconSet.getIconSet(context, 3);
            if (activeDaySet != null) {
                needCommit |= activeDaySet.persistSettings(activeDaySet.computeLevelFor(activeDays), activeDaySet.computeLevel(), editor);
            }
            LevelIconSet distanceSet = LevelIconSet.getIconSet(context, 4);
            if (distanceSet != null) {
                // Uses the same kilometre-to-mile switch as accumulateBuckets so the distance
                // level is measured in the unit shown to the user.
                float threshold = (float) totalDistance;
                if (AppSettings.getUnitType2(context) != 0) {
                    threshold = StepMetrics.kilometersToMiles(threshold);
                }
                needCommit |= distanceSet.persistSettings(distanceSet.computeLevelFor(threshold), distanceSet.computeLevel(), editor);
            }
        }
        if (needCommit) {
            editor.apply();
        }
        if (notifyWidget) {
            // When the counter service is running, an explicit package broadcast is sent instead
            // of the in-process local broadcast, and the method returns.
            if (AppSettings.isCounterServiceRunning(context)) {
                context.sendBroadcast(new Intent(StringDecoder.decode("", "")).setPackage(StringDecoder.decode("", "")));
                return;
            }
            LocalBroadcaster.getInstance(context).send(new Intent(StringDecoder.decode("", "")));
        }
    }

    /**
     * Puts one day's totals into the list: an existing entry for that day is replaced or updated,
     * and a missing day is inserted at its sorted position. Structural changes are made on a copy
     * when the cache is in use, so a list already handed out keeps its size and order. Ends by
     * recomputing through computeAndPublish and storing the result as the cache.
     */
    private synchronized void upsertRecord(Context context, long dayKey, DailyUsage source, boolean recomputeAll, boolean isVisible, Handler handler) {
        boolean useFreshList;
        ArrayList<DailyUsage> out;
        // No usable cache yet: work on a new list, then start a full load at the end so the real
        // history replaces this one-day list.
        if (cachedRecords == null || (!dataReady && cachedRecords.isEmpty())) {
            useFreshList = true;
            out = new ArrayList<>();
        } else {
            useFreshList = false;
            out = cachedRecords;
        }

        int idx;
        // Today is usually the first element, so the binary search is skipped in that case;
        // otherwise a negative result gives the insertion point.
        if (out.size() == 0 || out.get(0).day != source.day) {
            // records are kept newest first
            idx = Collections.binarySearch(out, source, new Comparator<DailyUsage>() {
                @Override
                public int compare(DailyUsage first, DailyUsage second) {
                    return (int) (second.day - first.day);
                }
            });
        } else {
            idx = 0;
        }

        DailyUsage replacement = null;
        // Re-reads today and yesterday from the record store; a stored yesterday replaces the
        // cached one in a copy, and the stored today (possibly null) becomes the replacement for
        // the source day.
        if (recomputeAll) {
            DailyUsage todayRecord = StepRecordDao.getRecordByTime(context, DateUtil.todayKey());
            DailyUsage yesterdayRecord = StepRecordDao.getRecordByTime(context, DateUtil.yesterdayKey());
            if (yesterdayRecord != null && ensureRecords() != null && !ensureRecords().isEmpty()) {
                // Works on a copy so the live cache is not edited while the swap happens;
                // positions stay the same because one element is replaced with another.
                ArrayList<DailyUsage> copy = new ArrayList<>(ensureRecords());
                for (DailyUsage item : copy) {
                    if (item.day == yesterdayRecord.day) {
                        replacement = item;
                        break;
                    }
                }
                if (replacement != null) {
                    int pos = copy.indexOf(replacement);
                    copy.remove(replacement);
                    copy.add(pos, yesterdayRecord);
                    replacement = todayRecord;
                    out = copy;
                } else {
                    replacement = todayRecord;
                }
            } else {
                replacement = todayRecord;
            }
        }

        // Binary search encoding: a result of -3 means insert at position 2.
        if (idx < 0) {
            int pos = -idx - 1;
            if (replacement == null) {
                replacement = source.clone();
            }
            // Copies first so existing readers of the cached list never see the insert.
            if (!useFreshList) {
                out = new ArrayList<>(out);
            }
            out.add(pos, replacement);
        } else if (replacement != null) {
            if (!useFreshList) {
                out = new ArrayList<>(out);
            }
            out.set(idx, replacement);
        } else if (source == currentRecord) {
            replacement = out.get(idx);
        } else {
            replacement = source.clone();
            if (!useFreshList) {
                out = new ArrayList<>(out);
            }
            out.set(idx, replacement);
        }

        // Whichever element was chosen, the source totals are copied onto it so the list reflects
        // the latest counts, and the current hour is recorded.
        replacement.setTotalCount(source.getTotalCount());
        replacement.setTotalSeconds(source.getTotalSeconds());
        replacement.setTotalScoreA(source.getTotalScoreA());
        replacement.setAverageRate(source.getAverageRate());
        replacement.setTotalScoreB(source.getTotalScoreB());
        replacement.recordCurrentHour();
        // A full recalculation is requested when the source is not the day being keyed or the
        // caller is visible; recomputeAll is passed on as forceUpdate.
        computeAndPublish(context, out, dayKey, null, source.day != dayKey || isVisible, recomputeAll);
        cachedRecords = out;
        // A list built from scratch is not exposed as the snapshot; the full load started below
        // sets the snapshot when it completes.
        if (!useFreshList) {
            snapshot = out;
        }
        if (useFreshList) {
            if (AppSettings.isNotRestricted()) {
                AppLogger.getInstance().info(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            startLoad(context, handler);
        }
    }

    /**
     * Starts a background load unless one is running and returns whether it did. The thread
     * publishes partial lists through the cache, handler message 1000 and local broadcasts, then a
     * final computed list, and clears the flags last. Only the application context is captured by
     * the thread.
     */
    public boolean startLoad(final Context context, final Handler handler) {
        final Context appContext = context.getApplicationContext();
        boolean started = false;
        // The check and set of loading are not atomic; concurrent callers on different threads
        // could both pass.
        if (!loading) {
            started = true;
            loading = true;
            pendingLoad = true;
            // Everything below runs on the new thread; callers learn of progress only through the
            // handler and broadcasts.
            new Thread() {
                @Override
                public void run() {
                    if (AppSettings.isNotRestricted()) {
                        AppLogger.getInstance().debug(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                    ArrayList<DailyUsage> results = new ArrayList<>();
                    long today = DateUtil.todayKey();
                    AppSettings.initSteps(appContext);
                    // Works out two day keys: the first day of the previous month and the first
                    // day of the current year, used below to decide when to publish partial
                    // results.
                    Calendar monthCal = Calendar.getInstance();
                    monthCal.add(Calendar.MONTH, -1);
                    monthCal.set(Calendar.DAY_OF_MONTH, 1);
                    long prevMonthStart = DateUtil.keyFromCalendar(monthCal);
                    monthCal = Calendar.getInstance();
                    monthCal.set(Calendar.MONTH, 0);
                    monthCal.set(Calendar.DAY_OF_MONTH, 1);
                    long yearStart = DateUtil.keyFromCalendar(monthCal);
                    // Live totals for today taken from AppSettings after initSteps; they override
                    // whatever the provider row for today holds.
                    int totalSteps = AppSettings.todaySteps;
                    int totalSeconds = AppSettings.floorCount;
                    double totalScoreA = AppSettings.calories;
                    double totalScoreC = AppSettings.calorieAccumulator;
                    float totalScoreB = StepMetrics.getInstance(appContext).stepsToDistance(totalSteps);
                    Cursor cursor = null;
                    try {
                        // The rows are read in the cursor's order; the checks below on today, the
                        // previous month and the year assume the newest day comes first.
                        cursor = appContext.getContentResolver().query(PedometerProvider.CONTENT_URI, null, null, null, StringDecoder.decode("", ""));
                        if (cursor != null) {
                            results.ensureCapacity(cursor.getCount());
                            if (cursor.moveToFirst()) {
                                int colSteps = cursor.getColumnIndex(StringDecoder.decode("", ""));
                                int colDayTime = cursor.getColumnIndex(StringDecoder.decode("", ""));
                                int colHours = cursor.getColumnIndex(StringDecoder.decode("", ""));
                                boolean needPersist = true;
                                boolean hasToday = false;
                                int skipped = 0;
                                // One row per pass; a failing row is logged and reported but does
                                // not stop the loop, since the cursor advance sits outside the
                                // inner try.
                                while (true) {
                                    try {
                                        int stepCount = cursor.getInt(colSteps);
                                        long dayTime = cursor.getLong(colDayTime);
                                        String hoursJson = cursor.getString(colHours);
                                        JSONArray hourArray = null;
                                        // An empty hours column, or one equal to the decoded
                                        // sentinel, leaves the hour array null.
                                        if (hoursJson != null && !hoursJson.equals("") && !hoursJson.equals(StringDecoder.decode("", ""))) {
                                            hourArray = new JSONArray(hoursJson);
                                        }
                                        DailyUsage usage = new DailyUsage(appContext, stepCount, dayTime, hourArray);
                                        // Handles only the first row that is not in the future. If
                                        // it is today it takes the live totals; otherwise, when
                                        // steps have been taken today, a record built from the
                                        // current time with those totals is added ahead of it.
                                        if (dayTime <= today && !hasToday) {
                                            hasToday = true;
                                            if (dayTime == today) {
                                                usage.setTotalCount(totalSteps);
                                                usage.setTotalSeconds(totalSeconds);
                                                usage.setTotalScoreA(totalScoreA);
                                                usage.setAverageRate(totalScoreC);
                                                usage.setTotalScoreB(totalScoreB);
                                            } else if (totalSteps > 0) {
                                                DailyUsage todayHistory = new DailyUsage(appContext, System.currentTimeMillis());
                                                todayHistory.setTotalCount(totalSteps);
                                                todayHistory.setTotalSeconds(totalSeconds);
                                                todayHistory.setTotalScoreA(totalScoreA);
                                                todayHistory.setAverageRate(totalScoreC);
                                                todayHistory.setTotalScoreB(totalScoreB);
                                                results.add(todayHistory);
                                            }
                                        }
                                        // Rows with zero steps and a zero threshold are dropped
                                        // unless they are today, and counted in skipped.
                                        if (usage.getTotalCount() != 0 || usage.getThreshold() != 0.0F || usage.day == today) {
                                            results.add(usage);
                                        } else {
                                            skipped++;
                                        }
                                        // publish a partial list once the last month has been read
                                        if (usage.day < prevMonthStart && needPersist) {
                                            needPersist = false;
                                            setCachedRecords(new ArrayList<>(results));
                                            if (AppSettings.isNotRestricted()) {
                                                AppLogger.getInstance().debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + results.size());
                                            }
                                            if (handler != null) {
                                                handler.sendEmptyMessage(1000);
                                            }
                                            LocalBroadcaster.getInstance(appContext).send(new Intent(StringDecoder.decode("", "")));
                                        }
                                        // Fires once, on the first row older than the start of the
                                        // year, clearing pendingLoad so readers know this year's
                                        // rows are in.
                                        if (usage.day < yearStart && isLoadPending()) {
                                            setPendingLoad(false);
                                            if (AppSettings.isNotRestricted()) {
                                                AppLogger.getInstance().debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + results.size());
                                            }
                                            // In January the previous month starts before the year
                                            // does, so the partial list published for the month
                                            // already covers this point and is not replaced.
                                            if (yearStart < prevMonthStart) {
                                                setCachedRecords(new ArrayList<>(results));
                                            }
                                            LocalBroadcaster.getInstance(appContext).send(new Intent(StringDecoder.decode("", "")));
                                        }
                                    } catch (Exception e) {
                                        // Errors from a single row are logged and reported, and
                                        // reading moves on to the next row.
                                        if (appContext != null) {
                                            AppLogger.getInstance().error(appContext, StringDecoder.decode("", ""), StringDecoder.decode("", "") + e);
                                            LogUtils.reportCrash(e);
                                        }
                                    }
                                    // The skipped count is stored only when the cursor is read to
                                    // the end; a failure outside a row leaves the previous value.
                                    if (!cursor.moveToNext()) {
                                        setSkippedCount(skipped);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (appContext != null) {
                            AppLogger.getInstance().error(appContext, StringDecoder.decode("", ""), StringDecoder.decode("", "") + e);
                            LogUtils.reportCrash(e);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // With no usable rows at all, a single record holding today's live totals is
                    // used so later code always has one element.
                    int recordCount = results.size();
                    if (recordCount == 0) {
                        DailyUsage todayItem = new DailyUsage(appContext, System.currentTimeMillis());
                        todayItem.setTotalCount(totalSteps);
                        todayItem.setTotalSeconds(totalSeconds);
                        todayItem.setTotalScoreA(totalScoreA);
                        todayItem.setAverageRate(totalScoreC);
                        todayItem.setTotalScoreB(totalScoreB);
                        todayItem.recordCurrentHour();
                        results.add(todayItem);
                    }
                    // Runs a full recalculation on this thread; widget work is then posted through
                    // the handler, if any, because this is not the main thread.
                    computeAndPublish(appContext, results, today, handler, true, false);
                    if (AppSettings.isNotRestricted()) {
                        AppLogger.getInstance().debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + results.size());
                    }
                    // The final list becomes both cache and snapshot and the data is marked ready
                    // before handlers and listeners are told.
                    setCachedRecords(results);
                    setSnapshot(getCachedRecords());
                    setDataReady(true);
                    if (handler != null) {
                        handler.sendEmptyMessage(1000);
                    }
                    LocalBroadcaster.getInstance(appContext).send(new Intent(StringDecoder.decode("", "")));
                    LocalBroadcaster.getInstance(appContext).send(new Intent(StringDecoder.decode("", "")));
                    LocalBroadcaster.getInstance(appContext).send(new Intent(StringDecoder.decode("", "")));
                    // Cleared last so recordSteps keeps returning false until the complete list is
                    // in place.
                    setLoading(false);
                    setPendingLoad(false);
                }
            }.start();
        }
        return started;
    }

    /**
     * Uses the cached list as it stands, so it needs a load or upsert to have run first.
     */
    public void refreshDisplay(Context context) {
        computeAndPublish(context, cachedRecords, DateUtil.todayKey(), null, true, false);
    }

    /**
     * Walks the records from oldest to newest and derives streaks, totals and level milestones. A
     * full recalculation covers every day and publishes totals, per-level day counts and threshold
     * dates to shared statics. A partial one only renumbers goal streaks from the newest past day
     * forward and, when forceUpdate is set, refreshes widgets without saving levels. Holds the
     * instance lock for the whole run.
     */
    public synchronized void computeAndPublish(Context context, ArrayList<DailyUsage> records, long todayKey, Handler handler, boolean fullRecalc, boolean forceUpdate) {
        int totalSteps = 0;
        int totalSeconds = 0;
        int activeDays = 0;
        double totalDistance = 0.0;
        double totalScoreA = 0.0;
        int firstBucket = 0;
        int large = 0;
        DailyUsage prevRecord = null;
        int goal = AppSettings.getGoalSteps(context);
        Calendar calCache = null;

        int size = records.size();
        int i = 0;
        int bucket = size - 1;
        // If the day has changed since the last full calculation, a partial one is upgraded so
        // yesterday's figures are counted.
        if (!fullRecalc && todayKey != AppSettings.lastLoadTime && size > 1) {
            fullRecalc = true;
        }

        long[] yearMonthEnds = new long[IntervalTables.secondGroupIds.length];
        long[] yearStepsMap = null;
        long[] totalStepsMap = null;
        LevelIconSet steps = null;

        if (!fullRecalc) {
            // only the days from today up to the first past day need a streak update
            while (true) {
                if (i >= size) {
                    break;
                }
                DailyUsage data = records.get(i);
                // Stops at the newest past day: the walk starts just before it, continuing its
                // streak number, with it as the previous record.
                if (data.day < todayKey) {
                    bucket = i - 1;
                    firstBucket = (int) data.ratio;
                    prevRecord = data;
                    break;
                }
                i++;
            }
        } else {
            // Thresholds come from IntervalTables: spareA for single-day counts and spareB for the
            // running total; each slot receives the day it was first reached.
            yearStepsMap = new long[IntervalTables.spareA.length];
            totalStepsMap = new long[IntervalTables.spareB.length];
            steps = LevelIconSet.getIconSet(context, 1);
            if (steps != null) {
                int currNumber = steps.getLabels(context).length;
                // The per-level histogram is sized to the number of daily step level labels when
                // that icon set exists.
                if (yearMonthEnds.length != currNumber) {
                    yearMonthEnds = new long[currNumber];
                }
            }
        }

        // Highest level credited per icon set, starting at -1 so level 0 is credited on the first
        // day that reaches it.
        int[] idxs = new int[5];
        for (int index = 0; index < 5; index++) {
            idxs[index] = -1;
        }
        int unitType = AppSettings.getUnitType2(context);
        int yearStepsIndex = 0;
        int monthStepsIndex = 0;

        // Counting down the newest-first list visits days oldest first, which the running totals
        // and streaks depend on.
        for (int dayIndex = bucket; dayIndex >= 0; dayIndex--) {
            DailyUsage data = records.get(dayIndex);
            // Today is left out of the totals; days after today are included, but only days before
            // today feed the histogram and thresholds below.
            if (data.day != todayKey && fullRecalc) {
                int cnt = data.getTotalCount();
                totalSteps += cnt;
                totalDistance += data.getTotalScoreB();
                totalScoreA += data.getTotalScoreA();
                totalSeconds += data.getTotalSeconds();
                if (cnt > 0) {
                    activeDays++;
                }
                if (data.day < todayKey) {
                    if (steps != null) {
                        int number = steps.computeLevelFor(cnt);
                        // Counts past days by their own daily step level; out-of-range levels,
                        // including -1, are not counted.
                        if (number >= 0 && number < yearMonthEnds.length) {
                            yearMonthEnds[number] = yearMonthEnds[number] + 1;
                        }
                    }
                    // Records the first day on which the running total reaches each next threshold
                    // in order; one day can fill several slots.
                    while (monthStepsIndex < totalStepsMap.length && totalSteps >= IntervalTables.spareB[monthStepsIndex] && totalStepsMap[monthStepsIndex] == 0) {
                        totalStepsMap[monthStepsIndex] = data.day;
                        monthStepsIndex++;
                    }
                    // Records the first day whose own count reaches each next threshold, in table
                    // order.
                    while (yearStepsIndex < yearStepsMap.length && cnt >= IntervalTables.spareA[yearStepsIndex] && yearStepsMap[yearStepsIndex] == 0) {
                        yearStepsMap[yearStepsIndex] = data.day;
                        yearStepsIndex++;
                    }
                }
            }
            if (prevRecord != null) {
                if (calCache == null) {
                    calCache = Calendar.getInstance();
                }
                // A gap of more than one day between consecutive records ends the streak.
                if (DateUtil.daysBetweenWithCalendar(calCache, prevRecord.day, data.day) != 1) {
                    prevRecord = null;
                    firstBucket = 0;
                }
            }
            // Example with a goal of 6000: a 7000 day followed by an 8000 day gives ratios 1 then
            // 2, and the first day's ratio becomes 1.5 to mark that the streak carries on into the
            // next day.
            if (data.getTotalCount() >= goal) {
                firstBucket++;
                data.ratio = (float) firstBucket;
                // the previous day continues into this streak
                if (prevRecord != null && prevRecord.ratio != 0.0F) {
                    prevRecord.ratio = (float) ((int) prevRecord.ratio) + 0.5F;
                }
                // Tracks the longest streak, not counting today.
                if (data.day != todayKey && large < firstBucket) {
                    large = firstBucket;
                }
            } else {
                firstBucket = 0;
            }
            // Level milestones are credited only to past days and only in a full pass, using the
            // running totals up to and including this day.
            if (data.day < todayKey && fullRecalc) {
                accumulateBuckets(context, idxs, unitType, data, totalSteps, activeDays, (float) totalDistance);
            }
            prevRecord = data;
        }

        if (fullRecalc) {
            int maxd = -1;
            // Turns the counts into days at or above each level: counts [3,0,2] become [5,2,2].
            // Each level adds its own untouched count to every lower one. maxd ends as the highest
            // level any day reached, or -1.
            for (int level = 0; level < yearMonthEnds.length; level++) {
                if (yearMonthEnds[level] != 0) {
                    for (int lower = 0; lower < level; lower++) {
                        yearMonthEnds[lower] = yearMonthEnds[lower] + yearMonthEnds[level];
                    }
                    if (maxd < level) {
                        maxd = level;
                    }
                }
            }
            i = maxd;
            if (updateTask == null) {
                updateTask = new WidgetUpdateTask();
            }
            // maxd goes in as the peak level and the longest streak as firstBucket; forceUpdate
            // true and configured true make the task save levels and notify widgets.
            updateTask.configure(context, records, i, large, totalSteps, activeDays, totalDistance, true);
            // Runs at once on the main thread; elsewhere any pending copy is removed and the task
            // reposted, and with no handler it is not run.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                updateTask.run();
            } else if (handler != null) {
                handler.removeCallbacks(updateTask);
                handler.post(updateTask);
            }
            // Publishes the full-pass results to shared statics, including this day key as the
            // last load time that the rollover check above compares against.
            IntervalTables.timestampsA = yearMonthEnds;
            AppSettings.lastDayIndex = totalSteps;
            AppSettings.caloriesCache = totalScoreA;
            AppSettings.distanceKm = totalDistance;
            AppSettings.goalIndex = totalSeconds;
            AppSettings.lastLoadTime = todayKey;
            AppSettings.currentStepCount = activeDays;
            if (activeDays >= 7) {
                AppSettings.markReached7Days(context);
            }
            IntervalTables.timestampsC = totalStepsMap;
            IntervalTables.timestampsD = yearStepsMap;
            AppSettings.startNotificationService(context);
            // Sets the carried streak from the newest past day: its whole streak number when it is
            // yesterday, else 0. Records dated today or later leave it 0.
            int recordIndex = 0;
            while (true) {
                if (recordIndex >= records.size()) {
                    break;
                }
                DailyUsage record = records.get(recordIndex);
                if (record.day >= todayKey) {
                    AppSettings.pageIndex = 0;
                    recordIndex++;
                } else {
                    if (calCache == null) {
                        calCache = Calendar.getInstance();
                    }
                    if (DateUtil.daysBetweenWithCalendar(calCache, record.day, todayKey) == 1) {
                        AppSettings.pageIndex = (int) record.ratio;
                    } else {
                        AppSettings.pageIndex = 0;
                    }
                    AppSettings.lastAdsTime = record.day;
                    break;
                }
            }
            SessionFlags.resetPending(context);
            // For each of four values, an enabled override replaces the computed value; otherwise
            // the computed value is copied into IntervalOverrides.
            if (Constants.overridesEnabled && IntervalOverrides.overrideTotalSteps) {
                AppSettings.lastDayIndex = IntervalOverrides.totalSteps;
            } else {
                IntervalOverrides.totalSteps = AppSettings.lastDayIndex;
            }
            if (Constants.overridesEnabled && IntervalOverrides.overrideStreak) {
                AppSettings.pageIndex = IntervalOverrides.streakDays;
            } else {
                IntervalOverrides.streakDays = AppSettings.pageIndex;
            }
            if (Constants.overridesEnabled && IntervalOverrides.overrideActiveDays) {
                AppSettings.currentStepCount = IntervalOverrides.activeDays;
            } else {
                IntervalOverrides.activeDays = AppSettings.currentStepCount;
            }
            if (Constants.overridesEnabled && IntervalOverrides.overrideDistance) {
                AppSettings.distanceKm = IntervalOverrides.distance;
            } else {
                IntervalOverrides.distance = AppSettings.distanceKm;
            }
            WeekStreakHelper.onNewHistory(context, records);
        } else if (forceUpdate) {
            if (updateTask == null) {
                updateTask = new WidgetUpdateTask();
            }
            updateTask.setRecords(context, records);
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                updateTask.run();
            } else if (handler != null) {
                handler.removeCallbacks(updateTask);
                handler.post(updateTask);
            }
        }
    }

    /**
     * Always performs a full recalculation and inserts the day even while a load is running; no
     * handler is passed, so off the main thread widget work is skipped.
     */
    public synchronized void updateRecordQuietly(Context context, long dayKey, DailyUsage source) {
        upsertRecord(context, dayKey, source, false, true, null);
    }

    /**
     * Feeds today's live totals into the list through the reused holder and returns whether it
     * did. Distance is derived from the step count.
     */
    public synchronized boolean recordSteps(Context context, int totalSteps, int totalSeconds, double averageRate, double totalScoreA, boolean needRecompute, Handler handler) {
        if (AppSettings.isNotRestricted()) {
            AppLogger.getInstance().info(StringDecoder.decode("", ""), StringDecoder.decode("", "") + loading);
        }
        // Updates are dropped while a load runs; the finished load takes its totals for today from
        // AppSettings.
        if (loading) {
            return false;
        }
        long todayKey = DateUtil.todayKey();
        float distanceKm = StepMetrics.getInstance(context).stepsToDistance(totalSteps);
        // A new holder is made when the day changes, so upsertRecord sees a different object and
        // clones it into the list.
        if (currentRecord == null || currentRecord.day != todayKey) {
            currentRecord = new DailyUsage(context, -1L, todayKey, null);
        }
        // Hour data is cleared before each update and upsertRecord records the current hour again.
        currentRecord.clearHours();
        currentRecord.setTotalCount(totalSteps);
        currentRecord.setTotalSeconds(totalSeconds);
        currentRecord.setTotalScoreA(totalScoreA);
        currentRecord.setAverageRate(averageRate);
        currentRecord.setTotalScoreB(distanceKm);
        upsertRecord(context, todayKey, currentRecord, needRecompute, false, handler);
        return true;
    }

    /**
     * Reusable runnable that hands the last configured values to persistAndNotify; its fields are
     * overwritten by each configure or setRecords call.
     */
    static class WidgetUpdateTask
            implements Runnable {

        WeakReference<Context> contextRef;
        List<DailyUsage> records;
        int peakBucket;
        int firstBucket;
        int totalSteps;
        int activeDays;
        double totalDistance;
        boolean forceUpdate;
        boolean configured;

        /**
         * Clears both flags, so a later run refreshes the max-step date only, when there is more
         * than one record.
         */
        void setRecords(Context context, List<DailyUsage> list) {
            if (contextRef == null || contextRef.get() != context.getApplicationContext()) {
                contextRef = new WeakReference<>(context.getApplicationContext());
            }
            records = list;
            forceUpdate = false;
            configured = false;
        }

        /**
         * Sets configured, which makes the run notify widgets.
         */
        void configure(Context context, List<DailyUsage> list, int peakBucket, int firstBucket, int totalSteps, int activeDays, double totalDistance, boolean forceUpdate) {
            if (contextRef == null || contextRef.get() != context.getApplicationContext()) {
                contextRef = new WeakReference<>(context.getApplicationContext());
            }

            records = list;
            this.peakBucket = peakBucket;
            this.firstBucket = firstBucket;
            this.totalSteps = totalSteps;
            this.activeDays = activeDays;
            this.totalDistance = totalDistance;
            this.forceUpdate = forceUpdate;
            configured = true;
        }

        @Override
        public void run() {
            // Does nothing once the application context has been collected; any failure inside is
            // printed and swallowed so the posting thread is not affected.
            if (contextRef == null || contextRef.get() == null) {
                return;
            }
            try {
                StepHistoryManager.notifyWidgets(contextRef.get(), records, peakBucket, firstBucket, totalSteps, activeDays, totalDistance, forceUpdate, configured);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    // ---- Names the notification service, splash and debug screens use ----
    public boolean update(Context context, int totalSteps, int totalSeconds, double averageRate, double totalScoreA, boolean needRecompute, Handler handler) {
        return recordSteps(context, totalSteps, totalSeconds, averageRate, totalScoreA, needRecompute, handler);
    }

    public boolean init(Context context, Handler handler) {
        return startLoad(context, handler);
    }

    /**
     * Returns 1 when a load was started and 0 when one was already running.
     */
    public int initStepList(Context context, Handler handler) {
        return startLoad(context, handler) ? 1 : 0;
    }

    public boolean refreshStepList(Context context, Handler handler) {
        return startLoad(context, handler);
    }

    /**
     * Same as getSnapshot's fallback: returns the cache, creating an empty one if needed, and
     * ignores the snapshot.
     */
    public static ArrayList<DailyUsage> getRecords() {
        return ensureRecords();
    }

    public boolean load(Context context, Handler handler) {
        return startLoad(context, handler);
    }
}
