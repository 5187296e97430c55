/*
 * A singleton front for workout files. isDownloaded asks DownloadUtils. download starts a
 * DownloadUtils download and returns a Download receiver, which registers for the local broadcasts
 * only once a listener is set, passes on the ones carrying its workout id, and unregisters on done
 * or error. loadWorkout returns a Load, which reads the day through WorkoutManager on a new thread
 * once a listener is set, and posts the result or the exception message to the main thread.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cylalor.workouthelper.vo.WorkoutVo;

import app.workout.WorkoutManager;
import workoutdata.DownloadUtils;

/**
 * The instruction library's access to workout files: whether a workout is on the device, its
 * download (through DownloadUtils, whose broadcasts reach the listener) and its loading (through
 * WorkoutManager, off the main thread; the listener hears on the main thread).
 */
public class WorkoutDownloader {
    private static final WorkoutDownloader instance = new WorkoutDownloader();

    public interface WorkoutDownloadListener {
        void onSuccess();

        void onProgress(int progress);

        void onError(String error);
    }

    public interface WorkoutLoadListener {
        void onLoaded(WorkoutVo vo);

        void onError(String msg);
    }

    public static WorkoutDownloader getInstance() {
        return instance;
    }

    public boolean isDownloaded(Context context, long workoutId) {
        return DownloadUtils.isDownloaded(context, workoutId);
    }

    public Download download(Context context, long workoutId) {
        // Keeps the application context, not the caller's, because the receiver stays registered
        // until its download ends, possibly after the calling screen is gone.
        Download download = new Download(context.getApplicationContext(), workoutId);
        DownloadUtils.startDownload(context, workoutId);
        return download;
    }

    public Load loadWorkout(Context context, long workoutId, int day) {
        return new Load(context.getApplicationContext(), workoutId, day);
    }

    /** A running download; its broadcasts go to the listener until it ends. */
    public static class Download extends BroadcastReceiver {
        private final Context context;
        private final long workoutId;
        private WorkoutDownloadListener listener;

        Download(Context context, long workoutId) {
            this.context = context;
            this.workoutId = workoutId;
        }

        public void setDownloadListener(WorkoutDownloadListener listener) {
            this.listener = listener;
            // Registration happens here, not in the constructor, so onReceive never runs before
            // listener is set.
            IntentFilter filter = new IntentFilter(DownloadUtils.ACTION_DOWNLOAD_ING);
            filter.addAction(DownloadUtils.ACTION_DOWNLOAD_OK);
            filter.addAction(DownloadUtils.ACTION_DOWNLOAD_ERROR);
            LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            // Every registered Download hears every download's broadcasts; workout 42 ignores one
            // for workout 7, and an intent with no workoutId reads as -1.
            if (intent.getLongExtra("workoutId", -1L) != workoutId) {
                return;
            }
            String action = intent.getAction();
            // Progress keeps the receiver registered; only done or error ends it.
            if (DownloadUtils.ACTION_DOWNLOAD_ING.equals(action)) {
                listener.onProgress(intent.getIntExtra("progress", 0));
                return;
            }
            // Unregistered before the listener runs, so done or error is reported once and later
            // broadcasts are ignored.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            if (DownloadUtils.ACTION_DOWNLOAD_OK.equals(action)) {
                listener.onSuccess();
            } else {
                // Any action other than progress and done counts as an error; a missing key_error
                // extra becomes the text "null" through String.valueOf.
                listener.onError(String.valueOf(intent.getStringExtra("key_error")));
            }
        }
    }

    /** A workout being loaded; the listener set starts it. */
    public static class Load {
        private final Context context;
        private final long workoutId;
        private final int day;

        Load(Context context, long workoutId, int day) {
            this.context = context;
            this.workoutId = workoutId;
            this.day = day;
        }

        public void setLoadListener(final WorkoutLoadListener listener) {
            // A handler on the main looper, so both callbacks run on the main thread whichever
            // thread called setLoadListener.
            final Handler main = new Handler(Looper.getMainLooper());
            // Each call starts its own thread and load; nothing here stops it, and the listener is
            // called when it finishes.
            new Thread(() -> {
                try {
                    final WorkoutVo vo = WorkoutManager.getInstance().loadWorkout(context, workoutId, day);
                    // A null result from WorkoutManager still reaches onLoaded, as null.
                    main.post(() -> listener.onLoaded(vo));
                } catch (final Exception e) {
                    // Only Exceptions are caught, and the message passed on is null for an
                    // exception that has none.
                    main.post(() -> listener.onError(e.getMessage()));
                }
            }).start();
        }
    }
}
