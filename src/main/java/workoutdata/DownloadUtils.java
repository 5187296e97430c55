/*
 * Finds each daily workout's resources and fetches them when missing. isDownloaded checks the
 * assets first and then the unpacked folder under filesDir/daily/<id>. startDownload fetches
 * <url><id>.zip into filesDir/daily, unpacks it into a sibling <id>.tmp folder and then swaps that
 * folder in for the workout's folder. Every stage reports through local broadcasts keyed by the
 * workoutId extra: a whole-number progress percentage, success, or an error message under
 * key_error.
 */
package workoutdata;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

import app.support.CacheFiles;
import app.support.ZipExtractor;
import download.DownloadListenerAdapter;
import download.DownloadTask;
import download.HttpDownloadTask;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The resources of each daily workout: shipped in the assets under daily/ID, or downloaded as
 * ID.zip and unpacked into the app's files under daily/ID. Download progress, success and errors
 * are sent as local broadcasts that carry the workout id.
 */
public class DownloadUtils {

    public static final String ACTION_DOWNLOAD_ING =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ING";
    public static final String ACTION_DOWNLOAD_OK =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_OK";
    public static final String ACTION_DOWNLOAD_ERROR =
            "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ERROR";

    private static final String FOLDER = "daily";

    /**
     * Only builds the path; the folder may not exist yet.
     */
    public static File getWorkoutDir(Context context, long workoutId) {
        return new File(new File(context.getFilesDir(), FOLDER), String.valueOf(workoutId));
    }

    /**
     * A workout counts as shipped when its asset folder lists at least one entry; an empty
     * listing, a null one or a read failure all mean not shipped.
     */
    public static boolean isShipped(Context context, long workoutId) {
        try {
            String[] files = context.getAssets().list(FOLDER + "/" + workoutId);
            return files != null && files.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isDownloaded(Context context, long workoutId) {
        if (isShipped(context, workoutId)) {
            return true;
        }
        // File.list() gives null when the folder does not exist, so a workout never downloaded
        // reports false, and an empty leftover folder also counts as absent.
        String[] files = getWorkoutDir(context, workoutId).list();
        return files != null && files.length > 0;
    }

    /**
     * Starts downloading the workout's resources on a worker thread and returns the task.
     */
    public static DownloadTask startDownload(Context context, final long workoutId) {
        // The application context is kept because the listener runs later, from the download's
        // thread, when the calling screen may already be gone.
        final Context appContext = context.getApplicationContext();
        final File dir = getWorkoutDir(appContext, workoutId);
        HttpDownloadTask task = new HttpDownloadTask();
        task.setUrl(appContext.getString(R.string.daily_download_url) + workoutId + ".zip");
        // The zip is written beside the workout folder (daily/<id>.zip) rather than inside it, so
        // deleting the old folder during the swap never touches it.
        task.setOutputFile(new File(dir.getParentFile(), workoutId + ".zip"));
        task.setListener(new DownloadListenerAdapter() {
            @Override
            public void onProgress(long current, long total) {
                // Whole percent computed in long arithmetic before the cast, so large files don't
                // overflow: 3,500 of 10,000 bytes gives 35. A total of 0 or less reports 0 instead
                // of dividing by zero.
                int progress = total > 0 ? (int) (current * 100 / total) : 0;
                send(appContext, new Intent(ACTION_DOWNLOAD_ING)
                        .putExtra("workoutId", workoutId).putExtra("progress", progress));
            }

            @Override
            public void onError(Throwable e) {
                // String.valueOf turns a null message into the text "null", so the error extra is
                // never null.
                sendError(appContext, workoutId, String.valueOf(e.getMessage()));
            }

            @Override
            public void onSuccess(final File file) {
                // Unpacking into a separate .tmp folder means a failed extraction never leaves a
                // half-filled workout folder, which isDownloaded would count as complete.
                final File tmpDir = new File(dir.getParentFile(), workoutId + ".tmp");
                // Clears any .tmp left by an earlier failed attempt before unpacking into it.
                CacheFiles.deletePath(tmpDir.getAbsolutePath());
                new ZipExtractor(file.getAbsolutePath(), tmpDir.getAbsolutePath(), new ZipExtractor.ExtractListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onFinish() {
                        // Order matters: the zip is removed, then the old workout folder is
                        // deleted, then the .tmp folder is renamed into place, since renaming onto
                        // an existing folder can fail.
                        file.delete();
                        CacheFiles.deletePath(dir.getAbsolutePath());
                        // If the move fails, the unpacked files are dropped too, leaving neither
                        // folder nor zip, so isDownloaded stays false and the download must be
                        // started again.
                        if (!tmpDir.renameTo(dir)) {
                            CacheFiles.deletePath(tmpDir.getAbsolutePath());
                            sendError(appContext, workoutId, "could not move unpacked files");
                            return;
                        }
                        send(appContext, new Intent(ACTION_DOWNLOAD_OK).putExtra("workoutId", workoutId));
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed extraction drops the partial .tmp folder so the next attempt
                        // starts clean.
                        CacheFiles.deletePath(tmpDir.getAbsolutePath());
                        sendError(appContext, workoutId, String.valueOf(e.getMessage()));
                    }
                }).extract();
            }
        });
        // A new plain thread runs the download, and the method returns the task without waiting
        // for it.
        new Thread(task).start();
        return task;
    }

    private static void sendError(Context context, long workoutId, String message) {
        send(context, new Intent(ACTION_DOWNLOAD_ERROR).putExtra("workoutId", workoutId).putExtra("key_error", message));
    }

    private static void send(Context context, Intent intent) {
        // Local broadcasts stay inside the app's process; receivers must register with the same
        // LocalBroadcastManager to hear them.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
