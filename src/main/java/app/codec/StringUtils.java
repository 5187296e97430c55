/*
 * Converts between String and bytes by charset name, with UTF-8 shortcuts. Null input returns null
 * instead of throwing. An unsupported charset name comes back as an IllegalStateException whose
 * message holds the charset name and the original exception text.
 */
package app.codec;

import java.io.UnsupportedEncodingException;

public class StringUtils {
    public static byte[] getBytesUtf8(String string) {
        return getBytes(string, "UTF-8");
    }

    private static IllegalStateException newEncodingException(String charsetName, UnsupportedEncodingException e) {
        return new IllegalStateException(charsetName + ": " + e);
    }

    public static byte[] getBytes(String string, String charsetName) {
        if (string == null) {
            return null;
        }
        try {
            return string.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw newEncodingException(charsetName, e);
        }
    }

    public static String newStringUtf8(byte[] bytes) {
        return newString(bytes, "UTF-8");
    }

    public static String newString(byte[] bytes, String charsetName) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw newEncodingException(charsetName, e);
        }
    }
}
