// Stand-in for Cloud Storage for Firebase (firebase-storage, not served): a path in a bucket.
// Each operation fails as without a network (StorageException.ERROR_RETRY_LIMIT_EXCEEDED).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The reference at a path below this one; "a/b", "/a/b/" and "a//b" name the same child. */
    public StorageReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (child.charAt(child.length() - 1) != '/') {
                child.append('/');
            }
            child.append(segment);
        }
        return new StorageReference(storage, child.toString());
    }

    public String getPath() {
        return path;
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        task.fail(offline());
        return task;
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        task.fail(offline());
        return task;
    }

    public Task<Void> delete() {
        return Tasks.forException(offline());
    }

    /** Downloads still running from this reference: none, as each fails at once. */
    public List<FileDownloadTask> getActiveDownloadTasks() {
        return new ArrayList<>();
    }

    private StorageException offline() {
        return new StorageException(StorageException.ERROR_RETRY_LIMIT_EXCEEDED,
                "The operation retry limit has been exceeded: no network to reach gs://"
                        + storage.getBucket() + path);
    }
}
