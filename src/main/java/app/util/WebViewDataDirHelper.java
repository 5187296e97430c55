/*
 * On API 28 and above, and only when FeatureFlags.isReviewPromptEnabled returns true, gives each
 * process other than the main one its own WebView data directory suffix. It then inspects a lock
 * file in the app's data directory. The process name comes from PidFileReader.readFirstLine.
 * checkDataDirLock tries to lock the file for the chosen suffix and deletes and recreates it when
 * the lock cannot be taken.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import app.base.StringDecoder;
import app.config2.FeatureFlags;

public class WebViewDataDirHelper {
    /**
     * Recreates the file as empty only when the caller's delete succeeded and the file is now
     * absent; exceptions are printed.
     */
    private static void ensureFile(File file, boolean isDeleted) {
        try {
            if (isDeleted && !file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setWebViewDataDirectory(Context context) {
        if (Build.VERSION.SDK_INT >= 28 && FeatureFlags.isReviewPromptEnabled(context)) {
            try {
                String suffix = "";
                String currentProcessName = PidFileReader.readFirstLine();
                if (!TextUtils.equals(context.getPackageName(), currentProcessName)) {
                    // A name that differs from the package but is empty falls back to the package
                    // name, so this branch never calls setDataDirectorySuffix with an empty
                    // string.
                    if (TextUtils.isEmpty(currentProcessName)) {
                        currentProcessName = context.getPackageName();
                    }
                    suffix = currentProcessName;
                    // setDataDirectorySuffix must run before the process first uses WebView,
                    // otherwise it throws IllegalStateException; the catch below absorbs that.
                    WebView.setDataDirectorySuffix(currentProcessName);
                    // The lock-file suffix gets an extra prefix after the WebView call; the main
                    // process keeps an empty suffix.
                    suffix = StringDecoder.decode("", "") + suffix;
                }
                checkDataDirLock(context, suffix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void checkDataDirLock(Context context, String suffix) {
        File file = new File(context.getDataDir().getAbsolutePath() + StringDecoder.decode("", "") + suffix + StringDecoder.decode("", ""));
        if (file.exists()) {
            try {
                // tryLock returns null when another process holds the lock, and then the file is
                // deleted and recreated. A lock taken here is released immediately.
                FileLock tryLock = new RandomAccessFile(file, StringDecoder.decode("", "")).getChannel().tryLock();
                if (tryLock != null) {
                    tryLock.close();
                } else {
                    ensureFile(file, file.delete());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, such as a lock already held within this JVM, the file is
                // deleted if present and recreated if the delete succeeded.
                ensureFile(file, file.exists() ? file.delete() : false);
            }
        }
    }
}
