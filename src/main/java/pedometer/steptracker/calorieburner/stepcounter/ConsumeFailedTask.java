/*
 * Runs on the UI thread after a consume request fails and shows a short toast with the error text
 * handed to the callback.
 */
package pedometer.steptracker.calorieburner.stepcounter;

import android.widget.Toast;

class ConsumeFailedTask implements Runnable {

    final PurchaseCallback callback;
    final String error;

    ConsumeFailedTask(PurchaseCallback callback, String error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        Toast.makeText(callback.activity, "消耗失败" + error, Toast.LENGTH_SHORT).show();
    }

}
