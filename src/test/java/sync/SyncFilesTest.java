/*
 * Saves a SyncData with two days and a goal setting to a cache file, then loads it back as the
 * cloud copy. It merges that copy with a local copy holding one of the same days with more steps.
 * The test expects both sides flagged for update, and the local 6000 winning over the cloud 5000
 * for the shared day. The cloud-only day and the setting should be carried into the result. A
 * missing file loads as null, and merging null with local data still marks the cloud for update.
 */
package sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.timeline2.ConfigItem;
import app.timeline2.DailyUsage;
import data.SyncData;

/** A backup file as the sync service downloads it, read back and merged with this device's records. */
@RunWith(AppTestRunner.class)
public class SyncFilesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a day with steps in a single hour, so its total count is exactly that hour's steps.
     */
    private DailyUsage day(long key, int hour, int steps) {
        DailyUsage usage = new DailyUsage(key);
        usage.addHourUsage(context, hour, steps);
        return usage;
    }

    @Test
    public void aDownloadedBackupIsReadBackAndMergedBothWays() {
        SyncData cloud = new SyncData();
        cloud.usageList.add(day(20240102L, 9, 5000));
        cloud.usageList.add(day(20240101L, 18, 700));
        cloud.configList.add(new ConfigItem("key_goal", ConfigItem.ValueType.INT, 8000, 0L));
        String path = new File(context.getCacheDir(), "cloud.data").getPath();
        cloud.save(context, path);

        SyncData local = new SyncData();
        local.usageList.add(day(20240102L, 9, 6000));
        SyncFiles.MergeResult result = SyncFiles.merge(SyncData.load(context, path), local, false);

        assertTrue(result.localUpdate);
        assertTrue(result.cloudUpdate);
        assertEquals(2, result.data.usageList.size());
        // The merged list is expected in the same order as the cloud list: the shared day first,
        // then the cloud-only day.
        assertEquals(6000, result.data.usageList.get(0).getTotalCount());
        assertEquals(700, result.data.usageList.get(1).getTotalCount());
        assertEquals(8000, result.data.configList.get(0).value);
    }

    @Test
    public void noBackupAnywhereStillUploadsTheLocalRecords() {
        assertNull(SyncData.load(context, new File(context.getCacheDir(), "none.data").getPath()));
        SyncData local = new SyncData();
        local.usageList.add(day(20240102L, 9, 6000));

        // With no cloud copy, the local records alone make the result, which still needs
        // uploading.
        SyncFiles.MergeResult result = SyncFiles.merge(null, local, false);

        assertTrue(result.cloudUpdate);
        assertEquals(1, result.data.usageList.size());
    }
}
