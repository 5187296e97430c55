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

	public void setContext(Object obj) {
		if (obj instanceof Context) {
			context = new WeakReference<>((Context) obj);
		} else if (obj instanceof Fragment) {
			Context context1 = ((Fragment) obj).getContext();
			if (context1 != null) {
				this.context = new WeakReference<>(context1);
			}
		}
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		T object = listener.get();
		if (object != null) {
			try {
				object.onMessage(msg);
			} catch (Throwable e) {
				DeviceUtils.logError(e);
				e.printStackTrace();
				if (context != null) {
					Context context1 = context.get();
					if (context1 != null) {
						SessionHolder.getSession().logError(context1,
								StringDecoder.decode("", "") + object.getClass().getSimpleName() + StringDecoder.decode("", "") + Integer.toHexString(msg.what), e, false);
					}
				}
			}
		}
	}
}
