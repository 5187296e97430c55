/*
 * Runs one download as a Runnable. run claims the output file in a static map shared by all tasks,
 * posts a start notice, creates the parent directory and hands off to the subclass's download.
 * Subclasses report back through the notify methods, which post to the main looper and read the
 * listener again there, so a cancel between posting and delivery silences the callback. A
 * delivered success or error releases the file claim. url, output file and listener must be set
 * before run.
 */
package download;

import app.base.StringDecoder;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class DownloadTask implements Runnable {

    private String url;

    private File outputFile;

    private DownloadListener listener;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Output files currently claimed, keyed by task; it is static so that a second task aiming at
     * the same file is refused. It is read and changed both on run's thread and in main-thread
     * callbacks.
     */
    private static Map<DownloadTask, File> activeFiles = new HashMap<DownloadTask, File>();

    protected abstract void download(String url, File destinationFile) throws Exception;

    /**
     * Throws if any task already holds an equal File, and run turns that into an error callback;
     * otherwise records this task's claim, replacing any earlier claim it held.
     */
    private void claimOutput(File file) {
        if (activeFiles.containsValue(file)) {
            throw new RuntimeException(String.format(StringDecoder.decode("", ""), file.getAbsolutePath()));
        }
        activeFiles.put(this, file);
    }

    public String getUrl() {
        return url;
    }

    protected final void notifySuccess(final File file) {
        if (this.listener == null) {
            return;
        }
        // Delivered on the main thread; the listener is read again there because cancel may have
        // cleared it after this post.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onSuccess(file);
                activeFiles.remove(DownloadTask.this);
            }
        });
    }

    protected final void notifyError(final Throwable e) {
        if (this.listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onError(e);
                // As in notifySuccess, the claim is dropped only when the callback actually runs.
                activeFiles.remove(DownloadTask.this);
            }
        });
    }

    protected final void notifyProgress(final long current, final long total) {
        if (this.listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Progress leaves the claim in place; only the terminal callbacks remove it.
                listener.onProgress(current, total);
            }
        });
    }

    protected final void notifyStart() {
        if (this.listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onStart();
            }
        });
    }

    /**
     * Stops reporting to the listener; a download already running ends without telling anyone.
     */
    public final void cancel() {
        this.listener = null;
        activeFiles.remove(this);
    }

    public final void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public final void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * Any throwable from claiming, directory creation or download, including a null output file or
     * a file with no parent, ends as a single error callback instead of leaving run.
     */
    public final void run() {
        try {
            claimOutput(outputFile);
            notifyStart();
            // The result of mkdirs is ignored, so an existing directory is not treated as an
            // error.
            outputFile.getParentFile().mkdirs();
            download(url, outputFile);
        } catch (Throwable e) {
            notifyError(e);
        }
    }

}
