/*
 * Receives the result of a consume request for one purchase and passes each outcome to the
 * activity's UI thread as a task. It carries the activity, product id and purchase that those
 * tasks read, so a success task can remove exactly this purchase from the set.
 */
package pedometer.steptracker.calorieburner.stepcounter;

import com.android.billingclient.api.Purchase;

import billing1.ConsumeResultCallback;

class PurchaseCallback implements ConsumeResultCallback {

    final DebugAddStepActivity activity;
    final String productId;
    final Purchase purchase;

    PurchaseCallback(DebugAddStepActivity activity, String productId, Purchase purchase) {
        this.activity = activity;
        this.productId = productId;
        this.purchase = purchase;
    }

    @Override
    public void onConsumeFailed(String error) {
        activity.runOnUiThread(new ConsumeFailedTask(this, error));
    }

    @Override
    public void onConsumeSuccess() {
        activity.runOnUiThread(new ConsumeSuccessTask(this));
    }

    @Override
    public void onInitFailed(String error) {
        activity.runOnUiThread(new InitFailedTask(this, error));
    }
}
