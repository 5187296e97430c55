/*
 * Sets up the SDK in two phases and keeps the results in static fields shared by every caller.
 * init or initWithOptions stores a SettingsStore, and in debug mode initFromActivity throws if
 * that has not happened yet. initFromActivity then writes InitOptions into preferences, may start
 * UpdateService, and hands off to StartupTask. The remaining helpers cache a region-restriction
 * check, launch an activity with locale and terms extras, and read a session token from a Bundle.
 */
package ads.util;

import app.base.StringDecoder;

import app.util.EventLogger;
import app.compat.ApiLevelCheck;
import service.Links;
import service.UpdateService;
import settings.InitFlags;
import prefs.PrefsReader;
import app.settings.SettingsStore;
import startup.StartupTask;
import ads.tracking.CrashReporter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Locale;

public class SdkInitializer {

    /**
     * Set by initWithOptions and null until then; initFromActivity throws on null only when
     * debugMode is on.
     */
    private static SettingsStore callbackHandler;

    public static int configVersion;

    private static boolean trackingEnabled;

    public static boolean enabled;

    public static boolean debugEnabled;

    /**
     * Three-state cache for isRegionRestricted: -1 means not yet computed, 1 means restricted, 0
     * means not restricted.
     */
    private static int regionCache = -1;

    /**
     * Empty by default, and checkSession does nothing while it stays empty.
     */
    public static String sessionToken = "";

    /**
     * Read once by initFromActivity. retryLimit defaults to 2, and consent is written to
     * preferences only when it is non-null.
     */
    public static class InitOptions {
        public boolean debugMode = false;
        public int logLevel;
        public String appId;
        public String channelId;
        @Deprecated
        public String legacyToken;
        public boolean enableTracking;
        public Boolean consent;
        public int retryLimit = 2;
    }

    /**
     * Builds the locale's language, plus its country when present joined by a StringDecoder value,
     * and prefixes the whole with another decoded value. Returns an empty string when the locale
     * or its language is missing.
     */
    private static String getLocaleTag(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null) {
            String language = locale.getLanguage();
            if (!TextUtils.isEmpty(language)) {
                StringBuilder sb = new StringBuilder(language);
                String country = locale.getCountry();
                if (!TextUtils.isEmpty(country)) {
                    sb.append(StringDecoder.decode("", "")).append(country);
                }
                return StringDecoder.decode("", "") + sb.toString();
            }
        }
        return "";
    }

    public static void initFromActivity(Activity activity, InitOptions options) {
        Context context = activity.getApplicationContext();

        debugEnabled = options.debugMode;

        if (options.debugMode || !ApiLevelCheck.isSupported(activity)) {
            Toast.makeText(activity, StringDecoder.decode("", ""), Toast.LENGTH_SHORT)
                    .show();
        }

        if (callbackHandler == null && debugEnabled) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }

        try {
            // EventLogger.send runs only when preferences lack the decoded key. Any failure is
            // printed and the setup continues.
            boolean analyticsSent = PrefsReader.getPreferences(context).contains(StringDecoder.decode("", ""));
            if (!analyticsSent) {
                EventLogger.send(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Becomes true only when the stored log level differs from options.logLevel, and that
        // forces the update service to start below.
        boolean logLevelChanged = false;
        SdkInitializer.configVersion = options.logLevel;
        PrefsReader.setChannelId(context, options.channelId);
        PrefsReader.setRetryLimit(context, options.retryLimit);
        PrefsReader.setAppId(context, options.appId);
        if (options.consent != null) {
            PrefsReader.setConsent(context, options.consent);
        }
        SdkInitializer.trackingEnabled = options.enableTracking;

        try {
            int storedLogLevel = PrefsReader.getLogLevel(context);
            if (storedLogLevel != SdkInitializer.configVersion) {
                PrefsReader.setLogLevel(context, SdkInitializer.configVersion);
                logLevelChanged = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // Any stored update time earlier than now gives a positive interval and starts the
            // service; for example, stored 1000 and now 5000 gives 4000. Debug mode or a changed
            // log level also starts it.
            long intervalMs = System.currentTimeMillis() - PrefsReader.getLastUpdateTime(context);
            if (intervalMs > 0 || options.debugMode || logLevelChanged) {
                Intent updateEgJobIntent = UpdateService.createIntent(context);
                context.startService(updateEgJobIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Throws when the integer resource named by LayoutResIds.resId is 0, so StartupTask never
        // runs in that case.
        if (context.getResources().getInteger(LayoutResIds.resId) == 0) {
            throw new IllegalArgumentException(StringDecoder.decode("",
                    ""));
        }

        // trackingEnabled was copied from options.enableTracking earlier in this call.
        new StartupTask().run(activity, trackingEnabled);
    }

    /**
     * Same as initWithOptions with capture enabled.
     */
    public static void init(Application app, SettingsStore.Callback callback) {
        initWithOptions(app, true, callback);
    }

    /**
     * Sends an event when Remote Config reports a fetch time of -1 or a last fetch status of 0. An
     * error while reading that info is printed and leaves sendAnalytics false. The SettingsStore
     * is stored before the event is sent.
     */
    public static void initWithOptions(Application app, boolean captureEnabled, SettingsStore.Callback callback) {
        InitFlags.getInstance().setCaptureEnabled(captureEnabled);

        boolean sendAnalytics = false;
        try {
            if (FirebaseRemoteConfig.getInstance().getInfo().getFetchTimeMillis() == -1L ||
                    FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus() == 0) {
                sendAnalytics = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        callbackHandler = SettingsStore.create(callback);

        if (sendAnalytics) {
            EventLogger.send(app);
        }
    }

    /**
     * Runs the two PrefsReader checks on the first call only. Later calls return the cached value
     * even if preferences have changed since.
     */
    public static boolean isRegionRestricted(Context context) {
        if (regionCache == -1) {
            boolean restricted = PrefsReader.isRestrictedByRegion(context) || PrefsReader.isRestrictedByUser(context);
            regionCache = restricted ? 1 : 0;
        }
        return regionCache == 1;
    }

    /**
     * Delegates with withExtras set to false.
     */
    public static void startActivity(Context context, String id, int type, String termsUrl, Class<?> cls) {
        startActivityWithExtras(context, id, type, termsUrl, cls, false);
    }

    /**
     * The extras carry Links.BASE plus the locale tag, type, termsUrl, id and the withExtras flag,
     * each under a decoded key. A message goes to CrashReporter after the activity is started.
     */
    public static void startActivityWithExtras(Context context, String id, int type, String termsUrl, Class<?> cls, boolean withExtras) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(StringDecoder.decode("", ""), Links.BASE + getLocaleTag(context));
        intent.putExtra(StringDecoder.decode("", ""), type);
        intent.putExtra(StringDecoder.decode("", ""), termsUrl);
        intent.putExtra(StringDecoder.decode("", ""), id);
        intent.putExtra(StringDecoder.decode("", ""), withExtras);
        context.startActivity(intent);
        CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
    }

    /**
     * Reads a token from extras only when sessionToken is non-empty and extras is non-null, then
     * compares it with sessionToken. Any exception is printed and swallowed.
     */
    public static void checkSession(Context context, Bundle extras) {
        try {
            if (!sessionToken.isEmpty() && extras != null) {
                String token = extras.getString(StringDecoder.decode("", ""));
                boolean valid = sessionToken.equals(token);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
