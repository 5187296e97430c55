package app.workout;

import app.data.DayListRepository;
import app.data.DownloadStore;
import platform.DeviceType;
import app.frame.FrameSource;
import config.AppConfig;
import app.base.StringDecoder;
import app.download.FrameCacheManager;
import app.download.WorkoutLoadTask;
import app.support.ActionFrameUtils;
import app.support.DownloadConfig;
import app.support.ReportLogger;
import app.calendar.CalendarDayItem;
import app.action.CalendarHelper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.storage.FirebaseStorage;
import com.cylalor.workouthelper.vo.DayVo;
import com.cylalor.workouthelper.vo.WorkoutVo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldadex.workout.data.model.RecentWorkout;
import com.zaldadex.workout.data.model.Workout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Central manager for workout operations.
 * <p>
 * Handles initialization and coordination of workout loading.
 */
public class WorkoutManager {

    private static WorkoutManager instance;
    private static DownloadConfig config;
    private static Context appContext;
    private String sessionId;

    /**
     * Callback interface without methods.
     */
    public interface NoOpCallback {
    }

    /**
     * Callback interface for progress updates.
     */
    public interface ProgressCallback {
        void onSuccess();

        void onError(String error);

        void onProgress(int progress);
    }

    /**
     * Callback interface for result values.
     */
    public interface ResultCallback {
        void onResult(String code, String jsonData);
    }

    private WorkoutManager() {
    }

    /**
     * Gets the singleton instance.
     *
     * @return WorkoutManager instance
     */
    public static WorkoutManager getInstance() {
        if (instance == null) {
            instance = new WorkoutManager();
        }
        checkInitialized();
        return instance;
    }

    /**
     * Checks if workout data for a day is cached.
     *
     * @param day  Day timestamp
     * @return true if cached data exists
     */
    private boolean hasCachedDay(long day) {
        return DayListRepository.hasCached(day);
    }

    /**
     * Checks if workout data for a day is stored.
     *
     * @param context Context
     * @param day     Day timestamp
     * @return true if data is stored
     */
    private boolean hasStoredDay(Context context, long day) {
        return DownloadStore.hasStored(context, day);
    }

    /**
     * Initializes the workout manager with configuration.
     * Must be called from Application context and main thread.
     *
     * @param context Application context
     * @param config  Download configuration
     */
    public static void initialize(Context context, DownloadConfig config) {
        if (!(context instanceof Application)) {
            throw new RuntimeException(StringDecoder.decode("", ""));
        }

        if (!ActionFrameUtils.isMainThread()) {
            throw new RuntimeException(StringDecoder.decode("", ""));
        }

        DeviceType.setType(0);
        WorkoutManager.config = config;
        appContext = context;
        try {
            FirebaseStorage.getInstance(AppConfig.getStorageBucket());
        } catch (Exception e) {
            e.printStackTrace();
            ReportLogger.reportMessage(e.getMessage());
        }
        if (WorkoutManager.config == null) {
            throw new RuntimeException(StringDecoder.decode("", ""));
        }
        CalendarHelper.ActionCacheStore.save(context, config.getName());
        DayListRepository.setCountryCode(WorkoutManager.config.getLabels());
        DownloadStore.prepare(context);
        DownloadStore.sync(context);
    }

    /**
     * Checks that configuration has been set.
     */
    private static void checkInitialized() {
        if (config == null) {
            throw new RuntimeException(StringDecoder.decode("", ""));
        }
    }

    /**
     * Loads the frame data for a specific day.
     *
     * @param context Android context
     * @param day     Target day timestamp
     * @return frame data of the day
     */
    public FrameSource loadRecord(Context context, long day) {
        return FrameCacheManager.getInstance().getFrames(context, day, -1, false, false);
    }

    /**
     * Gets calendar data.
     *
     * @param context Android context
     * @return Calendar day items
     */
    public Map<Integer, List<CalendarDayItem>> getCalendar(Context context) {
        return CalendarHelper.ActionCacheStore.getDayItems(context, config.getLocalPath());
    }

    /**
     * Gets the configured folder value.
     *
     * @return Folder value of the configuration
     */
    public String getCountryCode() {
        return config.getFolder();
    }

    /**
     * Gets the day list.
     *
     * @param context Android context
     * @param day     Day timestamp
     * @return List of days
     */
    public ArrayList<DayVo> getDayList(Context context, long day) {
        return DayListRepository.loadDays(context, day, false);
    }

