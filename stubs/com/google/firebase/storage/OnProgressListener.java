// Stand-in for Cloud Storage for Firebase (firebase-storage, not served): transfer progress.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
