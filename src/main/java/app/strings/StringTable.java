package app.strings;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;

import ads.AdProviderRegistry;
import ads.interstitial.AppLovinTracker;
import ads.model.Descriptor;
import ads.model.NamedBundle;
import ads2.AdsManager;
import prefs.PrefsReader;

/**
 * The waterfalls of ad units for each kind of ad. The remote configuration stores, per kind, a JSON
 * array of entries "provider|unit id", the provider being the key its class was registered under
 * (AdsManager, AppLovinTracker, AdProviderRegistry). An ad id given by the caller (a debug id) goes
 * first, with the AdMob provider of that kind. Entries without a unit id are skipped: with no
 * configuration the list is empty and the loaders report that nothing filled.
 */
public final class StringTable {
    public static final String KEY_ORDER_OPEN = "ad_order_open";
    public static final String KEY_ORDER_FULL = "ad_order_full";
    public static final String KEY_ORDER_ALT = "ad_order_alt";
    public static final String KEY_ORDER_APP_OPEN = "ad_order_app_open";
    public static final String KEY_ORDER_BANNER = "ad_order_banner";
    public static final String NEW_USER_SUFFIX = "_new";
    public static final String KEY_LAYOUT = "layout_id";
    public static final String KEY_MAX_SIZE = "max_size";

    static {
        // Touching the registries registers every provider class under its key.
        String[] registered = {AdsManager.bannerTypeKey, AppLovinTracker.firstModuleName, AdProviderRegistry.bannerKey};
    }

    private StringTable() {
    }

    /** The app-open ad shown from the splash screen. */
    public static ArrayList<Descriptor> loadProviders(Activity activity, String id) {
        return build(activity, KEY_ORDER_OPEN, id, AdsManager.otherTypeKey);
    }

    /** The app-open ad shown on a return to the app; new users may have their own order. */
    public static ArrayList<Descriptor> loadProvidersWithFlag(Activity activity, String id, boolean newUser) {
        return build(activity, KEY_ORDER_OPEN + (newUser ? NEW_USER_SUFFIX : ""), id, AdsManager.otherTypeKey);
    }

    /** The full-screen ad shown between screens. */
    public static ArrayList<Descriptor> loadAltProviders(Activity activity, String id) {
        return build(activity, KEY_ORDER_ALT, id, AdsManager.rewardTypeKey);
    }

    /** The full-screen ad of the daily workouts. */
    public static ArrayList<Descriptor> buildCardsForSection(Context context, String id, boolean newUser) {
        return build(context, KEY_ORDER_FULL + (newUser ? NEW_USER_SUFFIX : ""), id, AdsManager.rewardTypeKey);
    }

    /** The banner of a screen, shown in the given layout at most maxSize high. */
    public static ArrayList<Descriptor> buildFeed(Activity activity, int layoutId, String id, int maxSize, boolean newUser) {
        return withLayout(build(activity, KEY_ORDER_BANNER + (newUser ? NEW_USER_SUFFIX : ""), id, AdsManager.bannerTypeKey), layoutId, maxSize);
    }

    public static ArrayList<Descriptor> buildCardsForLayout(Activity activity, int layoutId, String id, int maxSize) {
        return buildFeed(activity, layoutId, id, maxSize, true);
    }

    private static ArrayList<Descriptor> withLayout(ArrayList<Descriptor> list, int layoutId, int maxSize) {
        for (Descriptor descriptor : list) {
            descriptor.getPayload().getBundle().putInt(KEY_LAYOUT, layoutId);
            descriptor.getPayload().getBundle().putInt(KEY_MAX_SIZE, maxSize);
        }
        return list;
    }

    private static ArrayList<Descriptor> build(Context context, String orderKey, String id, String defaultProvider) {
        ArrayList<Descriptor> list = new ArrayList<>();
        if (!TextUtils.isEmpty(id)) {
            list.add(new Descriptor(defaultProvider, id, new NamedBundle(id)));
        }
        try {
            JSONArray order = new JSONArray(PrefsReader.getString(context, orderKey, "[]"));
            for (int i = 0; i < order.length(); i++) {
                String[] entry = order.optString(i).split("\\|", 2);
                if (entry.length == 2 && !TextUtils.isEmpty(entry[0]) && !TextUtils.isEmpty(entry[1])) {
                    list.add(new Descriptor(entry[0], entry[1], new NamedBundle(entry[1])));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
