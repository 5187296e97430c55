/*
 * Wraps a Context so that its application context becomes a ToastAppContext, whose
 * getSystemService answers one decoded service name with a ToastWindowManager. That window manager
 * forwards every call to the real one, but its addView catches a BadTokenException, logging its
 * message at info level, and any other Throwable, logging it at error level, so a failed add
 * returns normally instead of throwing. All other service names go to the wrapped context
 * unchanged.
 */
package toast;

import app.base.StringDecoder;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

class ToastContext extends ContextWrapper {

    private Toast toast;

    ToastContext(Context base, Toast toast) {
        super(base);
        this.toast = toast;
    }

    @Override
    public Context getApplicationContext() {
        // Builds a new wrapper on each call around the base context's own application context.
        return new ToastAppContext(getBaseContext().getApplicationContext());
    }

    private BadTokenHandler handleBadToken() {
        return null;
    }

    private final class ToastWindowManager implements WindowManager {

        private static final String logTag = StringDecoder.decode("", "");
        private final WindowManager baseWindowManager;

        private ToastWindowManager(WindowManager baseWindowManager) {
            this.baseWindowManager = baseWindowManager;
        }

        /**
         * Catching here stops an addView failure from reaching the caller; the view is simply not
         * added.
         */
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            try {
                Log.d(logTag, StringDecoder.decode("", ""));
                baseWindowManager.addView(view, params);
            } catch (BadTokenException e) {
                Log.i(logTag, e.getMessage());
                handleBadToken();
            } catch (Throwable th) {
                Log.e(logTag, StringDecoder.decode("", ""), th);
            }
        }

        @Override
        public Display getDefaultDisplay() {
            return baseWindowManager.getDefaultDisplay();
        }

        @Override
        public void removeView(View view) {
            baseWindowManager.removeView(view);
        }

        @Override
        public void removeViewImmediate(View view) {
            baseWindowManager.removeViewImmediate(view);
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            baseWindowManager.updateViewLayout(view, params);
        }
    }

    private final class ToastAppContext extends ContextWrapper {

        private ToastAppContext(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            // Each lookup of this name creates a new ToastWindowManager over the base context's
            // real service; any other name falls through to the normal lookup.
            if (StringDecoder.decode("", "").equals(name)) {
                return new ToastWindowManager(
                        (WindowManager) getBaseContext().getSystemService(name)
                );
            } else {
                return super.getSystemService(name);
            }
        }
    }

}
