package privacy;

import app.billing.PurchaseManager;

public interface PolicyListener extends PurchaseManager.BillingListener {
    default void onPageSelected(int position) {
        // 默认空实现
    }

    @Override
    default void onPurchased() {
        // 默认空实现
    }

    @Override
    default void onCancelled() {
        // 默认空实现
    }

    @Override
    default void onError() {
        // 默认空实现
    }
}
