/*
 * Passes each message this Handler receives to a callback that it holds only through a weak
 * reference, so a queued or delayed message does not keep the callback reachable.
 */
package steptracker.stepcounter.pedometer.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用的Handler.
 * <p>实现了WeakHandler.MessageCallback回调,做为弱引用持有实体.
 * 持有者被回收后不再分发消息.
 */

public class WeakHandler<T extends WeakHandler.MessageCallback> extends Handler {

    private WeakReference<T> reference;

    public WeakHandler(T obj) {
        reference = new WeakReference<>(obj);

    }

    @Override
    public void handleMessage(Message msg) {
        MessageCallback cb = reference.get();
        // Once the callback has been collected, the message is dropped without any other effect.
        if (cb == null) return;
        cb.onMessage(msg);
    }

    public interface MessageCallback {
        void onMessage(Message msg);
    }
}
