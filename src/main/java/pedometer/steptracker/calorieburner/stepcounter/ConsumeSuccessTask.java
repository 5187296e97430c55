/*
 * Runs on the UI thread after a successful consume. It shows the product id, drops that purchase
 * from the activity's set, hides the consume button once the set is empty, and enables the button
 * again.
 */
package pedometer.steptracker.calorieburner.stepcounter;

import android.view.View;
import android.widget.Toast;

class ConsumeSuccessTask implements Runnable {

    final PurchaseCallback callback;

    ConsumeSuccessTask(PurchaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.activity, "已消耗" + callback.productId, Toast.LENGTH_SHORT).show();
        callback.activity.purchases.remove(callback.purchase);
        if (callback.activity.purchases.size() == 0) {
            callback.activity.consumeButton.setVisibility(View.GONE);
        }
        callback.activity.consumeButton.setEnabled(true);
    }

}
