/*
 * A Handler that forwards messages to a weakly held listener, so queued messages do not keep the
 * listener alive, and that contains any throwable the listener raises. When the listener is a
 * Context or an attached Fragment, that context is held weakly too and is used to report the
 * failure to the session. Callback lets a listener implement handleMessage instead of onMessage.
 */
package app.widget;

import app.base.StringDecoder;

import app.device.DeviceUtils;

import core.SessionHolder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public class WeakHandler<T extends WeakHandler.MessageListener> extends Handler {

	public static interface MessageListener {
		void onMessage(android.os.Message msg);
	}

	/** The same listener for holders that name their method handleMessage. */
	public static interface Callback extends MessageListener {
		void handleMessage(android.os.Message msg);

		@Override
		default void onMessage(android.os.Message msg) {
			handleMessage(msg);
		}
	}

	private final WeakReference<T> listener;
	private WeakReference<Context> context;

	public WeakHandler(T listener) {
		this.listener = new WeakReference<>(listener);
		setContext(listener);
	}

	public WeakHandler(T listener, Looper looper) {
		super(looper);
		this.listener = new WeakReference<>(listener);
		setContext(listener);
	}

	/**
	 * A Fragment that is not attached yet returns a null context, which leaves any earlier context
	 * in place; owners that are neither a Context nor a Fragment are ignored.
	 */
	public void setContext(Object owner) {
		if (owner instanceof Context) {
			context = new WeakReference<>((Context) owner);
		} else if (owner instanceof Fragment) {
			Context fragmentContext = ((Fragment) owner).getContext();
			if (fragmentContext != null) {
				this.context = new WeakReference<>(fragmentContext);
			}
		}
	}

	/**
	 * Messages that arrive after the listener has been collected are dropped. A listener error is
	 * always logged and printed, but reaching the session needs a live context.
	 */
	@Override
	public void handleMessage(android.os.Message msg) {
		T target = listener.get();
		if (target != null) {
			try {
				target.onMessage(msg);
			} catch (Throwable e) {
				DeviceUtils.logError(e);
				e.printStackTrace();
				if (context != null) {
					Context errorContext = context.get();
					if (errorContext != null) {
						// The report names the listener class and the message code in hex, so what
						// = 255 shows up as ff.
						SessionHolder.getSession().logError(errorContext,
								StringDecoder.decode("", "") + target.getClass().getSimpleName() + StringDecoder.decode("", "") + Integer.toHexString(msg.what), e, false);
					}
				}
			}
		}
	}
}
