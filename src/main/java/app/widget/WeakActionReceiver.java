/*
 * A broadcast receiver that forwards each received action to a listener it holds only weakly, so a
 * registered receiver does not keep that listener alive. Intents with no action, and intents that
 * arrive after the listener has been collected, are dropped. ReceiverCallback lets a listener
 * implement onReceive instead, since its default onAction delegates there. Listener adds nothing
 * to it.
 */
package app.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class WeakActionReceiver<T extends WeakActionReceiver.ActionListener> extends BroadcastReceiver {

    private WeakReference<T> listener;

    public WeakActionReceiver(T listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        T obj = listener.get();
        if (action != null && obj != null) {
            obj.onAction(context, action, intent);
        }
    }

    public interface ActionListener {
        void onAction(Context context, String action, Intent intent);
    }

    /** The same listener for holders that name their method onReceive. */
    public interface ReceiverCallback extends ActionListener {
        void onReceive(Context context, String action, Intent intent);

        @Override
        default void onAction(Context context, String action, Intent intent) {
            onReceive(context, action, intent);
        }
    }

    public interface Listener extends ReceiverCallback {
    }
}
