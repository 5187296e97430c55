/*
 * Holds one pending result for the hosting activity, hands it to the activity when that activity
 * implements ResultListener, and keeps small integer flags in the arguments bundle. setResult
 * records a result and tries delivery at once; a forced result that finds no listener stays
 * pending until onViewCreated tries again. The listener is set in onAttach and cleared in
 * onDetach, so delivery can only happen between those calls. Stored ints live in the arguments
 * bundle, which saveStateBundle creates when missing.
 */
package app.ui.base;

import app.base.StringDecoder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.device.DeviceUtils;
import core.SessionHolder;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {
    public static final String RESULT_KEY = StringDecoder.decode("", "");

    public interface ResultListener {
        void onResult(Result result);
    }

    public static class Result {
        /**
         * 256 means empty; 257 carries a code from setResultCode and 258 is the cancel sent by
         * cancelResult.
         */
        public int code = 256;

        public Object data;
    }

    public boolean shouldSaveResult() {
        return false;
    }

    // Hands a pending result (code other than 256) to the listener; 256 marks "no result".
    private boolean deliverResult(boolean force) {
        if (this.callback != null && this.result.code != 256) {
            this.callback.onResult(this.result);
            this.result.data = null;
            this.result.code = 256;
            return true;
        } else if (force) {
            return false;
        } else {
            // An unforced call that cannot deliver drops the pending result, so onViewCreated
            // discards a result still waiting if no listener has attached by then.
            this.result.data = null;
            this.result.code = 256;
            return false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.resumed = false;
    }

    // Returns the existing arguments bundle, or creates and attaches a new one.
    protected Bundle saveStateBundle(String reason) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle;
        }
        Bundle bundle2 = new Bundle(2);
        try {
            setArguments(bundle2);
            return bundle2;
        } catch (Exception e) {
            // Attaching can fail; the failure is only reported when a reason is given.
            if (!TextUtils.isEmpty(reason)) {
                WeakReference<Context> ref = this.activityRef;
                if (ref != null) {
                    Context context = ref.get();
                    if (context != null) {
                        SessionHolder.getSession().logError(context, StringDecoder.decode("", "") + reason, e, false);
                        SessionHolder.getSession().logEvent(context, 100, StringDecoder.decode("", ""), StringDecoder.decode("", ""), reason);
                    }
                }
            }
            return bundle2;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.resumed = true;
    }

    @Override
    public void onAttach(Context activity) {
        DeviceUtils.logMessage(StringDecoder.decode("", ""), StringDecoder.decode("", "") + getClass().getName());
        super.onAttach(activity);
        SessionHolder.getSession().refreshLocale(activity);
        // Only a ResultListener activity receives results; otherwise callback stays null and
        // unforced results are never recorded.
        if (activity instanceof ResultListener) {
            this.callback = (ResultListener) activity;
        } else {
            DeviceUtils.logWarning(activity.toString() + StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up (home) button cancels with code 258 and consumes the event.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        cancelResult();
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean menuVisible) {
        super.setUserVisibleHint(menuVisible);
        // Visibility is mirrored into the arguments as 1 or 0 under RESULT_KEY, which
        // hasStoredResult reads back.
        putStoredInt(RESULT_KEY, menuVisible ? 1 : 0);
    }

    protected void cancelResult() {
        setResult(258, null, false);
    }

    protected void setResult(int code, Object data, boolean ignoreCallback) {
        // An unforced result with no listener is not stored; with ignoreCallback true it is stored
        // regardless and delivery is forced, so it waits for a listener.
        if (this.callback != null || ignoreCallback) {
            this.result.code = code;
            this.result.data = data;
        }
        deliverResult(ignoreCallback);
    }

    public abstract int getResultCode();

    public int getStoredInt(String key, int defaultValue) {
        Bundle args = getArguments();
        if (args == null) {
            return defaultValue;
        }
        return args.getInt(key, defaultValue);
    }

    public boolean hasStoredResult() {
        return getStoredInt(RESULT_KEY, 0) != 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes sure an arguments bundle exists before the pending result gets its delivery
        // attempt.
        saveStateBundle("");
        deliverResult(false);
    }

    public void putStoredInt(String key, int value) {
        // Key and value form the reason, so a failed attach is logged with what was being stored.
        saveStateBundle(key + StringDecoder.decode("", "") + value).putInt(key, value);
    }

    public void setResultCode(int code) {
        // Forced so the value survives until a listener attaches; for example setResultCode(5)
        // stores code 257 with data 5.
        setResult(257, Integer.valueOf(code), true);
    }

    protected WeakReference<Context> activityRef = null;
    protected ResultListener callback = null;
    protected boolean resumed = true;
    protected Result result = new Result();
}
