package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plan the user holds. It is set only by {@link PurchaseManager#applyPlan}, from purchases
 * the store confirmed (a new purchase or a restored one); 0 means no plan. Without the store no
 * plan is ever recorded, so every check below answers "not premium".
 */
public class PlanStateTracker {
    private static PlanStateTracker instance;
    private final SharedPreferences prefs;

    private PlanStateTracker(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("plan_state", Context.MODE_PRIVATE);
    }

    public static synchronized PlanStateTracker getInstance(Context context) {
        if (instance == null) {
            instance = new PlanStateTracker(context);
        }
        return instance;
    }

    public int getPlan() {
        return prefs.getInt("plan_id", 0);
    }

    public void setPlan(int planId) {
        prefs.edit().putInt("plan_id", planId).apply();
    }

    public boolean isPremium() {
        return getPlan() != 0;
    }

    public boolean isActive() {
        return isPremium();
    }

    public boolean isSubscribed() {
        return isPremium();
    }

    public boolean isPurchased() {
        return isPremium();
    }

    public boolean isUnlocked() {
        return isPremium();
    }

    public boolean isEnabled() {
        return isPremium();
    }

    public boolean hasActivePlan() {
        return isPremium();
    }

    /** Reads the stored plan again (it is read from the preferences on every check). */
    public void update(Context context) {
        getPlan();
    }
}
