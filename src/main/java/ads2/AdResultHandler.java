/*
 * Carries the result of AdsManager initialization back to the app-open provider. It logs the
 * success flag and posts a ResultPoster onto the activity's UI thread, which then either requests
 * the ad or reports failure to the listener.
 */
package ads2;

import app.base.StringDecoder;

import android.app.Activity;

import ads.base.AdProvider;
import ads.tracking.CrashReporter;

class AdResultHandler implements LoadCallback {

    final AppOpenAdProvider provider;
    final Activity activity;
    final AdProvider.AdListener2 listener;

    AdResultHandler(AppOpenAdProvider provider, Activity activity, AdProvider.AdListener2 listener) {
        this.provider = provider;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onComplete(boolean success) {
        CrashReporter.getInstance().logMessage(activity, StringDecoder.decode("", "")+success);
        activity.runOnUiThread(new ResultPoster(this, success));
    }
}
