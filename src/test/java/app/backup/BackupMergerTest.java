/*
 * Tests BackupMerger.buildMergedResult on in-memory BackupData built from hour-level step counts.
 * Each case builds a local side and a cloud side, merges them, and checks the returned flags and
 * merged records. Together they pin these rules: per-day hour counts take the larger value, a day
 * on one side only is carried over, a setting resolves by its edit time, and an unchanged merge
 * returns nothing unless the restore flag is set.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.timeline2.BackupData;
import app.timeline2.ConfigItem;
import app.timeline2.DailyUsage;

/** A downloaded backup merged with this device's records, as the sync service merges them. */
@RunWith(AppTestRunner.class)
public class BackupMergerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one day holding a single hour's steps, so the assertions below expect the day's
     * getTotalCount to equal steps.
     */
    private DailyUsage day(long key, int hour, int steps) {
        DailyUsage usage = new DailyUsage(key);
        usage.addHourUsage(context, hour, steps);
        return usage;
    }

    /**
     * Linear search by day key that returns null when the merge left the day out; a caller then
     * calling getTotalCount on it fails with a NullPointerException, not an assertion error.
     */
    private static DailyUsage find(BackupData data, long key) {
        for (DailyUsage usage : data.usageList) {
            if (usage.day == key) return usage;
        }
        return null;
    }

    @Test
    public void theBackupsLargerHourAndMissingDaysComeIntoTheLocalRecords() {
        BackupData local = new BackupData();
        local.usageList.add(day(20240102L, 9, 3000));
        BackupData cloud = new BackupData();
        cloud.usageList.add(day(20240102L, 9, 5000));
        cloud.usageList.add(day(20240101L, 18, 700));

        // The cloud has a larger hour 9 (5000 over 3000) and a day local lacks, so the merge
        // reports changes to bring in; false means this is not a restore.
        BackupMerger.MergeResult result = BackupMerger.buildMergedResult(context, local, cloud, false);

        assertTrue(result.hasChanges);
        assertEquals(5000, find(result.backupData, 20240102L).getTotalCount());
        assertEquals(700, find(result.backupData, 20240101L).getTotalCount());
        // newest day first, as the restore reads it
        assertEquals(20240102L, result.backupData.usageList.get(0).day);
    }

    @Test
    public void aDayOnlyThisDeviceHasAsksForAnUploadAndTheLargerLocalDayStays() {
        BackupData local = new BackupData();
        local.usageList.add(day(20240102L, 9, 6000));
        local.usageList.add(day(20240103L, 8, 100));
        BackupData cloud = new BackupData();
        cloud.usageList.add(day(20240102L, 9, 5000));

        // Local has a day the cloud lacks and a larger hour 9: nothing comes in, so hasChanges is
        // false, but needsResolve asks for an upload, and 6000 beats 5000.
        BackupMerger.MergeResult result = BackupMerger.buildMergedResult(context, local, cloud, false);

        assertFalse(result.hasChanges);
        assertTrue(result.needsResolve);
        assertEquals(6000, find(result.backupData, 20240102L).getTotalCount());
    }

    @Test
    public void nothingNewOnEitherSideLeavesTheMergeEmptyUnlessRestoring() {
        BackupData local = new BackupData();
        local.usageList.add(day(20240102L, 9, 5000));
        BackupData cloud = new BackupData();
        cloud.usageList.add(day(20240102L, 9, 5000));

        // Identical sides: no change, nothing to upload, and the merged usage list is empty.
        BackupMerger.MergeResult same = BackupMerger.buildMergedResult(context, local, cloud, false);
        assertFalse(same.hasChanges || same.needsResolve);
        assertTrue(same.backupData.usageList.isEmpty());

        // With the restore flag set, the same input returns the day anyway as the single entry.
        BackupMerger.MergeResult restore = BackupMerger.buildMergedResult(context, local, cloud, true);
        assertEquals(1, restore.backupData.usageList.size());
    }

    @Test
    public void theLaterEditedSettingWins() {
        BackupData local = new BackupData();
        // The last argument is the edit time: the cloud's 200 is later than local's 100, so the
        // cloud goal of 8000 wins, and the cloud-only gender setting is added, making two items.
        local.configList.add(new ConfigItem("key_goal", ConfigItem.ValueType.INT, 6000, 100L));
        BackupData cloud = new BackupData();
        cloud.configList.add(new ConfigItem("key_goal", ConfigItem.ValueType.INT, 8000, 200L));
        cloud.configList.add(new ConfigItem("key_gender", ConfigItem.ValueType.INT, 1, 0L));

        BackupMerger.MergeResult result = BackupMerger.buildMergedResult(context, local, cloud, false);

        assertTrue(result.hasChanges);
        assertEquals(2, result.backupData.configList.size());
        // Only key_goal's value is asserted; key_gender is counted in the size but its value is
        // not checked.
        for (ConfigItem item : result.backupData.configList) {
            if (item.key.equals("key_goal")) assertEquals(8000, item.value);
        }
    }
}
