/*
 * Base for tab-page fragments that post their title resource when created or shown again, and that
 * listen for two local broadcast actions about the daily download. onActivityCreated registers a
 * WeakActionReceiver wrapping this fragment with LocalBroadcaster, and onDestroyView unregisters
 * it. onAction records each result through StepUtils and forwards ENABLED or DISABLED to the
 * Listener set by setListener. Subclasses supply the layout and can skip the first title post by
 * overriding shouldLoadOnCreate.
 */
package app.fragments;

import app.base.LifecycleEvent;

import app.base.StringDecoder;

import app.broadcast.LocalBroadcaster;

import app.util.StepUtils;

import app.widget.WeakActionReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;

public abstract class ReceiverFragment extends BaseStateFragment implements WeakActionReceiver.ActionListener {
    public static final String TAG = StringDecoder.decode("", "");
    /**
     * Created and registered only when a context exists in onActivityCreated; it stays null
     * otherwise, which is why onDestroyView checks it before unregistering.
     */
    private WeakActionReceiver<ReceiverFragment> receiver;

    public abstract int getLayoutId();

    public int getLayoutHeight(Context context) {
        return 0;
    }

    protected boolean shouldLoadOnCreate() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Subclasses that return false skip this first post, but onHiddenChanged still posts the
        // title when the page is shown again.
        if (shouldLoadOnCreate()) {
            postIntResult(getTitleResId());
        }
        Context context = getContext();
        if (context != null) {
            receiver = new WeakActionReceiver<>(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(StringDecoder.decode("", ""));
            filter.addAction(StringDecoder.decode("", ""));
            LocalBroadcaster.getInstance(context)
                            .registerReceiver(receiver, filter);
        }
    }

    public boolean isAttached() {
        return getContext() != null;
    }

    /**
     * Holds a single listener: a later setListener call replaces it, and null turns off the
     * callbacks in onAction.
     */
    private Listener listener2;

    public void setListener(Listener listener2) {
        this.listener2 = listener2;
    }

    protected void styleTabLayout(TabLayout tabs, ArrayList<ReceiverFragment> fragments, int index) {
        if (tabs == null || getContext() == null) return;
        if (fragments.size() <= 0) return;
        // Only tab sets whose first page is a HomeFragment get an end margin: 25sdp when index is
        // 0 and 10sdp for any other index.
        if (fragments.get(0) instanceof HomeFragment) {
            int mMarginTab = (int) getContext().getResources().getDimension(R.dimen._10sdp);
            if (index == 0) {
                mMarginTab = (int) getContext().getResources().getDimension(R.dimen._25sdp);
            }

            // The cast assumes the TabLayout sits in a ConstraintLayout; with any other parent
            // this line throws ClassCastException.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tabs.getLayoutParams();
            layoutParams.setMarginEnd(mMarginTab);
            tabs.setLayoutParams(layoutParams);
        }
    }

    protected void openMainDrawer() {
        FragmentActivity mainActivity = getActivity();
        if (mainActivity != null && mainActivity instanceof MainActivity) {
            ((MainActivity) mainActivity).openDrawer();
        }
    }

    public boolean hasPermission() {
        // Without a context the answer is false, and StepUtils is not asked.
        if (isAttached()) {
            return StepUtils.canShowDailyPage(getContext());
        }
        return false;
    }

    public void onDataChanged() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();
        if (context != null && receiver != null) {
            LocalBroadcaster.getInstance(context)
                            .unregisterReceiver(receiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (!isVisibleToUser) {
            postIntResult(getTitleResId());
        }
    }

    @Override
    public void onAction(Context context, String action, Intent in) {
        // Each branch records the outcome with StepUtils before notifying, so the stored flag is
        // set even when no listener is attached.
        if (action.equals(StringDecoder.decode("", ""))) {
            StepUtils.isDailyDownloadSuccess(getContext(), true);
            if (listener2 != null) {
                listener2.onResult(LifecycleEvent.ENABLED);
            }
        }
        else if (action.equals(StringDecoder.decode("", ""))) {
            StepUtils.isDailyDownloadSuccess(getContext(), false);
            if (listener2 != null) {
                listener2.onResult(LifecycleEvent.DISABLED);
            }
        }
    }

    public interface Listener {
        public void onResult(LifecycleEvent event);
    }
}
