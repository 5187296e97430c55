package bj;

import android.os.Environment;
import android.os.StatFs;

/** Free space of the internal data partition, in megabytes. */
public class StorageInfo {
    public float getFreeSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() / (1024.0F * 1024.0F);
    }
}
