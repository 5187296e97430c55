/*
 * Checks Decoder.a before any native decoding call. When it is false, most methods return null,
 * decodeInPlace does nothing, decodeBytes returns the input's plain bytes and showRatePrompt shows
 * the closing dialog. Errors from the native calls are caught as Throwable, printed and turned
 * into null or a no-op, so link errors do not reach callers. decodeBytes is the one exception,
 * since it has no catch.
 */
package app.decode;

import android.app.Activity;
import android.content.res.AssetManager;

import app.lp.decode.Decoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class NativeDecoder {
    /**
     * Reads the whole asset into memory, decodes it natively and returns it as UTF-8 text. The
     * stream is closed on every path, and null comes back when native decoding gives null or
     * anything throws.
     */
    public static String readZipAsset(AssetManager am, String assetName) {
        if (!Decoder.a) {
            return null;
        }
        InputStream is = null;
        String str = null;
        try {
            is = am.open(assetName);
            byte[] bytes = Decoder.decodeZipNative(readAll(is));
            if (bytes != null) {
                str = new String(bytes, StandardCharsets.UTF_8);
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return str;
            }
            if (is != null) {
                try {
                    is.close();
                    return null;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return null;
                }
            }
            return null;
        } catch (Throwable ignored) {
            ignored.printStackTrace();

            if (is != null) {
                try {
                    is.close();
                    return null;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Copies through an 8192-byte buffer until read returns -1, so the whole stream is held in
     * memory at once.
     */
    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * With native code loaded it returns true and shows nothing. Otherwise it returns whatever
     * showRateDialog gives, which is false.
     */
    public static boolean showRatePrompt(Activity activity, String url) {
        if (Decoder.a) {
            return true;
        }

        return MarketRateHelper.showRateDialog(activity, url);
    }

    /**
     * totalDecoded is the stream position of data[offset]. If decoding throws, the bytes stay as
     * they were read.
     */
    public static void decodeInPlace(byte[] data, int offset, int length, long totalDecoded) {
        try {
            if (Decoder.a) {
                Decoder.decodeNative(data, offset, length, totalDecoded);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * getBytes uses the platform default charset. Native errors are not caught here.
     */
    public static byte[] decodeBytes(String hex, String key) {
        if (!Decoder.a) {
            return hex.getBytes();
        }
        return Decoder.decodeBytesNative(hex, key);
    }

    /**
     * Gives null when native code is not loaded or the call throws.
     */
    public static String decodeString(String hex) {
        try {
            if (Decoder.a) {
                return Decoder.dcs(hex);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same null rules as decodeString, but through a separate native routine.
     */
    public static String decodeServerString(String hex) {
        try {
            if (Decoder.a) {
                return Decoder.decodeStringServer(hex);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same null rules as decodeString. The AssetManager and path are passed to native code
     * unchanged.
     */
    public static String readAllJson(AssetManager mgr, String path) {
        try {
            if (Decoder.a) {
                return Decoder.getAllJsonNative(mgr, path);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same null rules as decodeString. The path is passed to native code unchanged.
     */
    public static String readFile(String filePath) {
        try {
            if (Decoder.a) {
                return Decoder.readFileNative(filePath);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isNativeLoaded() {
        return Decoder.a;
    }
}
