/*
 * Decides whether the device is low on memory. It first compares ActivityManager's available
 * memory with a minimum-free threshold in MB, and if that test fails, compares it with a
 * percentage of a total size parsed from a key-value file. The thresholds come from PrefsReader
 * and are cached in static fields on first use, as is the parsed total, so later changes are not
 * seen while the class stays loaded. isLowMemory drives this whole path, while getFreeStorageMb is
 * a separate StatFs helper.
 */
package ads.policy;

import app.base.StringDecoder;

import ads.tracking.CrashReporter;

import prefs.PrefsReader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

public class MemoryChecker {

    private static MemoryChecker instance;
    /**
     * -1 means not loaded yet. A stored pref value of -1 would therefore be fetched and logged
     * again on every call.
     */
    private static int minFreeMb = -1;
    private static int memoryThresholdPercent = -1;

    private MemoryChecker() {
    }

    public static synchronized MemoryChecker getInstance() {
        if (instance == null) {
            instance = new MemoryChecker();
        }
        return instance;
    }

    /**
     * Loads the value once and logs it to CrashReporter at that moment.
     */
    private int getMemoryThresholdPercent(Context context) {
        if (memoryThresholdPercent == -1) {
            memoryThresholdPercent = PrefsReader.getMemoryThresholdPercent(context);
            CrashReporter.getInstance()
                    .logMessage(context, StringDecoder.decode("", "") + memoryThresholdPercent);
        }

        return memoryThresholdPercent;
    }

    private int getMinFreeMb(Context context) {
        if (minFreeMb == -1) {
            minFreeMb = PrefsReader.getMinFreeMemoryMb(context);
            CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", "") + minFreeMb);
        }
        return minFreeMb;
    }

    public long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.decode("", ""));
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Takes the text before the first match of regex, trims it, parses it as a long and multiplies
     * by p. For example, if splitting leaves "512" and p is 1024, the result is 524288. A
     * non-integer leading part throws NumberFormatException.
     */
    long parseSizeValue(String totalMemory, String regex, int p) {
        return Long.parseLong(totalMemory.split(regex)[0].trim()) * p;
    }

    /**
     * Reads the file line by line and returns the text after the separator on the first line whose
     * key part exactly equals key. The value is returned untrimmed. It returns null when the file
     * is missing, when no line matches, or when reading fails; failures are logged to
     * CrashReporter.
     */
    public String readConfigValue(Context context, File file, String key) {
        String value = null;
        if (file.exists()) {
            BufferedReader bf = null;
            try {
                bf = new BufferedReader(new FileReader(file), 1024);
            //按行读取字符串
            String str = null;
            String[] mData;
            while ((str = bf.readLine()) != null) {
                // A limit of 2 keeps any later separators inside the value instead of splitting it
                // again.
                mData = Pattern.compile(StringDecoder.decode("", "")).split(str, 2);
                if (mData.length > 1 && mData[0].equals(key)) {
                    value = mData[1];
                    break;
                }
            }
            } catch (Exception e) {
                CrashReporter.getInstance().logException(context, e);
            } finally {
                if (bf != null) {
                    try {
                        bf.close();
                    } catch (IOException e) {
                        CrashReporter.getInstance().logException(context, e);
                    }
                }
            }
        }
        return value;
    }

    /**
     * Computes block size times free blocks, divided by 1024 twice, to get MB. For example,
     * 4096-byte blocks with 256000 free give 1024000 KB, which is 1000 MB. If StatFs throws, the
     * 100*1024 KB default stands and the result is 100; a result that is not positive also falls
     * back to 100.
     */
    public float getFreeStorageMb(String path) {
        long freeSpace = 100 * 1024;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSizeLong();
            long availableBlocks = statFs.getFreeBlocksLong();
            freeSpace = blockSize * availableBlocks / 1024;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        float fv = (float) freeSpace / 1024;
        if (fv > 0) {
            return fv;
        }
        return 100;
    }

    /**
     * Computes the total once and caches it; -1 means not computed yet. The value is upper-cased
     * with Locale.US so that suffix matching does not depend on the device locale. It is then
     * scaled by 1024, 1024 squared or 1024 cubed, depending on which decoded suffix it ends with.
     * An empty value, an unknown suffix or a bad number each store 0, and that 0 is cached too.
     */
    public synchronized long getTotalStorageBytes(Context context) {
        if (totalStorageBytes == -1) {
            String value = readConfigValue(context, new File(StringDecoder.decode("", "")), StringDecoder.decode("", ""));
            if (TextUtils.isEmpty(value)) {
                totalStorageBytes = 0;
            } else {
                totalStorageBytes = 0;
                String upValue = value.toUpperCase(Locale.US);
                try {
                    if (upValue.endsWith(StringDecoder.decode("", ""))) {
                        totalStorageBytes = parseSizeValue(upValue, StringDecoder.decode("", ""), 1024);
                    } else if (upValue.endsWith(StringDecoder.decode("", ""))) {
                        totalStorageBytes = parseSizeValue(upValue, StringDecoder.decode("", ""), 1024 * 1024);
                    } else if (upValue.endsWith(StringDecoder.decode("", ""))) {
                        totalStorageBytes = parseSizeValue(upValue, StringDecoder.decode("", ""), 1024 * 1024 * 1024);
                    }
                } catch (NumberFormatException ex) {
                    CrashReporter.getInstance().logException(context, ex);
                    totalStorageBytes = 0;
                }
            }
        }
        return totalStorageBytes;
    }

    private static long totalStorageBytes = -1;

    /**
     * Returns false as soon as available memory is above the minimum-free threshold. Otherwise,
     * with a known total, it reports low when the available share is under the threshold percent.
     * For example, 300 MB free of 4000 MB is 7.5 percent, which counts as low against a threshold
     * of 10. An unknown total of 0, or any throwable, gives false.
     */
    public boolean isLowMemory(Context context) {
        try {
            long availableMemory = getAvailableMemory(context);
            CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", "") + (availableMemory / 1024.0f / 1024.0f));
            if (availableMemory > getMinFreeMb(context) * 1024 * 1024) {
                return false;
            }

            long totalMemory = getTotalStorageBytes(context);
            CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", "") + (totalMemory / 1024.0f / 1024.0f));
            if (totalMemory != 0) {
                // Casting to double keeps the division from truncating to 0 whenever available is
                // smaller than the total.
                double percent = availableMemory / (double) totalMemory * 100;
                return percent < getMemoryThresholdPercent(context);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }
}
