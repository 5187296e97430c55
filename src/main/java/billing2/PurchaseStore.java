/*
 * Stores a purchase flag in the preferences returned by PrefsReader and decides whether analytics
 * events are forwarded. The static isPurchased and markPurchased methods work on one shared
 * preference key. The singleton from getInstance loads a second preference value once, caches it
 * as a state flag, and passes events to AnalyticsLogger only when that flag is active.
 */
package billing2;

import app.base.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import ads.policy.AnalyticsLogger;

import prefs.PrefsReader;

public class PurchaseStore {

    private static PurchaseStore instance;
    /**
     * Both isPurchased and markPurchased use this key, so they always refer to the same preference
     * entry.
     */
    private static String purchaseKey = StringDecoder.dec("",
            "");
    /**
     * Only loadState changes this, and it always leaves 0 or 1, so the value is loaded at most
     * once per instance. Later preference changes are not seen by this instance.
     */
    private int state = -1;

    private PurchaseStore() {}

    // The state is read lazily from the preferences: -1 unknown, 0 inactive, 1 active.
    private boolean isActive(Context context) {
        if (this.state == -1) {
            loadState(context);
        }
        return this.state == 1;
    }

    private void loadState(Context context) {
        // Starting from 0 means a missing, empty or non-matching stored value leaves the store
        // inactive.
        this.state = 0;
        String value =
                PrefsReader.getString(context, StringDecoder.dec("", ""),
                        StringDecoder.dec("", ""));
        if (!TextUtils.isEmpty(value) && value.equals(
                StringDecoder.dec("", ""))) {
            this.state = 1;
        }
    }

    /**
     * A static synchronized method already holds the PurchaseStore.class monitor, so the inner
     * block re-enters the same lock. Either way, the instance is created at most once.
     */
    public static synchronized PurchaseStore getInstance() {
        PurchaseStore storeHelper;
        synchronized (PurchaseStore.class) {
            if (instance == null) {
                instance = new PurchaseStore();
            }
            storeHelper = instance;
        }
        return storeHelper;
    }

    public static boolean isPurchased(Context context) {
        // Only the key's presence is tested, so any stored value counts as purchased.
        return PrefsReader.getPreferences(context).contains(purchaseKey);
    }

    public static void markPurchased(Context context) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so isPurchased sees the flag straight away.
        PrefsReader.getPreferences(context).edit().putBoolean(purchaseKey, true).apply();
    }

    public void logEvent(Context context, String event, String value) {
        // Because of short-circuit evaluation, an empty event or value returns before isActive, so
        // the preferences are not read for it.
        if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(value) && isActive(context)) {
            AnalyticsLogger.logParam(context, event,
                    StringDecoder.dec("", ""), value);
        }
    }

}
