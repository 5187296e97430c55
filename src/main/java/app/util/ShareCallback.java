/*
 * Upload callback that holds everything needed to finish a share once FileUploader reports back.
 * Each outcome looks up the activity through a weak reference and drops the result if the activity
 * has been collected. Otherwise it posts a SuccessRunnable or FailureRunnable to the UI thread.
 * Those runnables read this object's fields to dismiss the dialog and run the share.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.ref.WeakReference;

class ShareCallback implements FileUploader.UploadCallback {
    /**
     * Weak, so a pending upload does not keep the activity alive; the runnables check it again on
     * the UI thread before using it.
     */
    final WeakReference activityRef;
    final ProgressDialog progressDialog;
    final String packageName;
    final String filePath;
    final String title;
    final String subject;
    final String text;

    ShareCallback(WeakReference activityRef, ProgressDialog progressDialog, String packageName, String filePath, String title, String subject, String text) {
        this.activityRef = activityRef;
        this.progressDialog = progressDialog;
        this.packageName = packageName;
        this.filePath = filePath;
        this.title = title;
        this.subject = subject;
        this.text = text;
    }

    @Override
    public void onSuccess(String pathFile) {
        Activity a = (Activity) this.activityRef.get();
        if (a != null) {
            // Dismissing the dialog and starting the share intent happen on the UI thread through
            // runOnUiThread; the uploaded path travels with the runnable.
            a.runOnUiThread(new SuccessRunnable(this, pathFile));
        }
    }

    @Override
    public void onError(String msg) {
        Activity a = (Activity) this.activityRef.get();
        if (a != null) {
            // The error message is not passed on, so the failure path shares exactly as if no
            // upload had been tried.
            a.runOnUiThread(new FailureRunnable(this));
        }
    }
}
