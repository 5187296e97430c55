/*
 * Writes debug text to the Android error log, but only while AppConfig.debugEnabled is on.
 */
package app.config;

import app.base.StringDecoder;

import android.util.Log;

import config.AppConfig;

public class DebugLog {

    public static void logDebug(String debugInfo) {
        if (AppConfig.debugEnabled) {
            Log.e(StringDecoder.decode("", ""), debugInfo);
        }
    }

}
