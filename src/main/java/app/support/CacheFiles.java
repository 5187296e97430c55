/*
 * Builds, checks and deletes a directory tree under the app's files directory: a root folder whose
 * name depends on the DeviceType variant, then one folder per userId, then one per accountId. The
 * path helpers (getFilesRoot, getSessionDir, getItemDir, getDirPath) only compose strings, while
 * getCacheRoot and createDataFile also create the directories on disk. isDirComplete picks a
 * strict or loose check by device type, and each check compares the item folder's entries against
 * four expected names. The delete helpers walk directories depth first and report failure as
 * false.
 */
package app.support;

import app.base.StringDecoder;
import config.AppInfo;
import platform.DeviceType;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CacheFiles {
    /**
     * Common prefix of the root folder name; getRootFolderName appends a variant suffix to it.
     */
    public static final String baseDirName = StringDecoder.decode("", "");


    public static boolean deletePath(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        if (file.isFile()) {
            return deleteFile(filePath);
        } else {
            return deleteDirectory(filePath);
        }
    }

    public static boolean deleteDirectory(String dir) {

        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        File dirFile = new File(dir);

        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // Children are deleted depth first; the first failure stops the loop, leaves the remaining
        // entries in place and makes the whole call return false. Entries that are neither file
        // nor directory are skipped.
        boolean flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        // The directory itself is removed only after its children, since File.delete fails on a
        // non-empty directory.
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Returns false for a missing path or for a directory, so it never removes folders.
        return file.exists() && file.isFile() && file.delete();
    }

    public static String getFilesRoot(Context context) {
        // Path string only, nothing is created: the files directory, a separator and the root
        // folder name, with no trailing separator.
        return context.getFilesDir() + File.separator + getRootFolderName();
    }

    public static File getCacheRoot(Context context) {
        // mkdirs is tried a second time if the first attempt did not yield a directory; the File
        // is returned whether or not creation succeeded.
        File file = new File(getFilesRoot(context));
        if (!file.exists()) {
            file.mkdirs();
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
        return file;
    }

    /**
     * Creates root, userId and accountId folders on demand and an empty data file inside them if
     * none exists; an existing file is returned untouched. IOException comes from createNewFile.
     */
    public static File createDataFile(Context context, long userId, int accountId) throws IOException {
        File cacheRoot = getCacheRoot(context);
        File sessionDir = new File(cacheRoot + File.separator + userId);
        if (!sessionDir.exists()) {
            sessionDir.mkdirs();
            if (!sessionDir.isDirectory()) {
                sessionDir.mkdirs();
            }
        }
        File targetDir = new File(sessionDir + File.separator + accountId);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
            if (!targetDir.isDirectory()) {
                targetDir.mkdirs();
            }
        }

        File file = new File(targetDir + File.separator + StringDecoder.decode("", ""));
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Item folder plus a variant-specific two-segment subpath and a trailing separator; devices
     * matching no variant get the default subpath set first.
     */
    public static String getDirPath(Context context, long userId, int accountId) {
        String last = StringDecoder.decode("", "");
        if (DeviceType.isPrimaryVariant()) {
            last = StringDecoder.decode("", "") + File.separator + StringDecoder.decode("", "");
        } else if (DeviceType.isSecondaryVariant()) {
            last = StringDecoder.decode("", "") + File.separator + StringDecoder.decode("", "");
        } else if (DeviceType.isTertiaryVariant()) {
            last = StringDecoder.decode("", "") + File.separator + StringDecoder.decode("", "");
        }
        return getItemDir(context, userId, accountId) + last + File.separator;

    }

    /**
     * Same layout as getDirPath, with its own subpaths per variant.
     */
    public static String getTempDirPath(Context context, long userId, int accountId) {
        String last = StringDecoder.decode("", "");
        if (DeviceType.isPrimaryVariant()) {
            last = StringDecoder.decode("", "") + File.separator + StringDecoder.decode("", "");
        } else if (DeviceType.isSecondaryVariant()) {
            last = StringDecoder.decode("", "") + File.separator + StringDecoder.decode("", "");
        } else if (DeviceType.isTertiaryVariant()) {
            last = StringDecoder.decode("", "") + File.separator + StringDecoder.decode("", "");
        }
        return getItemDir(context, userId, accountId) + last + File.separator;
    }

    public static String[] markerNames = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
    };

    /**
     * File name only, with no directory part: decoded pieces joined with the app identifier,
     * userId and accountId.
     */
    public static String getFileName(long userId, int accountId) {
        return StringDecoder.decode("", "") + AppInfo.getIdentifier() + StringDecoder.decode("", "") + userId + StringDecoder.decode("", "") + accountId + StringDecoder.decode("", "");
    }

    public static String getSessionDir(Context context, long userId) {
        // Ends with a separator so getItemDir can append the accountId directly.
        return getFilesRoot(context) + File.separator + userId + File.separator;
    }

    public static String getItemDir(Context context, long userId, int accountId) {
        return getSessionDir(context, userId) + accountId + File.separator;
    }

    public static String getRootFolderName() {
        // Variants are checked in order primary, secondary, tertiary and the first match picks the
        // suffix; with no match the bare prefix is used.
        String base = baseDirName;
        if (DeviceType.isPrimaryVariant()) {
            base = base + StringDecoder.decode("", "");
        } else if (DeviceType.isSecondaryVariant()) {
            base = base + StringDecoder.decode("", "");
        } else if (DeviceType.isTertiaryVariant()) {
            base = base + StringDecoder.decode("", "");
        }
        return base;
    }

    // complete when every expected entry exists, or only one of the two optional entries is missing
    public static boolean isDirCompleteStrict(Context context, long userId, int accountId) {
        File source = new File(getItemDir(context, userId, accountId));
        // The map serves as a set of expected entry names; each name found in the folder is
        // removed, so whatever remains is missing.
        Map<String, String> map = new HashMap<>();
        map.put(StringDecoder.decode("", ""), "");
        map.put(StringDecoder.decode("", ""), "");
        map.put(StringDecoder.decode("", ""), "");
        map.put(StringDecoder.decode("", ""), "");
        try {
            // File.list returns null when the folder is missing or unreadable; the loop then
            // throws, the catch prints it and the check returns false.
            String[] names = source.list();
            for (String s : names) {
                map.remove(s);
            }
            if (map.size() == 0) {
                return true;
            } else if (map.size() == 1) {
                if (map.containsKey(StringDecoder.decode("", "")) || map.containsKey(StringDecoder.decode("", ""))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Same check as isDirCompleteStrict, with its own expected and optional names.
     */
    public static boolean isDirCompleteLoose(Context context, long userId, int accountId) {
        File source = new File(getItemDir(context, userId, accountId));
        Map<String, String> map = new HashMap<>();
        map.put(StringDecoder.decode("", ""), "");
        map.put(StringDecoder.decode("", ""), "");
        map.put(StringDecoder.decode("", ""), "");
        map.put(StringDecoder.decode("", ""), "");
        try {
            String[] names = source.list();
            for (String s : names) {
                map.remove(s);
            }
            if (map.size() == 0) {
                return true;
            } else if (map.size() == 1) {
                if (map.containsKey(StringDecoder.decode("", "")) || map.containsKey(StringDecoder.decode("", ""))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isDirComplete(Context context, long userId, int accountId) {
        if (DeviceType.usesStrictCheck()) {
            return isDirCompleteStrict(context, userId, accountId);
        } else {
            return isDirCompleteLoose(context, userId, accountId);
        }

    }
}
