package settings;

import android.content.Context;

import app.billing.SubscriptionHelper;

/** The user's stored purchase state. */
public class UserPrefs {

    /** The user holds a store-confirmed remove-ads subscription. */
    public static boolean isSubscribed(Context context) {
        return SubscriptionHelper.isActive(context);
    }
}