    /**
     * Gets the current session ID.
     *
     * @return Session ID
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Gets the configured remote URL.
     *
     * @return Remote URL of the configuration
     */
    public String getLanguage() {
        return config.getRemoteUrl();
    }

    /**
     * Gets the callback.
     *
     * @return callback
     */
    public ResultCallback getCallback() {
        return config.getListener();
    }

    /**
     * Checks if workout data exists for the given day.
     *
     * @param context Android context
     * @param day     Day timestamp
     * @return true if data is cached or stored
     */
    public boolean hasDayData(Context context, long day) {
        if (hasCachedDay(day)) {
            return true;
        }
        if (hasStoredDay(context, day)) {
            return true;
        }
        return false;
    }

    /**
     * Gets the configured show-progress flag.
     *
     * @return show-progress flag of the configuration
     */
    public boolean isPremium() {
        return config.isShowProgress();
    }

    /**
     * Loads the workout for a specific day.
     *
     * @param context Android context
     * @param day     Day timestamp
     * @param sort    Sort value passed to the load task
     * @return loaded WorkoutVo
     */
    public WorkoutVo loadWorkout(Context context, long day, int sort) {
        ReportLogger.reportDone(day);
        WorkoutLoadTask task = new WorkoutLoadTask(
                context.getApplicationContext(),
                new WorkoutLoadTask.LoadParams(
                        day,
                        config.isForceReload(),
                        sort,
                        true,
                        config.getLocalPath(),
                        null,
                        1
                ),
                null
        );
        return task.loadWorkout();
    }

    /**
     * Loads the workout for a specific day with the configured verify value.
     *
     * @param context  Android context
     * @param day      Day timestamp
     * @param dayIndex Day index
     * @return loaded WorkoutVo
     */
    public WorkoutVo loadWorkoutWithOptions(
            Context context,
            long day,
            int dayIndex) {
        ReportLogger.reportDone(day);
        WorkoutLoadTask task = new WorkoutLoadTask(
                context.getApplicationContext(),
                new WorkoutLoadTask.LoadParams(
                        day,
                        config.isForceReload(),
                        dayIndex,
                        true,
                        config.getLocalPath(),
                        null,
                        config.isVerify()
                ),
                null
        );
        return task.loadWorkout();
    }

    public WorkoutManager setSoundEnabled(boolean soundEnabled) {
        config.setForceReload(soundEnabled);
        return this;
    }

    private static SharedPreferences historyPrefs() {
        checkInitialized();
        return appContext.getSharedPreferences("daily_workout_history", Context.MODE_PRIVATE);
    }

    private static <T> List<T> readList(String key, TypeToken<List<T>> type) {
        List<T> list = new Gson().fromJson(historyPrefs().getString(key, "[]"), type.getType());
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * Adds finished workouts to the history and keeps the recent list: one entry a workout id,
     * with the latest end time, newest first.
     */
    public static synchronized void saveWorkouts(List<Workout> workouts) {
        List<Workout> history = readList("history", new TypeToken<List<Workout>>() {});
        List<RecentWorkout> recent = getRecentWorkouts();
        for (Workout workout : workouts) {
            history.add(workout);
            RecentWorkout entry = null;
            for (RecentWorkout r : recent) {
                if (r.getWorkoutId() == workout.getWorkoutId()) {
                    entry = r;
                }
            }
            if (entry == null) {
                recent.add(new RecentWorkout(workout.getWorkoutId(), workout.getEndTime()));
            } else if (entry.getLastTime() < workout.getEndTime()) {
                entry.setLastTime(workout.getEndTime());
            }
        }
        Collections.sort(recent, (a, b) -> Long.compare(b.getLastTime(), a.getLastTime()));
        Gson gson = new Gson();
        historyPrefs().edit()
                .putString("history", gson.toJson(history))
                .putString("recent", gson.toJson(recent))
                .apply();
    }

    /** The workouts done lately, newest first. */
    public static synchronized List<RecentWorkout> getRecentWorkouts() {
        return readList("recent", new TypeToken<List<RecentWorkout>>() {});
    }

    /** Every finished workout saved, newest first. */
    public static synchronized List<Workout> getWorkouts() {
        List<Workout> history = readList("history", new TypeToken<List<Workout>>() {});
        Collections.reverse(history);
        return history;
    }

    /** The workout saved last, null before any. */
    public static synchronized Workout getCurrentWorkout() {
        List<Workout> history = readList("history", new TypeToken<List<Workout>>() {});
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

}
