/*
 * Saves a downloaded stream to the backup file path given by BackupMerger, checks Google Play
 * Services once per process and caches the outcome, and builds a Drive client. The client uses
 * NetHttpTransport and Gson with a request initializer supplied by the caller. The cached Play
 * Services state is the only state the class holds.
 */
package app.backup;

import app.base.StringDecoder;
import app.util.ErrorReporter;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 备份文件相关的工具：保存下载的流、检查 Google Play Services 是否可用、创建 Drive 服务等。
 */
public class DriveBackupManager {
    /**
     * -1 means not yet checked, 1 means available, and 0 means unavailable or the check threw.
     */
    private static int playServicesState = -1;

    /*
    检查 Play Services 可用性并记录日志
    */
    public static boolean checkPlayServices(Context context) {
        if (playServicesState == -1) {
            // Setting the state to 0 before the check means an exception leaves it at 0, and later
            // calls do not retry.
            playServicesState = 0;

            try {
                int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                // 0 is ConnectionResult.SUCCESS.
                if (status == 0) {
                    playServicesState = 1;
                    ErrorReporter.logFullAlt(context,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            "",
                            null);
                } else {
                    ErrorReporter.logFullAlt(context,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            "",
                            null);
                }
            } catch (Throwable e) {
                ErrorReporter.logException(context, StringDecoder.decode("", ""), e, false);
            }
        }
        return playServicesState == 1;
    }

    /*
     将输入流保存为本地备份文件，失败时返回空字符串
     */
    public static String saveStreamToFile(Context context, InputStream inputStream) {
        // Resolving the path also creates the cache directory if it is missing.
        String backupPath = BackupMerger.getBackupFilePath(context);
        FileOutputStream fos = null;
        String resultPath = backupPath;

        try {
            File file = new File(resultPath);
            // Any previous backup at the path is removed and the file is recreated empty before
            // writing.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            fos = new FileOutputStream(resultPath);
            byte[] buf = new byte[8192];
            int len;
            // Copies the stream in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } catch (IOException e) {
            // Callers detect a failure by the empty string.
            resultPath = "";
        } finally {
            // The caller's inputStream is also closed here, so it cannot be reused. Errors while
            // closing are ignored, and the path is still returned.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
        }

        return resultPath;
    }

    /*
    配置并创建 Google Drive 服务实例。
    */
    public static Drive createDriveService(com.google.api.client.http.HttpRequestInitializer initializer) {
        // A new transport and the shared Gson factory are used on each call, and the application
        // name is set from a decoded string.
        return (new Drive.Builder(new com.google.api.client.http.javanet.NetHttpTransport(),
                com.google.api.client.json.gson.GsonFactory.getDefaultInstance(),
                initializer))
                .setApplicationName(StringDecoder.decode("", ""))
                .build();
    }
}
