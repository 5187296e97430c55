/*
 * Keeps a zip resource from Firebase Storage in the app files directory and checks that its
 * version entry is not below minVersion, reporting status to a Handler. A transfer writes into a
 * temp file in the cache directory, which is renamed over the local file on success. Status goes
 * to the weakly held handler as message 32769 with arg1 set to -1 on failure, 0 when a transfer is
 * attached, a percent while bytes arrive, and 101 when the archive is ready. Only startDownload
 * stores the handler, so it must run before resumeDownload for any message to arrive.
 */
package app.config2;

import app.util.LogUtils;

import app.base.StringDecoder;

import startup.FirebaseInitializer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResourceDownloader {
    public static final String preferenceKey = StringDecoder.decode("", "");
    public static final String statusKey = StringDecoder.decode("", "");
    private final String resourceName;
    private final String fileName;
    private final int minVersion;
    /**
     * Built from a fixed prefix and the hash of the resource and file names, so different
     * downloader pairs normally write different temp files.
     */
    private final String tempFileName;
    public static final String versionEntryName = StringDecoder.decode("", "");
    /**
     * Held weakly, so a cleared reference turns notifyProgress into a no-op instead of keeping the
     * handler alive.
     */
    private WeakReference<Handler> handlerRef;
    /**
     * Created on first use and reused, so removing and re-adding them keeps one registration per
     * task.
     */
    OnSuccessListener<FileDownloadTask.TaskSnapshot> successListener = null;
    OnFailureListener failureListener = null;
    OnProgressListener<FileDownloadTask.TaskSnapshot> progressListener = null;

    public ResourceDownloader(String remoteResourceName, String localFileName, int minVersion) {
        this.resourceName = remoteResourceName;
        this.fileName = localFileName;
        this.minVersion = minVersion;
        this.tempFileName = StringDecoder.decode("", "") + (resourceName + StringDecoder.decode("", "") + fileName).hashCode();
    }

    public static File filesFile(Context context, String fileName) {
        File path = context.getFilesDir();
        File file = new File(path, fileName);
        return file;
    }

    /**
     * FirebaseStorage.getInstance throws IllegalStateException before Firebase is set up; the
     * catch initializes it and retries once, logging and returning null if that fails too.
     */
    private static StorageReference getStorageClient(Context context) {
        StorageReference storageRef = null;
        try {
            storageRef = FirebaseStorage.getInstance().getReference();
        } catch (IllegalStateException ise) {
            try {
                FirebaseInitializer.initialize(context);
                storageRef = FirebaseStorage.getInstance().getReference();
            } catch (Throwable thro) {
                LogUtils.logException(context, StringDecoder.decode("", ""), thro, false);
                return null;
            }
        }
        return storageRef;
    }

    /**
     * Returns true and sends 101 only when a valid local archive already exists. Otherwise it
     * returns false: with no storage reference it sends -1, with an active transfer it attaches
     * the listeners and sends 0, and with neither it sends -1 without starting one.
     */
    public boolean startDownload(Context context, Handler progressHandler, Bundle progressInfo) {
        this.handlerRef = new WeakReference<>(progressHandler);
        boolean result = true;
        StorageReference storageRef = getStorageClient(context);
        StorageReference resourceRef = null;
        if (null != storageRef) {
            resourceRef = storageRef.child(resourceName);
        }

        File path = context.getFilesDir();
        File cachePath = context.getCacheDir();

        boolean success = false;

        // do/while(false) lets each case break out to the shared 101 check below.
        do {
            File localFile = new File(path, fileName);
            if (isValidArchive(localFile)) {
                success = true;
                break;
            }

            File tempFile = new File(cachePath, tempFileName);
            if (null == resourceRef) {
                result = false;
                notifyProgress(-1);
                break;
            }

            // check downloads already active
            List<FileDownloadTask> tasks = resourceRef.getActiveDownloadTasks();
            if (tasks.size() > 0) { // we have already started downloading
                FileDownloadTask downloadTask = tasks.get(0);
                downloadTo(downloadTask, localFile, tempFile);
                notifyProgress(0);
                result = false;
                break;
            }
            result = false;
            notifyProgress(-1);
        } while (false);

        if (success) { // already have resource
            notifyProgress(101);
        }
        return result;
    }

    public boolean isDownloaded(Context context) {
        boolean isDownloaded = isValidArchive(filesFile(context, fileName));
        return isDownloaded;
    }

    /**
     * Any openable zip passes when minVersion is 0 or less; otherwise the version entry must hold
     * a whole number of at least minVersion, so text 12 passes minVersion 10. A missing entry, an
     * unknown size (-1), non-numeric text or any I/O error gives false.
     */
    public boolean isValidArchive(File localFile) {
        boolean result = false;

        if (localFile.isFile()) {
            ZipFile zip = null;
            InputStream versionStream = null;
            try {
                zip = new ZipFile(localFile);
                if (minVersion > 0) {
                    do {
                        ZipEntry verEntry = zip.getEntry(versionEntryName);
                        int verFileSize = (int) verEntry.getSize();
                        if (verFileSize <= 0) {
                            result = false;
                            break;
                        }
                        // read version
                        byte[] verBytesBuffer = new byte[(verFileSize > 1024 ? 1024 : verFileSize) + 1];
                        versionStream = zip.getInputStream(verEntry);
                        // The buffer is the entry size plus one, capped at 1025 bytes, and is
                        // filled by a single read; a newline or spaces around the number make
                        // parseInt fail.
                        int count = versionStream.read(verBytesBuffer);
                        if (count > 0) {
                            String verString = new String(verBytesBuffer, 0, count);
                            int version = 0;
                            try {
                                version = Integer.parseInt(verString);
                                result = version >= minVersion;
                            } catch (Throwable ignore) {
                                result = false;
                                break;
                            }
                        }
                    } while (false);
                } else
                    result = true;
            } catch (Throwable thro) {
                thro.printStackTrace();
                result = false;
            } finally {
                // Closing in finally releases the zip on every path, and errors while closing are
                // ignored.
                if (null != versionStream) {
                    try {
                        versionStream.close();
                    } catch (Throwable ignore) {
                    }
                }
                if (null != zip) {
                    try {
                        zip.close();
                    } catch (Throwable ignore) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * arg1 carries the status; nothing is sent before startDownload sets handlerRef or after the
     * handler has been collected.
     */
    public void notifyProgress(int i) {
        if (null != handlerRef && null != handlerRef.get()) {
            Message next = Message.obtain(handlerRef.get(), 32769, i, 0);
            next.sendToTarget();
        }
    }

    public void saveState(Bundle state) {
    }

    /**
     * Attaches to the resource's active transfer if there is one, else starts a new one into the
     * temp file, then attaches listeners and sends 0; without a storage reference it returns
     * without a message.
     */
    public void resumeDownload(Context context) {
        File path = context.getFilesDir();
        File cacheFile = context.getCacheDir();

        File localFile = new File(path, fileName);
        File tempFile = new File(cacheFile, tempFileName);

        StorageReference storageRef = getStorageClient(context);
        if (null == storageRef)
            return;
        StorageReference resourceRef = storageRef.child(resourceName);

        // check active downloads already
        List<FileDownloadTask> tasks = resourceRef.getActiveDownloadTasks();
        FileDownloadTask dlTask = null;
        if (tasks.size() > 0) { // we have already started downloading
            dlTask = tasks.get(0);
        }
        if (null == dlTask) { // no active task found
            dlTask = resourceRef.getFile(tempFile);
            // A leftover temp file that cannot be deleted sends -1 and returns before any listener
            // is attached.
            if (tempFile.exists() && !tempFile.delete()) {
                notifyProgress(-1);
                return;
            }
        }
        downloadTo(dlTask, localFile, tempFile);
        notifyProgress(0);
    }

    /**
     * The listeners are built on the first call only, so they keep the localFile and tempFile of
     * that call, and later calls reuse them.
     */
    public void downloadTo(FileDownloadTask downloadTask, File localFile, File tempFile) {
        if (null == successListener) {
            successListener = new com.google.android.gms.tasks.OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot p1) {
                    boolean moveResult = false;
                    // An existing archive is deleted first, and the rename is tried only if that
                    // delete works.
                    if (tempFile.exists() && localFile.exists()) {
                        // delete old version
                        if (localFile.delete()) {
                            moveResult = tempFile.renameTo(localFile);
                        }
                    } else {
                        moveResult = tempFile.renameTo(localFile);
                    }
                    // If the rename failed, a valid archive already at localFile still counts as
                    // success.
                    if (!moveResult)
                        moveResult = isValidArchive(localFile);
                    int code = 0;
                    if (moveResult) {
                        code = 101;
                    } else {
                        code = -1;
                    }
                    notifyProgress(code);
                }
            };
        }

        if (null == failureListener) {
            failureListener = new OnFailureListener() {
                @Override
                public void onFailure(Exception ex) {
                    notifyProgress(-1);
                }
            };
        }

        if (null == progressListener) {
            progressListener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    long bytesTransferred = taskSnapshot.getBytesTransferred();
                    long totalBytesCount = taskSnapshot.getTotalByteCount();
                    // Skips updates when the total is unknown (0) or smaller than the bytes
                    // received; multiplying before dividing keeps an integer percent, e.g. 512 of
                    // 2048 gives 25.
                    if (totalBytesCount == 0 || bytesTransferred > totalBytesCount)
                        return;
                    long progress = bytesTransferred * 100 / totalBytesCount;

                    notifyProgress((int) progress);
                }
            };
        }

        // Removing before adding keeps the same listener from being registered twice when a task
        // is attached again.
        downloadTask.removeOnSuccessListener(successListener).removeOnFailureListener(failureListener).removeOnProgressListener(progressListener);
        downloadTask.addOnSuccessListener(successListener).addOnFailureListener(failureListener).addOnProgressListener(progressListener);
    }
}
