// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage, not served by
// any registry). There is no storage backend here: every transfer fails as it does without a
// network.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final Map<String, FirebaseStorage> instances = new HashMap<>();

    private final String bucket;
    private long maxDownloadRetryTimeMillis = 600000L;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        return getInstance("");
    }

    /** The storage of a bucket, e.g. "gs://name.appspot.com"; "" is the app's default bucket. */
    public static synchronized FirebaseStorage getInstance(String url) {
        FirebaseStorage storage = instances.get(url);
        if (storage == null) {
            storage = new FirebaseStorage(url);
            instances.put(url, storage);
        }
        return storage;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "/");
    }

    public void setMaxDownloadRetryTimeMillis(long maxDownloadRetryTimeMillis) {
        this.maxDownloadRetryTimeMillis = maxDownloadRetryTimeMillis;
    }

    String getBucket() {
        return bucket;
    }
}
