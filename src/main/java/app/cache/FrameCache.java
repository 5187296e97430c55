package app.cache;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.download.BaseTask;
import app.download.DownloadTask;

/**
 * The workout downloads running now, by workout id, at most maxSize of them: asking again for a
 * workout being downloaded gives its running task; a new one beyond the limit stops the oldest.
 * A task leaves the cache when it ends.
 */
public class FrameCache implements BaseTask.OnFinishListener {

    private final int maxSize;
    private final Map<Long, DownloadTask> tasks = new LinkedHashMap<>();

    public FrameCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized DownloadTask createTask(Context context, long workoutId, int appVersion,
                                                boolean fromCache, boolean afterInit) {
        DownloadTask task = tasks.get(workoutId);
        if (task != null) {
            return task;
        }
        if (tasks.size() >= maxSize) {
            Iterator<DownloadTask> oldest = tasks.values().iterator();
            DownloadTask eldest = oldest.next();
            oldest.remove();
            eldest.release();
        }
        task = new DownloadTask(context, new DownloadTask.DownloadParams(workoutId, appVersion, fromCache, afterInit), this);
        tasks.put(workoutId, task);
        task.start();
        return task;
    }

    @Override
    public synchronized void onFinish(long id) {
        tasks.remove(id);
    }
}
