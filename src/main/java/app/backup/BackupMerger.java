/*
 * Merges a local backup (first argument) with a remote one (second) into a single MergeResult, and
 * works out where backup files live on disk. buildMergedResult first records three current device
 * settings in the result. It then runs four merges in turn: daily usages keyed by day, config
 * items keyed by key, sessions keyed by toKey(), and workout recent and history lists through
 * WorkoutMerger. Each merge updates the same MergeResult, raising hasChanges when a helper reports
 * that remote data was added or applied, and needsResolve when the two sides still differ or local
 * holds entries the remote lacks. The merged collections are copied into the result only when a
 * flag is raised or isRestore is true.
 */
package app.backup;

import app.base.StringDecoder;
import app.config2.FeatureFlags;
import app.device.DeviceUtils;
import app.timeline2.BackupData;
import app.timeline2.ConfigItem;
import app.timeline2.DailyUsage;
import app.timeline2.Session;
import app.util.StepHelper;
import app.util.StepUtils;
import workout.course.WorkoutMerger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zaldadex.step.dislib.syncdata.DailyBackupData;
import com.zaldadex.workout.data.model.RecentWorkout;
import com.zaldadex.workout.data.model.Workout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class BackupMerger {
    /**
     * Used as the tag for every log call in this class.
     */
    private static final String TAG = StringDecoder.decode("", "");

    /*
    在缓存目录下拼出备份文件的完整路径
    */
    public static String getBackupFilePath(Context context) {
        // Calling this also creates the cache directory, because getCacheDirectory makes it when
        // it is missing.
        return getCacheDirectory(context) + StringDecoder.decode("", "") + StringDecoder.decode("", "");
    }

    /*
    在缓存目录下拼出备份文件夹的完整路径
    */
    public static String getBackupFolderPath(Context context) {
        return getCacheDirectory(context) + StringDecoder.decode("", "") + StringDecoder.decode("", "");
    }

    /*
    返回备份所用的缓存目录路径（不存在时创建）
    */
    public static String getCacheDirectory(Context context) {
        File directory;
        // Every later lookup uses the context returned by MyFileProvider.l rather than the
        // caller's context.
        Context context2 = MyFileProvider.l(context);
        // The permission result only matters on the pre-Q branch below.
        int hasExternalStoragePermission = ContextCompat.checkSelfPermission(context2, StringDecoder.decode("", ""));
        boolean hasExternalStoragePermissio = hasExternalStoragePermission == PackageManager.PERMISSION_GRANTED;
        boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // 1.Android 10及以上版本使用应用专属外部缓存目录，更低版本在有权限且存储已挂载时使用外部存储
        File filesDir = context2.getExternalCacheDir();
        // On Q and above, a null external cache directory falls through to the internal cache: the
        // second branch needs !isAndroidQ, so it cannot match.
        if (isAndroidQ && filesDir != null) {
            directory = new File(filesDir.getAbsolutePath() + StringDecoder.decode("", ""));
        } else if (!isAndroidQ &&
                hasExternalStoragePermissio &&
                Environment.getExternalStorageState().equals(StringDecoder.decode("", ""))) {
            directory = new File(Environment.getExternalStorageDirectory() + StringDecoder.decode("", ""));
        } else {
            // 2.否则使用应用内部缓存目录
            directory = new File(context2.getCacheDir().getAbsolutePath() + StringDecoder.decode("", ""));
        }
        // 3.文件夹没有创建则创建文件夹
        if (!directory.exists()) {
            // The return values of mkdirs are ignored, so the path is returned whether or not the
            // directory now exists.
            directory.mkdirs();
            if (!directory.isDirectory()) {
                directory.mkdirs();
            }
        }
        return directory.getAbsolutePath();
    }

    /*
     按 key 合并配置项
     */
    private static HashMap<String, ConfigItem> mergeItemsByKey(ArrayList<ConfigItem> localList, ArrayList<ConfigItem> remoteList, MergeResult mergeResult) {
        // Local items seed the map, and a later duplicate key in localList overwrites an earlier
        // one. localKeySet ends up holding the local keys that the remote list never matched.
        HashMap<String, ConfigItem> keyMap = new HashMap<>(localList.size());
        Set<String> localKeySet = new HashSet<>(remoteList.size());
        for (ConfigItem item : localList) {
            keyMap.put(item.key, item);
            localKeySet.add(item.key);
        }
        for (ConfigItem item : remoteList) {
            ConfigItem existed = keyMap.get(item.key);
            // A key found only remotely is added as is and counts as a change.
            if (existed == null) {
                keyMap.put(item.key, item);
                DeviceUtils.logMessage(TAG, StringDecoder.decode("", "") + item.key);
                mergeResult.hasChanges = true;
            } else {
                // The map keeps the local object, so mergeFrom applies any replacement inside
                // existed, and its boolean feeds hasChanges.
                boolean isReplace = existed.mergeFrom(item);
                if (isReplace) {
                    DeviceUtils.logMessage(TAG, StringDecoder.decode("", "") + item.key + StringDecoder.decode("", "") + item.value);
                }
                mergeResult.hasChanges |= isReplace;
                // This check runs after mergeFrom, so a merge that made both sides equal raises no
                // conflict. existed.value must be non-null for equals.
                boolean typeChanged = existed.canConflictWith(item);
                if (typeChanged && (!existed.value.equals(item.value) || existed.version != item.version)) {
                    DeviceUtils.logMessage(TAG, StringDecoder.decode("", "") + item.key + StringDecoder.decode("", "") + item.value);
                    DeviceUtils.logMessage(TAG, StringDecoder.decode("", "") + existed.key + StringDecoder.decode("", "") + existed.value);
                    mergeResult.needsResolve = true;
                }
            }
            // Removing every remote key leaves only the keys that exist locally alone.
            localKeySet.remove(item.key);
        }
        // For example, local {a, b} and remote {a} leave {b} in the set, so the remote is missing
        // data and needsResolve becomes true.
        if (localKeySet.size() > 0) {
            mergeResult.needsResolve = true;
        }
        return keyMap;
    }

    /*
    专门处理 DailyBackupData（运动记录、历史列表等）的合并逻辑
     */
    private static DailyBackupData mergeBackupData(DailyBackupData localData, DailyBackupData remoteData, MergeResult mergeResult) {
        List<RecentWorkout> mergedRecent;
        List<Workout> localHistory = new ArrayList<>();
        List<RecentWorkout> localRecent = new ArrayList<>();
        // A null side is treated as empty lists, so the other side's workouts pass through the
        // merge.
        if (localData != null) {
            localRecent = localData.getRecentWorkoutList();
            localHistory = localData.getWorkoutHistoryList();
        }

        List<Workout> remoteHistory = new ArrayList<>();
        List<RecentWorkout> remoteRecent = new ArrayList<>();
        if (remoteData != null) {
            remoteHistory = remoteData.getWorkoutHistoryList();
            remoteRecent = remoteData.getRecentWorkoutList();
        }
        // WorkoutMerger takes the remote list first and the local list second, and this order must
        // be kept.
        mergedRecent = WorkoutMerger.mergeRecentWorkouts(remoteRecent, localRecent, mergeResult);
        List<Workout> mergedHistory = WorkoutMerger.mergeWorkoutHistory(remoteHistory, localHistory, mergeResult);
        // Logging happens only when StepUtils.isNotRestricted() allows it.
        if (StepUtils.isNotRestricted()) {
            Log.e(TAG, StringDecoder.decode("", "") + mergeResult.backupData.dailyBackupData);
            Log.i(TAG, StringDecoder.decode("", "") + mergedRecent.size() +
                    StringDecoder.decode("", "") + mergedHistory +
                    StringDecoder.decode("", "") + mergeResult.hasChanges +
                    StringDecoder.decode("", "") + mergeResult.needsResolve);
        }
        // A new DailyBackupData is built from the merged lists, and neither input object is
        // modified here.
        return new DailyBackupData(mergedHistory, mergedRecent);
    }

    /*
     合并两份备份数据，返回合并结果
     */
    public static MergeResult buildMergedResult(Context context, BackupData backupData1, BackupData backupData2, boolean isRestore) {
        // A fresh result is created on each call, and its backupData starts as a new BackupData.
        MergeResult mergeResult = new MergeResult();
        // These settings come from the current device state, not from either backup.
        mergeResult.backupData.settings.planEnabled = FeatureFlags.isPlanEnabled(context);
        mergeResult.backupData.settings.typeZeroValue = StepHelper.getTypeZeroValue(context, true);
        mergeResult.backupData.settings.weekStartDay = StepUtils.getWeekStartDay(context);
        // Each merge uses backupData1 as local and backupData2 as remote, and all of them share
        // mergeResult's flags.
        HashMap<Long, DailyUsage> usages = mergeWorkoutHistory(backupData1.usageList, backupData2.usageList, mergeResult);
        HashMap<String, ConfigItem> configs = mergeItemsByKey(
                backupData1.configList, backupData2.configList, mergeResult);
        HashMap<String, Session> stepRecords = mergeStepRecords(
                backupData1.sessionList, backupData2.sessionList, mergeResult);
        DailyBackupData dailyBackupData = mergeBackupData(backupData1.dailyBackupData, backupData2.dailyBackupData, mergeResult);

        // On this early return, backupData holds only the settings above plus the defaults of new
        // BackupData; the merged maps are discarded.
        if (!mergeResult.needsResolve && !mergeResult.hasChanges && !isRestore) {
            return mergeResult;
        }

        Set<Long> timestamps = usages.keySet();
        int count = timestamps.size();
        ArrayList<Long> sortedTimestamps = new ArrayList<>(count);
        sortedTimestamps.addAll(timestamps);
        // The keys are sorted ascending and then read from the end, so the list comes out in
        // descending key order. For example, keys 3, 1, 2 sort to 1, 2, 3 and are added as 3, 2,
        // 1.
        Collections.sort(sortedTimestamps);

        mergeResult.backupData.usageList = new ArrayList<>(count);
        for (int index = count - 1; index >= 0; index--) {
            mergeResult.backupData.usageList.add(usages.get(sortedTimestamps.get(index)));
        }

        // HashMap iteration gives configs and sessions no defined order, and null values are
        // skipped.
        mergeResult.backupData.configList = new ArrayList<>(configs.size());
        for (String key : configs.keySet()) {
            ConfigItem item = configs.get(key);
            if (item != null) {
                mergeResult.backupData.configList.add(item);
            }
        }

        mergeResult.backupData.sessionList = new ArrayList<>(stepRecords.size());
        for (String key : stepRecords.keySet()) {
            Session session = stepRecords.get(key);
            if (session != null) {
                mergeResult.backupData.sessionList.add(session);
            }
        }

        // The merged workout data is stored only on this path, even when it was merged above.
        mergeResult.backupData.dailyBackupData = dailyBackupData;

        return mergeResult;
    }

    /**
     * 按日期合并每日记录，并记录是否有新增或冲突
     *
     * @param localHistoryList  本地的每日记录
     * @param remoteHistoryList 云端的每日记录
     * @param mergeResult       合并结果模型
     * @return 以日期为 key 的合并结果
     */
    private static HashMap<Long, DailyUsage> mergeWorkoutHistory(ArrayList<DailyUsage> localHistoryList, ArrayList<DailyUsage> remoteHistoryList, MergeResult mergeResult) {
        // Invalid entries are skipped on both sides, so they never count as changes or as
        // local-only days.
        HashMap<Long, DailyUsage> historyMap = new HashMap<>(localHistoryList.size());
        HashSet<Long> existingKeys = new HashSet<>(remoteHistoryList.size());
        for (DailyUsage usage : localHistoryList) {
            if (!usage.isValid()) {
                continue;
            }
            historyMap.put(usage.day, usage);
            existingKeys.add(usage.day);
        }
        for (DailyUsage usage : remoteHistoryList) {
            if (!usage.isValid()) {
                continue;
            }
            DailyUsage existing = historyMap.get(usage.day);
            if (existing == null) {
                historyMap.put(usage.day, usage);
                mergeResult.hasChanges = true;
            } else {
                // mergeIfNewer may update existing in place, and its boolean feeds hasChanges.
                boolean mergedChanges = existing.mergeIfNewer(usage);
                mergeResult.hasChanges |= mergedChanges;
                // The equality check runs after the merge, so needsResolve is set only when the
                // two entries still differ.
                if (!existing.equals(usage)) {
                    mergeResult.needsResolve = true;
                }
            }
            existingKeys.remove(usage.day);
        }
        // Days present only locally mean the remote is behind, so a resolve is needed.
        if (existingKeys.size() > 0) {
            mergeResult.needsResolve = true;
        }
        return historyMap;
    }

    /**
     * Merges sessions keyed by toKey() in the same way as the other merges. A session whose
     * getScoreI() is exactly 0.0f is ignored on both sides and is never counted as local-only.
     */
    private static HashMap<String, Session> mergeStepRecords(ArrayList<Session> localRecords, ArrayList<Session> remoteRecords, MergeResult mergeResult) {
        HashMap<String, Session> recordsMap = new HashMap<>(localRecords.size());
        HashSet<String> existingKeys = new HashSet<>(remoteRecords.size());
        for (Session record : localRecords) {
            if (record.getScoreI() == 0.0f) continue;
            recordsMap.put(record.toKey(), record);
            existingKeys.add(record.toKey());
        }
        for (Session record : remoteRecords) {
            if (record.getScoreI() == 0.0f) continue;
            Session existing = recordsMap.get(record.toKey());
            if (existing == null) {
                recordsMap.put(record.toKey(), record);
                DeviceUtils.logMessage(TAG, StringDecoder.decode("", "") + record.toKey());
                mergeResult.hasChanges = true;
            } else {
                // updateIfBetter may change existing in place, and its boolean feeds hasChanges.
                boolean isReplace = existing.updateIfBetter(record);
                if (isReplace) {
                    DeviceUtils.logMessage(TAG, StringDecoder.decode("", "") + record.toKey());
                }
                mergeResult.hasChanges |= isReplace;
                // The check runs after the update, so a remaining difference marks the result for
                // resolution.
                if (!existing.equals(record)) {
                    DeviceUtils.logMessage(TAG, StringDecoder.decode("", "") + record.toKey() + StringDecoder.decode("", "") + record.isChecked());
                    DeviceUtils.logMessage(TAG, StringDecoder.decode("", "") + existing.toKey() + StringDecoder.decode("", "") + existing.isChecked());
                    mergeResult.needsResolve = true;
                }
            }
            existingKeys.remove(record.toKey());
        }
        // Sessions found only locally make needsResolve true.
        if (existingKeys.size() > 0) {
            mergeResult.needsResolve = true;
        }
        return recordsMap;
    }

    /**
     * Carries the two flags raised by the merge helpers together with the output BackupData that
     * buildMergedResult fills in.
     */
    public static class MergeResult {
        public boolean hasChanges;
        public boolean needsResolve;
        public BackupData backupData = new BackupData();
    }
}
