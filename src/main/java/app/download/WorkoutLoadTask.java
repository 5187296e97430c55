/*
 * Loads a workout's action list, per-action info and frame data on a dedicated HandlerThread, then
 * reports completion by id. start() starts the thread, binds a Handler to its looper and sends
 * message 0, whose handler calls loadWorkout(). loadWorkout() picks one of three sources: an
 * explicit action list from the params, a day list known to DayListRepository, or data saved
 * earlier by DownloadStore. Every outcome, success or failure, is posted to DownloadStore's
 * handler, which runs finish(): it quits the thread, notifies the listener and calls the
 * onFinish() hook.
 */
package app.download;

import app.action.ActionCache;
import app.action.ActionCacheReader;
import app.action.CalendarHelper;
import app.base.StringDecoder;
import app.data.DayListRepository;
import app.data.DownloadStore;
import app.support.ActionFrameUtils;
import app.support.CacheFiles;
import ads.policy.NetworkChecker;
import app.support.ReportLogger;
import app.workout.WorkoutManager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.DayVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkoutLoadTask extends BaseTask {

    /**
     * Created unstarted in the constructor and set to null by finish(); once it is null, start()
     * and createHandler() skip it.
     */
    private HandlerThread thread;
    /**
     * Bound to the task thread's looper, so message 0 runs loadWorkout() on that thread rather
     * than on the caller's.
     */
    private Handler handler;
    /**
     * May be null; finish() checks it before notifying.
     */
    private OnFinishListener listener;

    public WorkoutLoadTask(Context c, LoadParams p, OnFinishListener l) {
        super(c, p);
        this.listener = l;
        // The thread name ends with the task id, e.g. id 42 gives a name ending in "42".
        thread = new HandlerThread(StringDecoder.decode("", "") + p.getId());
    }

    /**
     * Only dereferences the task, so a null task throws NullPointerException; it always returns
     * null and the callers discard the result.
     */
    static WorkoutManager.NoOpCallback ensureAlive(WorkoutLoadTask task) {
        task.getClass();
        return null;
    }

    /**
     * Static bridge that forwards to the private finishWithWorkout(), so completion is posted the
     * same way as from the handler.
     */
    static void deliverWorkout(WorkoutLoadTask task, WorkoutVo workout) {
        task.finishWithWorkout(workout);
    }

    /**
     * 同步文件中的单位
     */
    private void syncUnit(ActionCache actionCache, ActionListVo actionListVo) {
        // Both arguments can be changed: afterwards the action info and the vo hold the same unit,
        // e.g. vo.unit null with cached unit "s" leaves both "s", while vo.unit "m" overwrites the
        // cached unit with "m".
        if (actionCache == null || actionListVo == null) {
            return;
        }

        // 以vo中的单位为准
        if (actionListVo.unit != null) {
            actionCache.unit = actionListVo.unit;
        } else {
            // 使用单位文件的数据
            actionListVo.unit = actionCache.unit;
        }

        // Checked after the two branches, so a unit taken from either side can disable the action
        // info; TextUtils.equals tolerates a null unit.
        if (TextUtils.equals(actionCache.unit,
                StringDecoder.decode("", ""))) {
            actionCache.enabled = false;
        }
    }

    private void createHandler() {
        if (thread == null) {
            return;
        }
        // getLooper() waits until the started thread has prepared its looper and returns null for
        // a thread that is not alive, which is why start() starts the thread before calling this.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 0 is the only one handled; sent once by start().
                    case 0: {
                        WorkoutVo workout = loadWorkout();
                        // A null result means the loader already called reportError(), which
                        // posted finish(), so finishWithWorkout() is skipped to avoid finishing
                        // twice.
                        if (workout != null) {
                            finishWithWorkout(workout);
                        }
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void start() {
        // Order matters: the thread must be running before createHandler() asks for its looper.
        if (thread != null) {
            thread.start();
            createHandler();
        }
        // If finish() cleared the thread before any start(), no handler was ever created and
        // nothing is loaded.
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Reached through DownloadStore's handler after every load. Nulling the thread makes a
     * repeated call skip quit(), but the listener and onFinish() still run on each call.
     */
    public void finish() {
        if (thread != null) {
            thread.quit();
            thread = null;
        }
        if (listener != null) {
            listener.onFinish(getParams().getId());
        }
        onFinish();
    }

    @Override
    public LoadParams getParams() {
        return (LoadParams) super.getParams();
    }

    /**
     * Empty hook called last in finish(), after the listener; subclasses may override it.
     */
    public void onFinish() {
    }

    /**
     * Sources are tried in a fixed order: a non-null action list wins even when a day list exists,
     * and downloaded data is used only when there is no day list, e.g. actions null and
     * hasDayList(id) true leads to loadWorkoutForDay(). Each failure path calls reportError() and
     * returns null.
     */
    public WorkoutVo loadWorkout() {
        if (getParams().getActions() != null) {
            return buildWorkout(getParams().getActions(), false);
        }
        if (DayListRepository.hasDayList(getParams().getId())) {
            return loadWorkoutForDay();
        } else {
            return loadNextWorkout();
        }
    }

    /**
     * 读取指定天的动作列表
     */
    private WorkoutVo loadWorkoutForDay() {
        // The repeat flag comes from the params and is true only when repeatCount is above zero.
        List<DayVo> data = DayListRepository.getDayList(context, getParams().getId(), getParams().isRepeat());
        // Valid indices run from 0 to size-1: with three days, dayIndex 3 or -1 both fail here, as
        // does a null list.
        if (data == null || data.size() <= getParams().getDayIndex() || getParams().getDayIndex() < 0) {
            String msg = StringDecoder.decode("", "") + getParams().getId() +
                    StringDecoder.decode("", "");

            // Day index -1 is reported here because no downloaded day applies; loadCachedWorkout
            // reports its downloaded dayIndex instead.
            ReportLogger.reportDetail(getParams().getId(), -1, msg);
            reportError(msg);
            return null;
        }

        DayVo dayVo = data.get(getParams().getDayIndex());
        // A list entry can itself be null, which is reported separately from an index out of
        // range.
        if (dayVo == null) {
            String msg = StringDecoder.decode("", "") + getParams().getId() +
                    StringDecoder.decode("", "") + getParams().getDayIndex() + StringDecoder.decode("", "");
            ReportLogger.reportDetail(getParams().getId(), -1, msg);
            reportError(msg);
            return null;
        }

        // shouldLog is true, so detail and summary reports are written for day-based loads, unlike
        // the explicit action list path.
        return buildWorkout(dayVo.dayList, true);
    }

    /**
     * 生成运动数据
     *
     * @param shouldLog        是否需要记录日志
     */
    private WorkoutVo buildWorkout(List<ActionListVo> actionListVoList, boolean shouldLog) {
        // The action info map is looked up by the name held in the params.
        Map<Integer, ActionCache> infoMap =
                CalendarHelper.ActionCacheStore.loadActions(context, getParams().getName());
        if (infoMap == null) {
            String msg = StringDecoder.decode("", "") + getParams().getId() +
                    StringDecoder.decode("", "");
            // Only the ReportLogger call depends on shouldLog; reportError() runs either way, so
            // this path still posts finish().
            if (shouldLog) {
                ReportLogger.reportDetail(getParams().getId(), -1, msg);
            }
            reportError(msg);
            return null;
        }
        Map<Integer, ActionCache> actionInfoMap = new HashMap<>();
        // Null vos and ids without a non-null entry in infoMap are skipped, yet the whole
        // actionListVoList still goes into the WorkoutVo, e.g. ids 1, 2, 3 with infoMap holding 1
        // and 3 gives an actionInfoMap of {1, 3}.
        for (ActionListVo vo : actionListVoList) {
            if (vo == null) {
                continue;
            }
            int actionId = vo.actionId;
            if (infoMap.containsKey(actionId)) {
                ActionCache actionInfo = infoMap.get(actionId);
                if (actionInfo == null) {
                    continue;
                }
                // syncUnit works on what copy() returns, and that object, not the infoMap entry,
                // is what gets stored.
                actionInfo = actionInfo.copy();
                syncUnit(actionInfo, vo);
                actionInfoMap.put(actionId, actionInfo);
            }
        }

        // Frames are built from the synced info using the country code and language from the
        // WorkoutManager singleton; the last argument is the negation of the timed flag.
        Map<Integer, ActionFrames> actionFramesMap = ActionFrameUtils.buildActionFrames(
                context,
                getParams().isFromCache(),
                WorkoutManager.getInstance().getCountryCode(),
                WorkoutManager.getInstance().getLanguage(),
                actionInfoMap,
                !getParams().isTimed());
        // A null or empty frame map counts as failure.
        if (actionFramesMap == null || actionFramesMap.size() <= 0) {
            String msg = StringDecoder.decode("", "");
            if (shouldLog) {
                ReportLogger.reportDetail(getParams().getId(), -1, msg);
            }
            reportError(msg);
            return null;
        }
        // The summary report is written only on success and only when shouldLog is set.
        if (shouldLog) {
            ReportLogger.reportSummary(getParams().getId(), -1);
        }
        return new WorkoutVo(getParams().getId(), actionListVoList, actionFramesMap,
                actionInfoMap);
    }

    /**
     * 读取缓存中的动作数据
     */
    private WorkoutVo loadCachedWorkout(int dayIndex) {
        // Two indices are in play: the dayIndex argument, read from DownloadStore's downloaded
        // map, chooses what is loaded, which directories are read and what is reported, while
        // getParams().getDayIndex() picks the entry in the loaded list.
        if (getParams().getDayIndex() < 0) {
            String msg = StringDecoder.decode("", "") + getParams().getId() +
                    StringDecoder.decode("", "");
            ReportLogger.reportDetail(getParams().getId(), dayIndex, msg);
            reportError(msg);
            return null;
        }
        List<DayVo> infoList = DownloadStore.loadDayList(context, getParams().getId(), dayIndex,
                getParams().isRepeat());
        // Negative indices were rejected above, so this catches the upper bound only, e.g. a
        // loaded list of 2 days with params dayIndex 2 fails here.
        if (infoList.size() <= getParams().getDayIndex()) {
            String msg = StringDecoder.decode("", "") + getParams().getId() +
                    StringDecoder.decode("", "");
            ReportLogger.reportDetail(getParams().getId(), dayIndex, msg);
            reportError(msg);
            return null;
        }
        DayVo dayInfo = infoList.get(getParams().getDayIndex());
        // A missing day or a day with no actions fails.
        if (dayInfo == null || dayInfo.dayList.size() <= 0) {
            String msg = StringDecoder.decode("", "") + getParams().getId() +
                    StringDecoder.decode("", "");
            ReportLogger.reportDetail(getParams().getId(), dayIndex, msg);
            reportError(msg);
            return null;
        }

        // The item directory for this id and day plus a fixed suffix gives the folder that holds
        // the action info files.
        String actionInfoPath =
                CacheFiles.getItemDir(context, getParams().getId(), dayIndex) +
                        StringDecoder.decode("", "");

        String verName = CalendarHelper.ActionCacheStore.getFileName(context);

        File verFile = new File(actionInfoPath + File.separator + verName);
        // The versioned file name is used only when that file exists and is non-empty; otherwise a
        // fixed default name is read from the same folder.
        if (!verFile.exists() || verFile.length() == 0) {
            verName = StringDecoder.decode("", "");
        }

        Map<Integer, ActionCache> actionCacheMap =
                ActionCacheReader.read(context, actionInfoPath, verName);
        // A null or empty map fails, since no frames could be built from it.
        if (actionCacheMap == null || actionCacheMap.size() <= 0) {
            String msg = StringDecoder.decode("", "") + getParams().getId() +
                    StringDecoder.decode("", "");
            ReportLogger.reportDetail(getParams().getId(), dayIndex, msg);
            reportError(msg);
            return null;
        }
        // Frames come from the download's video directory and its temp directory, rather than from
        // the country code and language used in buildWorkout.
        String videoPath = CacheFiles.getDirPath(context, getParams().getId(), dayIndex);
        String videoPathTemp = CacheFiles.getTempDirPath(context, getParams().getId(), dayIndex);
        Map<Integer, ActionFrames> actionFramesMap =
                ActionFrameUtils.buildActionFramesFromDownload(context,
                        getParams().isFromCache(), videoPath,
                        videoPathTemp, actionCacheMap,
                        !getParams().isTimed(), true);

        if (actionFramesMap == null || actionFramesMap.size() <= 0) {
            String msg = StringDecoder.decode("", "") + getParams().getId() +
                    StringDecoder.decode("", "");
            ReportLogger.reportDetail(getParams().getId(), dayIndex, msg);
            reportError(msg);
            return null;
        }

        // Units are synced for every action of every day in the list, not only the chosen day,
        // directly on the actionCacheMap entries that the WorkoutVo receives; an id missing from
        // the map yields null, which syncUnit ignores.
        for (DayVo dayVo : infoList) {
            if (dayVo == null) {
                continue;
            }
            for (ActionListVo actionListVo : dayVo.dayList) {
                if (actionListVo == null) {
                    continue;
                }
                // 缓存路径下的单位更新
                syncUnit(
                        actionCacheMap.get(actionListVo.actionId), actionListVo);
            }
        }

        // Only the chosen day's actions are returned, paired with the frames and info read from
        // the download.
        return new WorkoutVo(
                getParams().getId(), dayInfo.dayList,
                actionFramesMap, actionCacheMap);
    }

    /**
     * 获取下载好的动作数据
     */
    private WorkoutVo loadNextWorkout() {
        WorkoutVo workout = null;
        // Without a Context nothing can be read, so the load fails at once.
        if (context == null) {
            String msg = StringDecoder.decode("", "");
            ReportLogger.reportDetail(getParams().getId(), -1, msg);
            reportError(msg);
            return workout;
        }

        if (DownloadStore.isDownloaded(context, getParams().getId())) {
            // The value stored for this id in the downloaded map is unboxed and used as the day
            // index for the cached load.
            int dayIndex = (Integer) DownloadStore.getDownloadedMap(context).get(
                    getParams().getId());
            workout = loadCachedWorkout(dayIndex);
            if (workout != null) {
                ReportLogger.reportSummary(getParams().getId(), dayIndex);
            }

            // Runs whether or not the cached load succeeded, and only when the params are enabled,
            // DownloadStore reports that this day needs updating and the network is connected; it
            // requests frames at the stored version with fromCache true and afterInit false, and
            // the returned FrameSource is not kept.
            if (getParams().isEnabled() &&
                    DownloadStore.shouldUpdate(getParams().getId(), dayIndex)) {
                if (NetworkChecker.isNetworkConnected(context)) {
                    FrameCacheManager.getInstance().getFrames(context, getParams().getId(),
                            DownloadStore.getVersion(
                                    getParams().getId()), true, false);
                }
            }
        } else {
            // Not downloaded: the failure is reported and the method returns the still-null
            // workout.
            String msg = StringDecoder.decode("", "");
            ReportLogger.reportDetail(getParams().getId(), -1, msg);
            reportError(msg);
        }

        return workout;
    }

    // 错误发生时，停止继续加载
    private void reportError(String msg) {
        // finish() is posted to DownloadStore's handler instead of being called here, so finish()
        // and the listener run there rather than on the task's thread.
        DownloadStore.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ensureAlive(WorkoutLoadTask.this);
                WorkoutLoadTask.this.finish();
            }
        });
    }

    private void finishWithWorkout(WorkoutVo vo) {
        // Completes the same way as reportError(): finish() is posted to DownloadStore's handler,
        // and the listener receives only the id.
        DownloadStore.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ensureAlive(WorkoutLoadTask.this);
                WorkoutLoadTask.this.finish();
            }
        });
    }

    /**
     * Inputs for one load; values are set only by the constructors and read through getters.
     */
    public static class LoadParams extends TaskParams {

        /**
         * Defaults to true and is kept by the second constructor; it gates the update request in
         * loadNextWorkout().
         */
        private boolean enabled = true;
        /**
         * Index into the loaded day list; negative values fail both day-based loads.
         */
        private int dayIndex;
        private long id;
        private String name;
        /**
         * When non-null, loadWorkout() builds from this list and skips the day-list and download
         * lookups.
         */
        private List<ActionListVo> actions;
        /**
         * Passed negated to both frame builders.
         */
        private boolean timed = false;
        /**
         * Passed on to both frame builders.
         */
        private boolean fromCache;
        /**
         * Only whether it is above zero matters, through isRepeat().
         */
        private int repeatCount = 0;

        /**
         * Sets enabled but leaves repeatCount at 0, so isRepeat() is false for loads made this
         * way.
         */
        public LoadParams(long id, boolean fromCache, int dayIndex,
                          boolean timed, String name,
                          List<ActionListVo> actions, boolean enabled) {
            StringDecoder.decode("", "");
            this.fromCache = fromCache;
            this.dayIndex = dayIndex;
            this.id = id;
            this.timed = timed;
            this.name = name;
            this.actions = actions;
            this.enabled = enabled;
        }

        /**
         * Sets repeatCount but leaves enabled at its default true, so the update request in
         * loadNextWorkout() stays possible.
         */
        public LoadParams(long id, boolean fromCache, int dayIndex,
                          boolean timed, String name,
                          List<ActionListVo> actions, int repeatCount) {
            StringDecoder.decode("", "");
            this.fromCache = fromCache;
            this.dayIndex = dayIndex;
            this.id = id;
            this.timed = timed;
            this.name = name;
            this.actions = actions;
            this.repeatCount = repeatCount;
        }

        @Override
        public long getId() {
            return id;
        }

        public int getDayIndex() {
            return dayIndex;
        }

        public String getName() {
            return name;
        }

        public List<ActionListVo> getActions() {
            return actions;
        }

        public boolean isRepeat() {
            // E.g. repeatCount 2 gives true; 0 or a negative count gives false.
            return repeatCount > 0;
        }

        public boolean isFromCache() {
            return fromCache;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isTimed() {
            return timed;
        }
    }
}
