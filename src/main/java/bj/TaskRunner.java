package bj;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on one background thread, and posts work to the main thread. */
public class TaskRunner {

    private static final ExecutorService background = Executors.newSingleThreadExecutor();
    private static Handler main;

    public static void runBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public static synchronized void runOnMain(Runnable runnable) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.post(runnable);
    }
}
