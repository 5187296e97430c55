/*
 * Runs on the UI thread when the callback reports an init failure, and shows a short toast with
 * the error text.
 */
package pedometer.steptracker.calorieburner.stepcounter;

import android.widget.Toast;

class InitFailedTask implements Runnable {

    final PurchaseCallback callback;
    final String error;

    InitFailedTask(PurchaseCallback callback, String error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        Toast.makeText(callback.activity, "消耗init失败" + error, Toast.LENGTH_SHORT).show();
    }

}
