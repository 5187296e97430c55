/*
 * Builds file system paths under the app's private files folder, keyed by an integer index, and
 * reads text or JSON either from those files or from bundled assets. Path pieces come from decoded
 * string constants, and AppConfig.useNative() decides both which file name is used and whether
 * reading goes through NativeDecoder or plain Java streams. The index helpers build on each other:
 * getBaseDir, then getIndexDir, then the read helpers that take an index. The delete helpers
 * remove a single file or a whole folder tree.
 */
package app.config;

import app.base.StringDecoder;
import config.AppInfo;
import app.decode.NativeDecoder;
import config.AppConfig;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    public static final String pathPrefix = StringDecoder.decode("", "");
    public static final String marker = StringDecoder.decode("", "");
    public static final String cacheSuffix = StringDecoder.decode("", "");
    public static final String externalPrefix = StringDecoder.decode("", "");

    /**
     * Keeps the text after the first occurrence of marker; if marker is absent, indexOf returns
     * -1, so for a three-character marker the substring starts at position 2.
     */
    public static String stripMarkerPrefix(String pathWithMarker) {
        return pathWithMarker.substring(pathWithMarker.indexOf(marker) + marker.length());
    }

    public static String getBaseDir(Context context) {
        return context.getFilesDir() + File.separator + StringDecoder.decode("", "") +
               File.separator + StringDecoder.decode("", "");
    }

    /**
     * Creates the folder and any missing parents only when it does not exist yet, and tries mkdirs
     * a second time if the first call left no directory.
     */
    public static File getOrCreateBaseDir(Context context) {
        File baseDir = new File(getBaseDir(context));
        if (!baseDir.exists()) {
            baseDir.mkdirs();
            if (!baseDir.isDirectory()) {
                baseDir.mkdirs();
            }
        }
        return baseDir;
    }

    /**
     * Makes sure the per-index folder exists, then creates an empty file with a decoded name
     * inside it; an existing file is left untouched, so its contents are kept across calls.
     */
    public static File getOrCreateIndexFile(Context context, int index) throws IOException {
        File resDir = getOrCreateBaseDir(context);
        File indexFile = new File(resDir + File.separator + index);
        if (!indexFile.exists()) {
            indexFile.mkdirs();
            if (!indexFile.isDirectory()) {
                indexFile.mkdirs();
            }
        }
        File iniFile = new File(indexFile + File.separator + StringDecoder.decode("", ""));
        if (!iniFile.exists()) {
            iniFile.createNewFile();
        }
        return iniFile;
    }

    // Maps the screen density to a bucket from 1 to 3.
    public static int getDensityBucket(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Both thresholds include their upper bound: density 1.5 gives 1, 2.0 gives 2 and 2.625
        // gives 3.
        if (density <= 1.5) {
            return 1;
        }
        return density <= 2.0f ? 2 : 3;
    }

    public static String getIndexDir(Context context, int index) {
        return getBaseDir(context) + File.separator + index;
    }

    /**
     * Uses the same density thresholds as getDensityBucket to pick one of three decoded infixes,
     * then puts the base URL, the index (twice) and the infix between decoded pieces.
     */
    public static String buildDensityUrl(Context context, int index) {
        float density = context.getResources().getDisplayMetrics().density;
        String densityInfix;
        if (density <= 1.5) {
            densityInfix = StringDecoder.decode("", "");
        } else if (density <= 2.0f) {
            densityInfix = StringDecoder.decode("", "");
        } else {
            densityInfix = StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "") + AppInfo.getBaseUrl()
            + StringDecoder.decode("", "")
            + index + StringDecoder.decode("", "")
            + densityInfix + index + StringDecoder.decode("", "");
    }

    public static String getVersionedPath(Context context, int index) {
        return buildDefaultPath(context, "", index);
    }

    public static String buildAssetPath(Context context, String assetPath) {
        return buildDefaultPath(context, assetPath, 0);
    }

    /**
     * Returns file contents, not a path: an empty or null assetPath reads the local file under the
     * index folder, otherwise the asset at assetPath, and the index is then ignored. The trailing
     * file name depends on native mode.
     */
    private static String buildDefaultPath(Context context, String assetPath, int index) {
        String suffix = File.separator
            + (AppConfig.useNative() ? StringDecoder.decode("", "")
                                     : StringDecoder.decode("", ""));
        if (TextUtils.isEmpty(assetPath)) {
            return readLocalText(context, getIndexDir(context, index) + suffix);
        }
        return readAssetText(context, assetPath + suffix);
    }

    public static String getIndexDirPath(Context context, int index) {
        // Only builds the string and reads nothing; the result starts with marker, which
        // stripMarkerPrefix removes again.
        return marker + getIndexDir(context, index) + File.separator + StringDecoder.decode("", "");
    }

    public static String getCachePath(Context context, int index) {
        // externalPrefix is put in front only in native mode.
        return (AppConfig.useNative() ? externalPrefix : "")
            + marker + getIndexDir(context, index) + File.separator
            + StringDecoder.decode("", "");
    }

    public static String getNamedCachePath(Context context, String name) {
        return (AppConfig.useNative() ? externalPrefix : "")
            + pathPrefix + name + File.separator + StringDecoder.decode("", "");
    }

    public static String getNamedDirPath(String name) {
        return pathPrefix + name + File.separator + StringDecoder.decode("", "");
    }

    public static String getResourcePath(Context context, int index, String name) {
        return buildResourcePath(context, "", index, name);
    }

    public static String getResourcePathWithBase(Context context, String base, String name) {
        return buildResourcePath(context, base, 0, name);
    }

    /**
     * Reads text in the same way as buildDefaultPath; in native mode the name is used as given,
     * otherwise a decoded ending is appended.
     */
    public static String buildResourcePath(Context context, String base, int index, String name) {
        String content = File.separator + StringDecoder.decode("", "")
            + File.separator + name
            + (AppConfig.useNative() ? "" : StringDecoder.decode("", ""));
        if (TextUtils.isEmpty(base)) {
            return readLocalText(context, getIndexDir(context, index) + content);
        }
        return readAssetText(context, base + content);
    }

    public static String readAssetText(Context context, String assetPath) {
        // Native mode hands the asset manager to NativeDecoder. Otherwise a missing or unreadable
        // asset prints its stack trace and yields "", and the finally block closes the stream even
        // after an early return.
        if (AppConfig.useNative()) {
            return NativeDecoder.readAllJson(context.getAssets(), assetPath);
        }

        InputStream in = null;
        String result = "";
        try {
            in = context.getAssets().open(assetPath);
            return readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static String readLocalText(Context context, String path) {
        // Gives null when the file does not exist, which tells a caller apart from an existing but
        // unreadable file (readFileText then returns "").
        return readExistingFile(context, path, true);
    }

    public static JSONObject loadJsonAsset(Context context, String assetPath, boolean allowNative) {
        JSONObject json = null;
        // The native reader is used only when native mode is on and the caller allows it; a parse
        // failure there returns null at once.
        boolean readNative = AppConfig.useNative() && allowNative;
        if (readNative) {
            try {
                return new JSONObject(NativeDecoder.readAllJson(context.getAssets(), assetPath));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            // A missing asset or invalid JSON leaves json null, so callers must check for null.
            json = new JSONObject(readStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    public static String readFileText(Context context, String path, boolean allowNative) {
        // Without the native path, any exception prints its stack trace and returns "", or
        // whatever text was read before the failure.
        boolean readNative = AppConfig.useNative() && allowNative;
        if (readNative) {
            return NativeDecoder.readFile(path);
        }

        String content = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            content = readStream(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return content;
    }

    public static String readExistingFile(Context context, String path, boolean allowNative) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return readFileText(context, file.getAbsolutePath(), allowNative);
    }

    public static boolean containsMarker(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Looks for pathPrefix, not marker, and an empty or null path counts as not containing it.
        return path.indexOf(pathPrefix) >= 0;
    }

    /**
     * Returns false when nothing exists at the path; otherwise it picks file or folder deletion.
     */
    public static boolean deletePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return deleteFile(path);
        }
        return deleteDirectory(path);
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.isFile() && file.delete();
    }

    /**
     * Deletes depth first: each child file or subfolder goes before the folder itself. The first
     * failed child stops the loop and returns false, leaving the later entries in place. Entries
     * that are neither files nor folders are skipped.
     */
    public static boolean deleteDirectory(String dirPath) {
        String normalized = dirPath;
        // A trailing separator is added so the path always names the folder itself.
        if (!normalized.endsWith(File.separator)) {
            normalized = normalized + File.separator;
        }
        File dir = new File(normalized);
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }

        boolean deleted = true;
        File[] children = dir.listFiles();
        for (int i = 0; i < children.length; i++) {
            if (children[i].isFile()) {
                deleted = deleteFile(children[i].getAbsolutePath());
                if (!deleted) {
                    break;
                }
            } else if (children[i].isDirectory()) {
                deleted = deleteDirectory(children[i].getAbsolutePath());
                if (!deleted) {
                    break;
                }
            }
        }
        if (!deleted) {
            return false;
        }
        return dir.delete();
    }

    /**
     * Reads 4096-character chunks with the platform default charset until read returns -1. The
     * stream is not closed here, so each caller closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        InputStreamReader reader = new InputStreamReader(in);
        char[] buffer = new char[4096];
        while (true) {
            int len = reader.read(buffer);
            if (len == -1) {
                return sb.toString();
            }
            sb.append(buffer, 0, len);
        }
    }
}
