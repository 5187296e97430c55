/*
 * Routes screen events to the host through one reusable Event held in state. It also adds helpers
 * for the argument Bundle, the home menu item and host checks. Each post method fills state and
 * calls dispatchState, which hands it to the listener at once when one is attached. Results from
 * postTextResult or postIntResult stay in state while no listener is attached, and the
 * dispatchState call in onViewCreated delivers them. Other posts made without a listener are
 * dropped. onStart calls onActiveAgain only when the activity is an AdBaseActivity whose
 * isSameSession returns true.
 */
package app.fragments;

import app.base.StringDecoder;

import steptracker.stepcounter.pedometer.AdBaseActivity;

import android.app.Activity;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseStateFragment extends Fragment {

    public static final String KEY_SOURCE = StringDecoder.decode("", "");

    protected BaseStateFragment.EventListener listener;
    protected BaseStateFragment.Event state = new BaseStateFragment.Event();
    /**
     * Mirrors the last value passed to setUserVisibleHint and is false until that is first called.
     */
    private boolean userVisible = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseStateFragment.EventListener) {
            listener = (BaseStateFragment.EventListener) context;
        } else {
            throw new RuntimeException(context.toString() + StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public static class Event {

        public int type;
        public Object payload;
        public int index = -1;
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /**
     * A type of 0 marks state as empty. With a listener and a pending type, it delivers state and
     * clears type and payload. Otherwise it clears them only when addCache is false, so a cached
     * result survives. index is not cleared here and keeps the last value set by
     * postEventWithIndex. Returns whether anything was delivered.
     */
    private boolean dispatchState(boolean addCache) {
        if (listener != null && state.type != 0) {
            listener.onEvent(state);
            state.type = 0;
            state.payload = null;
            return true;
        } else {
            if (!addCache) {
                state.type = 0;
                state.payload = null;
            }
            return false;
        }
    }

    private void postEventWithIndex(int type, Object payload, int index, boolean addCache) {
        // With no listener and no caching, state is left as is, and the following
        // dispatchState(false) clears whatever was pending, including a cached result.
        if (listener != null || addCache) {
            state.type = type;
            state.payload = payload;
            state.index = index;
        }
        dispatchState(addCache);
    }

    /**
     * Example: postIntResult(5) while detached stores type 1 and payload 5, and
     * dispatchState(true) keeps them. The next onViewCreated delivers them once a listener is set.
     */
    private void postEvent(int type, Object payload, boolean addCache) {
        if (listener != null || addCache) {
            state.type = type;
            state.payload = payload;
        }
        dispatchState(addCache);
    }

    protected void postState(int type, Object payload) {
        postEvent(type, payload, false);
    }

    protected void postFlag(int flag) {
        postEvent(2, flag, false);
    }

    protected void postAction(int action) {
        postEvent(4, action, false);
    }

    /**
     * Sends type 4 like postAction, but also records index in state.
     */
    protected void postWithIndex(int action, int index) {
        postEventWithIndex(4, action, index, false);
    }

    protected void postClose() {
        postEvent(5, null, false);
    }

    public int getIntArg(String key, int defValue) {
        BaseBundle args = getArguments();
        if (args != null) {
            return args.getInt(key, defValue);
        }
        return defValue;
    }

    protected float getFloatArg(String key, float defValue) {
        Bundle args = getArguments();
        if (args != null) {
            return args.getFloat(key, defValue);
        }
        return defValue;
    }

    public boolean getBooleanArg(String key, boolean defValue) {
        BaseBundle args = getArguments();
        if (args == null) {
            return defValue;
        } else {
            return args.getBoolean(key, defValue);
        }
    }

    public String getStringArg(String key) {
        BaseBundle args = getArguments();
        if (args == null) {
            return null;
        } else {
            return args.getString(key);
        }
    }

    /**
     * Creates and installs a one-entry Bundle when the fragment has no arguments yet, so the value
     * always has somewhere to go.
     */
    public void putIntArg(String key, int value) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle(1);
            setArguments(args);
        }
        args.putInt(key, value);
    }

    public void putStringArg(String key, String value) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle(1);
            setArguments(args);
        }
        args.putString(key, value);
    }

    public void postTextResult(CharSequence text) {
        postEvent(1, text, true);
    }

    public void postIntResult(int value) {
        postEvent(1, value, true);
    }

    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item finishes the host activity and counts as handled even when no
        // activity is attached.
        if (item.getItemId() == android.R.id.home) {
            // Close the host activity
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Delivers a result cached while no listener was attached. When nothing is pending this
        // changes nothing.
        dispatchState(false);
    }

    public abstract String getScreenName();

    public abstract int getTitleResId();

    @Override
    public void onStart() {
        super.onStart();
        if (isInPedometerHost()) {
            onActiveAgain();
        }
    }

    protected void onActiveAgain() {

    }

    public boolean isInPedometerHost() {
        return getActivity() instanceof AdBaseActivity && ((AdBaseActivity)getActivity()).isSameSession();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    public boolean isAttachedAndAlive() {
        // True only when the fragment has a context, is added, and its activity is neither
        // finishing nor destroyed.
        return getContext() != null && getActivity() != null && !getActivity().isFinishing()
        && isAdded() && !getActivity().isDestroyed();
    }
}
