package app.timeline2;

import java.util.ArrayList;

import com.zaldadex.step.dislib.syncdata.DailyBackupData;

/**
 * The content of a backup: the days' step records, the settings, the workout sessions, the daily
 * workout data, and the settings the merge was made under.
 */
public class BackupData {
    public ArrayList<DailyUsage> usageList = new ArrayList<>();
    public ArrayList<ConfigItem> configList = new ArrayList<>();
    public ArrayList<Session> sessionList = new ArrayList<>();
    public DailyBackupData dailyBackupData;
    public Settings settings = new Settings();

    /** The local state the backup was merged under. */
    public static class Settings {
        public boolean planEnabled;
        public int typeZeroValue;
        public int weekStartDay;
    }
}
