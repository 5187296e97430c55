package qi;

import android.content.Context;

import java.lang.ref.WeakReference;

/** A posted task that runs with its context only while that context is still alive. */
public abstract class ContextTask implements Runnable {
    private final WeakReference<Context> contextRef;

    public ContextTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public abstract void onRun(Context context);

    @Override
    public void run() {
        Context context = contextRef.get();
        if (context != null) {
            onRun(context);
        }
    }
}
