/*
 * Runs on the UI thread after an upload fails. If the activity is still alive, it closes the
 * progress dialog and shares the local file through ShareHelper, passing an empty upload path.
 */
package app.util;

import android.app.Activity;

class FailureRunnable implements Runnable {
    final ShareCallback owner;

    FailureRunnable(ShareCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Activity a = (Activity) this.owner.activityRef.get();
        if (a != null) {
            if (this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
                try {
                    this.owner.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With an empty upload path, shareToPackage skips the link-text branch and attaches
            // the local file instead.
            ShareHelper.shareWithFallback(a, this.owner.packageName, this.owner.filePath, "", this.owner.title, this.owner.subject, this.owner.text);
        }
    }
}
