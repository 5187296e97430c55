package helper;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.FileCache;

/** Turns a picked picture's Uri into a file path the feedback mail can attach. */
public class UriUtils {

    /**
     * A file Uri gives its own path; a content Uri is copied into the app's cache and gives the
     * copy's path. Null when the Uri can't be read.
     */
    public static String resolveFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = FileCache.ensureInternalCacheDir(context);
        File copy = new File(dir, "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(copy).toString();
    }
}
