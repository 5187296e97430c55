/*
 * Callbacks a download reports through: start, byte progress, failure, and the finished file.
 */
package download;

import java.io.File;

public interface DownloadListener {

    void onStart();

    void onProgress(long current, long total);

    void onError(Throwable e);

    void onSuccess(File file);

}
