package app.base;

import app.decode.NativeDecoder;

import java.nio.charset.StandardCharsets;

public final class StringDecoder {

    private static final NativeDecoder decoder = new NativeDecoder();


    public static String decode(String key, String data) {
        byte[] decodedBytes = NativeDecoder.decodeBytes(key, data);
        return new String(decodedBytes, StandardCharsets.UTF_8);
    }

    /** decode of a string hidden without a key, as some callers write it. */
    public static String decode(String hex) {
        return decode(hex, "");
    }

    /** decode, as some callers write it. */
    public static String a(String key, String data) {
        return decode(key, data);
    }

    /** decode, as some callers write it. */
    public static String dec(String key, String data) {
        return decode(key, data);
    }
}
