/*
 * Asks the system to add one file to the media library, first through MediaScannerConnection and,
 * when the scan reports no Uri or an empty path or the call throws, by broadcasting an intent
 * whose data Uri is a decoded prefix joined to the file path.
 */
package app.capture;

import app.base.StringDecoder;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class MediaScanner {

    private static final String logTag = StringDecoder.decode("", "");

    /**
     * 兼容高版本设备调用系统MediaScannerConnection 手动扫描媒体库
     */
    public static void scanMedia(Context context, String filePath) {
        try {
            // The callback arrives asynchronously after scanFile returns, so the broadcast
            // fallback inside it can run later than this method's return.
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (uri != null && !TextUtils.isEmpty(path)) { //扫描完成回调, 如果成功则取消广播
                        return;
                    }

                    // Reached only when the scan gave a null Uri or an empty path, so the
                    // broadcast is tried as a second way to index the file.
                    sendMediaBroadcast(context, filePath);
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(logTag, StringDecoder.decode("", ""));
            // Same fallback when scanFile itself throws; the exception is swallowed, so callers
            // see no failure either way.
            sendMediaBroadcast(context, filePath);
        }
    }

    /**
     * 添加到媒体库
     */
    public static void sendMediaBroadcast(Context context, String filePath) {
        try {
            // The path is appended to the prefix as plain text, with no escaping of its
            // characters.
            Uri uri = Uri.parse(StringDecoder.decode("", "") + filePath);
            Intent mediaScanIntent = new Intent(StringDecoder.decode("", ""), uri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
