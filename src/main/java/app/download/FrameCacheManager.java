/*
 * Keeps one process-wide FrameCache and turns a workout id plus load options into a FrameSource
 * wrapping the DownloadTask that the cache creates.
 */
package app.download;

import android.content.Context;

import app.cache.FrameCache;
import app.frame.FrameSource;

/**
 * Frame cache manager class
 */
public class FrameCacheManager {

    private FrameCache cache;
    private static FrameCacheManager instance;

    private FrameCacheManager() {
    }

    /**
     * The instance is created lazily on the first call and the same object is returned afterwards.
     */
    public static FrameCacheManager getInstance() {
        if (instance == null) {
            instance = new FrameCacheManager();
        }
        return instance;
    }

    /**
     * Synchronized, so creating the cache on first use and each createTask call run one at a time
     * for this instance; the caller's Context is not passed on, only its application context.
     */
    public synchronized FrameSource getFrames(Context context, long workoutId,
                                              int appVersion, boolean fromCache,
                                              boolean afterInit) {
        if (cache == null) {
            cache = new FrameCache(5);
        }

        DownloadTask task = cache.createTask(context.getApplicationContext(),
                workoutId, appVersion, fromCache, afterInit);
        return new FrameSource(task);
    }
}
