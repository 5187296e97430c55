/*
 * Runnable base that keeps only a weak reference to the application context, and hands that
 * context to execute when run.
 */
package app.lottie;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 抽象 Runnable，持有弱引用 Context，防止内存泄漏
 */
public abstract class ContextRunnable implements Runnable {
    final WeakReference<Context> contextRef;

    public ContextRunnable(Context context) {
        // 使用 ApplicationContext 弱引用，防止 Activity 泄漏
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public void run() {
        Context context = contextRef.get();
        // If the context has been cleared, execute is skipped without any error.
        if (context != null) {
            execute(context);
        }
    }

    public abstract void execute(Context context);
}
