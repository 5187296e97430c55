package fi;

import android.content.Context;

import utils.NetworkUtils;

/**
 * Fetches the daily-workout resources for the Today page. They come from the workout library's
 * server, which this build can't reach: the download reports its failure, as it does offline.
 */
public class DailyResDownloader {
    public static void download(Context context, sd.g_2.g_3 listener) {
        if (listener == null) {
            return;
        }
        listener.a(NetworkUtils.isNetworkAvailable(context) ? "server unavailable" : "no network");
    }
}
