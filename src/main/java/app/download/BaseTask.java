/*
 * Base for tasks that keep a Context and a parameter object fixed at construction; subclasses
 * implement start() and may report completion by id through OnFinishListener.
 */
package app.download;

import android.content.Context;

public abstract class BaseTask {

    protected Context context;
    private TaskParams params;

    public BaseTask(Context context, TaskParams params) {
        this.context = context;
        this.params = params;
    }

    public TaskParams getParams() {
        return params;
    }

    public abstract void start();

    public interface OnFinishListener {

        void onFinish(long id);

    }

    public static abstract class TaskParams {
        public abstract long getId();
    }
}
