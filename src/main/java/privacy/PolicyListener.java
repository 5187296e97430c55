/*
 * Adds a page-selection callback to the billing listener and gives it and the three overridden
 * purchase callbacks empty defaults, so implementers override only what they use.
 */
package privacy;

import app.billing.PurchaseManager;

public interface PolicyListener extends PurchaseManager.BillingListener {
    default void onPageSelected(int position) {
        // 默认空实现
    }

    @Override
    default void onPurchaseSuccess() {
        // 默认空实现
    }

    @Override
    default void onPurchaseUnavailable() {
        // 默认空实现
    }

    @Override
    default void onPurchaseError() {
        // 默认空实现
    }
}
