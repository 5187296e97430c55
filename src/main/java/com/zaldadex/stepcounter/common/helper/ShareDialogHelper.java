package com.zaldadex.stepcounter.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;

import steptracker.stepcounter.pedometer.utils.StorageUtils;

/**
 * Turns a view into a picture for sharing: draws it into a bitmap, writes it as a JPEG into the
 * share folder and posts message 8192 to the handler, with arg1 the share type and obj the file's
 * path (null when the picture could not be written). The screen that asked then opens the share.
 */
public class ShareDialogHelper {
    public static final int MSG_SHARE_READY = 8192;
    public static final int REQUEST_STORAGE = 4096;

    private final Context context;
    private final Handler handler;
    private final View view;
    private final String name;
    private final int shareType;

    public ShareDialogHelper(Activity activity, Handler handler, View view, String name, int shareType) {
        this((Context) activity, handler, view, name, shareType);
    }

    public ShareDialogHelper(Fragment fragment, Handler handler, View view, String name, int shareType) {
        this(fragment.requireContext(), handler, view, name, shareType);
    }

    private ShareDialogHelper(Context context, Handler handler, View view, String name, int shareType) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.view = view;
        this.name = name;
        this.shareType = shareType;
        save();
    }

    /** The picture goes to the app's own cache, so a denied storage permission stops nothing. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save();
        }
    }

    private void save() {
        String path = null;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            String fileName = (TextUtils.isEmpty(name) ? "share_" + shareType : name) + ".jpg";
            File file = new File(StorageUtils.getShareDir(context), fileName);
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // JPEG has no transparency: what the view leaves clear shows white.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                path = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bitmap.recycle();
            }
        }
        if (handler != null) {
            handler.obtainMessage(MSG_SHARE_READY, shareType, 0, path).sendToTarget();
        }
    }
}
