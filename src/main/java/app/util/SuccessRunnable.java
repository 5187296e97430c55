/*
 * Runs on the UI thread after a successful upload. If the activity is still alive, it dismisses
 * the progress dialog and then shares through ShareHelper with the uploaded path, so
 * shareToPackage can build link text for the matching package.
 */
package app.util;

import android.app.Activity;

class SuccessRunnable implements Runnable {
    final ShareCallback owner;
    final String pathFile;

    SuccessRunnable(ShareCallback owner, String str) {
        this.owner = owner;
        this.pathFile = str;
    }

    @Override
    public void run() {
        Activity a = (Activity) this.owner.activityRef.get();
        if (a != null) {
            // The dialog is dismissed only if still showing; dismiss errors are printed and do not
            // stop the share.
            if (this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
                try {
                    this.owner.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The uploaded path sits in the s slot of shareToPackage, while filePath stays the
            // local file used for the install check and for any chooser share.
            ShareHelper.shareWithFallback(a, this.owner.packageName, this.owner.filePath, this.pathFile, this.owner.title, this.owner.subject, this.owner.text);
        }
    }
}
