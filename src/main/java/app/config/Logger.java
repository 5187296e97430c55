/*
 * Joins a numeric code with a count, an index or text into one string and passes it to the logger
 * held by AppConfig, each method under its own fixed key. Every method checks
 * AppConfig.getLogger() for null first, so calls made before a logger exists are dropped, not
 * queued. The separators between fields are decoded again on each call.
 */
package app.config;

import app.base.StringDecoder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import config.AppConfig;

public class Logger {
    /**
     * The keys are decoded once, during class initialization, so StringDecoder must already work
     * when Logger is first touched.
     */
    private static final String logKey1 = StringDecoder.decode("", "");
    private static final String logKey2 = StringDecoder.decode("", "");
    private static final String logKey3 = StringDecoder.decode("", "");
    private static final String logKey4 = StringDecoder.decode("", "");
    private static final String logKey5 = StringDecoder.decode("", "");
    private static final String logKey6 = StringDecoder.decode("", "");
    private static final String logKey7 = StringDecoder.decode("", "");
    private static final String logKey8 = StringDecoder.decode("", "");
    private static final String logKey9 = StringDecoder.decode("", "");
    private static final String logKey10 = StringDecoder.decode("", "");
    private static final String logKey11 = StringDecoder.decode("", "");
    private static final String logKey12 = StringDecoder.decode("", "");
    private static final String logKey13 = StringDecoder.decode("", "");
    private static final String logKey14 = StringDecoder.decode("", "");
    private static final String logKey15 = StringDecoder.decode("", "");
    private static final String logKey16 = StringDecoder.decode("", "");
    private static final String logKey17 = StringDecoder.decode("", "");
    private static final String logKey18 = StringDecoder.decode("", "");
    private static final String logKey19 = StringDecoder.decode("", "");
    private static final String logKey20 = StringDecoder.decode("", "");
    private static final String logKey21 = StringDecoder.decode("", "");
    private static final String logKey22 = StringDecoder.decode("", "");
    private static final String logKey23 = StringDecoder.decode("", "");
    private static final String logKey24 = StringDecoder.decode("", "");
    private static final String logKey25 = StringDecoder.decode("", "");
    private static final String logKey26 = StringDecoder.decode("", "");
    private static final String logKey27 = StringDecoder.decode("", "");
    private static final String logKey28 = StringDecoder.decode("", "");
    private static final String logKey29 = StringDecoder.decode("", "");
    private static final String logKey30 = StringDecoder.decode("", "");
    private static final String logKey31 = StringDecoder.decode("", "");
    private static final String logKey32 = StringDecoder.decode("", "");
    private static final String logKey33 = StringDecoder.decode("", "");
    private static final String logKey34 = StringDecoder.decode("", "");
    private static final String logKey35 = StringDecoder.decode("", "");
    private static final String logKey36 = StringDecoder.decode("", "");
    private static final String logKey37 = StringDecoder.decode("", "");
    private static final String logKey38 = StringDecoder.decode("", "");
    private static final String logKey39 = StringDecoder.decode("", "");

    private static List<String> pendingLogs = new CopyOnWriteArrayList<>();
    private static boolean initialized = false;

    /**
     * Output is code, separator, location, separator, message, logged under logKey3. Because code
     * + metric is int plus String, the int becomes text. For example, the -1 passed by
     * ConfigLoader gives "-1" followed by the separator.
     */
    public static void logWithDetails(int code, String location, String message) {
        if (AppConfig.getLogger() != null) {
            String metric = StringDecoder.decode("", "");
            String tag = StringDecoder.decode("", "");
            AppConfig.getLogger().log(logKey3, code + metric + location + tag + message);
        }
    }

    /**
     * Logs code, separator, count under logKey7.
     */
    public static void logCountA(int code, int count) {
        if (AppConfig.getLogger() != null) {
            String metric = StringDecoder.decode("", "");
            AppConfig.getLogger().log(logKey7, code + metric + count);
        }
    }

    /**
     * Logs code, index and detail, each field after the first led by its own separator, under
     * logKey9.
     */
    public static void logIndexDetails(int code, int index, String detail) {
        if (AppConfig.getLogger() != null) {
            String metric = StringDecoder.decode("", "");
            String tag = StringDecoder.decode("", "");
            AppConfig.getLogger().log(logKey9, code + metric + index + tag + detail);
        }
    }

    /**
     * Same layout as logCountA, under logKey8.
     */
    public static void logCountB(int code, int count) {
        if (AppConfig.getLogger() != null) {
            String metric = StringDecoder.decode("", "");
            AppConfig.getLogger().log(logKey8, code + metric + count);
        }
    }

    /**
     * Same three-field layout as logIndexDetails but with a count, under logKey6.
     */
    public static void logCountDetails(int code, int count, String detail) {
        if (AppConfig.getLogger() != null) {
            String metric = StringDecoder.decode("", "");
            String tag = StringDecoder.decode("", "");
            AppConfig.getLogger().log(logKey6, code + metric + count + tag + detail);
        }
    }

    /**
     * Two-field code and count entry, under logKey4.
     */
    public static void logCountC(int code, int count) {
        if (AppConfig.getLogger() != null) {
            String metric = StringDecoder.decode("", "");
            AppConfig.getLogger().log(logKey4, code + metric + count);
        }
    }

    /**
     * Two-field code and count entry, under logKey5.
     */
    public static void logCountD(int code, int count) {
        if (AppConfig.getLogger() != null) {
            String metric = StringDecoder.decode("", "");
            AppConfig.getLogger().log(logKey5, code + metric + count);
        }
    }
}
