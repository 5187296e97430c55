package si;

import android.app.Activity;
import android.content.Context;

import app.billing.PlanStateTracker;
import app.billing.PurchaseManager;

/**
 * The app-wide purchase checker: on start it asks the store for the user's purchases through
 * {@link PurchaseManager} (which records a confirmed plan), and answers whether a plan is held.
 */
public class IapManager {
    private static IapManager instance;
    private final Context appContext;
    private PurchaseManager purchaseManager;

    private IapManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized IapManager getInstance(Context context) {
        if (instance == null) {
            instance = new IapManager(context);
        }
        return instance;
    }

    public static IapManager get(Context context) {
        return getInstance(context);
    }

    /** Starts a purchase check in the background; an activity is needed for its dialogs. */
    public void init(Context context) {
        if (context instanceof Activity) {
            stop(context);
            purchaseManager = new PurchaseManager((Activity) context, true);
        }
    }

    /** Checks the purchases again (or starts the first check). */
    public void refresh(Context context) {
        if (purchaseManager != null) {
            purchaseManager.start2();
        } else {
            init(context);
        }
    }

    /** Ends the running check and the store connection. */
    public void stop(Context context) {
        if (purchaseManager != null) {
            purchaseManager.dispose();
            purchaseManager = null;
        }
    }

    public boolean isPremium() {
        return PlanStateTracker.getInstance(appContext).isPremium();
    }

    public boolean isPurchased() {
        return isPremium();
    }
}
