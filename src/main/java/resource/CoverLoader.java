package resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Puts the plan covers' zip (shipped in the assets) into the app's files, once. While it copies,
 * the handler hears message 32769 with arg1 the progress; above 100 the file is ready, -1 says
 * it failed (the screens keep their default header then).
 */
public class CoverLoader {
    public static final int MSG_PROGRESS = 32769;
    private static final String KEY_STATE = "cover_loader_started";
    private final String assetPath;
    private final String fileName;
    private final int version;
    private WeakReference<Handler> handlerRef;
    private boolean started;

    public CoverLoader(String assetPath, String fileName, int version) {
        this.assetPath = assetPath;
        this.fileName = fileName;
        this.version = version;
    }

    /** Where the zip of that name is kept. */
    public static File getCoverFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName);
    }

    /** True when the covers are ready already, so nothing needs loading. */
    public boolean init(Context context, Handler handler, Bundle savedState) {
        handlerRef = new WeakReference<>(handler);
        started = savedState != null && savedState.getBoolean(KEY_STATE, false);
        File file = getCoverFile(context, fileName);
        return file.exists() && context.getSharedPreferences("cover_loader", Context.MODE_PRIVATE)
                .getInt(fileName, 0) >= version;
    }

    public void saveState(Bundle outState) {
        outState.putBoolean(KEY_STATE, started);
    }

    /** Copies the zip out of the assets on a worker thread. */
    public void load(Context context) {
        final Context appContext = context.getApplicationContext();
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 101;
                File target = getCoverFile(appContext, fileName);
                try (InputStream in = appContext.getAssets().open(assetPath);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    appContext.getSharedPreferences("cover_loader", Context.MODE_PRIVATE).edit()
                            .putInt(fileName, version).apply();
                } catch (Exception e) {
                    target.delete();
                    result = -1;
                }
                Handler handler = handlerRef == null ? null : handlerRef.get();
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, MSG_PROGRESS, result, 0));
                }
            }
        }).start();
    }
}
