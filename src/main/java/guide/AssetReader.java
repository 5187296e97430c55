/*
 * Loads an app asset into a String through one lazily created shared instance, and separately
 * looks up an installed package's version code. readAsset opens the named asset and passes the
 * stream to readStream, which copies it in 1024-byte chunks. Failures produce an empty string, or
 * 0 for the version code, instead of an exception.
 */
package guide;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
    private static AssetReader instance;

    private AssetReader() {}

    public static synchronized AssetReader getInstance() {
        if (instance == null) {
            instance = new AssetReader();
        }
        return instance;
    }

    /**
     * Returns 0 when the package is not installed or the lookup throws for any other reason.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Decodes the bytes with the platform default charset. If an IOException occurs partway
     * through, the bytes already copied are still returned.
     */
    private String readStream(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byteArrayOutputStream.close();
            inputStream.close();
        } catch (IOException ignored) {
        }
        return byteArrayOutputStream.toString();
    }

    public String readAsset(Context context, String jsonName) {
        try {
            InputStream inputStream = context.getResources().getAssets().open(jsonName);
            return this.readStream(inputStream);
        } catch (Exception ignored) {
        }
        return "";
    }
}
