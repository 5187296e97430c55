package ads.support;

import android.content.Context;

import org.json.JSONObject;

import app.util.EventLogger;
import prefs.PrefsReader;

/**
 * Logs each ad event (request, impression, click, failure, close) of an ad unit as an analytics
 * event. The remote setting "ad_event_log" (a JSON object of 0/1 per event) can turn each kind off.
 */
public class AdEventLogger {
    private static final String SETTINGS_KEY = "ad_event_log";
    private static AdEventLogger instance;

    public static synchronized AdEventLogger getInstance() {
        if (instance == null) {
            instance = new AdEventLogger();
        }
        return instance;
    }

    private boolean isAllowed(Context context, String event) {
        try {
            return new JSONObject(PrefsReader.getString(context, SETTINGS_KEY, "{}")).optInt(event, 1) == 1;
        } catch (Exception e) {
            return true;
        }
    }

    public boolean isRequestAllowed(Context context) {
        return isAllowed(context, "request");
    }

    public boolean isImpressionAllowed(Context context) {
        return isAllowed(context, "impression");
    }

    public boolean isClickAllowed(Context context) {
        return isAllowed(context, "click");
    }

    public boolean isFailureAllowed(Context context) {
        return isAllowed(context, "failure");
    }

    public boolean isClosedAllowed(Context context) {
        return isAllowed(context, "closed");
    }

    public void logEvent(Context context, String adUnit, String event) {
        EventLogger.logEvent(context, adUnit, event);
    }

    public void logEventWithValue(Context context, String adUnit, String event, String value) {
        EventLogger.logEvent(context, adUnit, event + "_" + value);
    }
}
