package billingflow;

import app.billing.PurchaseManager;

/**
 * A {@link PurchaseManager.BillingListener} for screens that only follow the purchase checks:
 * each check reports its mode (the code it was started with), whether it failed, and the error.
 */
public interface BillingStateListener extends PurchaseManager.BillingListener {
    void onCheckResult(int mode, boolean failed, String error);

    /** Runs first when a check of the given mode ends. */
    default void onCheckMode(int mode) {
    }

    @Override
    default void onPurchasesChecked(int requestCode, boolean failed, String error) {
        onCheckResult(requestCode, failed, error);
    }

    @Override
    default void onPurchaseSuccess() {
    }

    @Override
    default void onPurchaseUnavailable() {
    }

    @Override
    default void onPurchaseError() {
    }
}
