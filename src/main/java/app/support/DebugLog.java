/*
 * Writes an error message to the Android log under a fixed tag, only when AppConfig.debug is true.
 */
package app.support;

import app.base.StringDecoder;
import config.AppConfig;

import android.util.Log;

public class DebugLog {

    public static void logError(String msg) {
        if (AppConfig.debug) {
            Log.e(StringDecoder.decode("", ""), msg);
        }
    }
}
