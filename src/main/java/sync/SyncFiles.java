package sync;

import android.content.Context;

import java.io.File;

import app.backup.BackupMerger;
import data.SyncData;
import steptracker.stepcounter.pedometer.MyApp;

/**
 * The sync service's files, and the merge of a downloaded backup with this device's records.
 */
public class SyncFiles {

    /** The merged backup: restored into this device and uploaded. */
    public static String getLocalPath(Context context) {
        return new File(BackupMerger.getBackupFolderPath(context), "merged.data").getPath();
    }

    /** Where a downloaded backup lands, from Storage or Drive (DriveBackupManager.saveStreamToFile). */
    public static String getCloudTempPath(Context context) {
        return BackupMerger.getBackupFilePath(context);
    }

    /**
     * Merges the downloaded backup (null when there is none) into this device's. localUpdate: the
     * backup brought records or settings this device lacks; cloudUpdate: this device has what the
     * backup lacks, so the merged data is to be uploaded. force makes the merged data whole even
     * when neither side changed.
     */
    public static MergeResult merge(SyncData cloud, SyncData local, boolean force) {
        BackupMerger.MergeResult merged = BackupMerger.buildMergedResult(MyApp.getAppContext(), local,
                cloud != null ? cloud : new SyncData(), force);
        MergeResult result = new MergeResult();
        result.localUpdate = merged.hasChanges;
        result.cloudUpdate = merged.needsResolve;
        if (!merged.hasChanges && !merged.needsResolve && !force) {
            result.data = local;
        } else {
            result.data = new SyncData();
            result.data.usageList = merged.backupData.usageList;
            result.data.configList = merged.backupData.configList;
            result.data.sessionList = merged.backupData.sessionList;
            result.data.dailyBackupData = merged.backupData.dailyBackupData;
        }
        result.data.settings = merged.backupData.settings;
        return result;
    }

    public static class MergeResult {
        public SyncData data;
        public boolean cloudUpdate;
        public boolean localUpdate;
    }
}
