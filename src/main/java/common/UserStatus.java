package common;

import android.content.Context;

import app.billing.PlanStateTracker;

/** The user's standing with the store. */
public class UserStatus {

    /** The user holds a store-confirmed premium plan. */
    public static boolean isPro(Context context) {
        return PlanStateTracker.getInstance(context).isPremium();
    }
}
