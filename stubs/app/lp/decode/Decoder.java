/*
 * Stand-in for app.lp.decode.Decoder, the app's native decoder library (strings, assets and
 * files hidden from a reader), which can't be had. It reports itself not loaded (a == false)
 * and decodes nothing: each entry point returns null, so callers take their not-loaded path.
 */
package app.lp.decode;

import android.content.res.AssetManager;

public class Decoder {
    /** Whether the native library is loaded: never, here. */
    public static boolean a = false;

    public static boolean debug = false;

    public static byte[] decodeZipNative(byte[] data) {
        return null;
    }

    public static void decodeNative(byte[] data, int offset, int length, long totalDecoded) {
    }

    public static byte[] decodeBytesNative(String hex, String key) {
        return null;
    }

    public static String dcs(String hex) {
        return null;
    }

    public static String decodeStringServer(String hex) {
        return null;
    }

    public static String getAllJsonNative(AssetManager mgr, String path) {
        return null;
    }

    public static String readFileNative(String path) {
        return null;
    }
}
