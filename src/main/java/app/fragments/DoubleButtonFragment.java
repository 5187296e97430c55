/*
 * Shows a two-button page from the welcome_page_final2 layout and turns each button tap into a
 * postState call followed by an analytics event sent through LogUtils.logFullAlt. onCreateView
 * inflates the layout and then runs bindViews before setupListeners, because the listeners are
 * attached to the ImageViews that bindViews looks up. A WeakHandler created in onCreate has its
 * pending callbacks and messages dropped in onDestroy. Its onMessage returns early once the
 * fragment has no Context.
 */
package app.fragments;

import app.util.LogUtils;

import app.base.StringDecoder;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.widget.WeakHandler;

public class DoubleButtonFragment extends BaseFragment implements WeakHandler.MessageListener, View.OnClickListener {
    /**
     * Stays null until onCreate runs; onDestroy dereferences it, so onCreate must have happened
     * first.
     */
    WeakHandler<DoubleButtonFragment> handler = null;

    ImageView firstButton;
    ImageView secondButton;


    private void initExtras(Context context) {
    }

    private void setupListeners(Context context) {
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    @Override
    int getTargetViewId() {
        return R.id.frag_preview_prev;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);
    }

    void bindViews(View root) {
        firstButton = root.findViewById(R.id.btnFirst);
        secondButton = root.findViewById(R.id.btnSecond);
    }

    /**
     * Uses the host activity's page name when the host is an AdBaseActivity, so the logged click
     * records which page showed the buttons; any other host, or no host at all (instanceof is
     * false for null), gets a fixed decoded string instead.
     */
    public String getHostTitle() {
        Activity activity = getActivity();
        if (activity instanceof AdBaseActivity) {
            return ((AdBaseActivity)activity).getPageName();
        } else {
            return StringDecoder.decode("","");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Context context = getContext();
        View root = inflater.inflate(R.layout.welcome_page_final2, container, false);

        // Order matters: bindViews fills firstButton and secondButton, which setupListeners then
        // dereferences.
        bindViews(root);
        setupListeners(context);
        initExtras(context);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null as the token asks the handler to drop all pending callbacks and messages,
        // so nothing queued reaches onMessage after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onMessage(Message msg) {
        // Drops messages that arrive after the fragment is detached, when getContext() returns
        // null.
        if (getContext() == null) return;
        switch (msg.what) {

        }
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        final int id = v.getId();
        // Both buttons share this listener and the view id picks the branch; ids other than the
        // two buttons fall through and do nothing.
        switch (id) {
            case R.id.btnFirst:
                postState(4098, null);
                LogUtils.logFullAlt(context, StringDecoder.decode("",""), getHostTitle(), StringDecoder.decode("",""), null);
                break;
            case R.id.btnSecond:
                // The second button posts its own state code with false as the argument, while the
                // first passes null; each branch posts its state before logging an event tagged
                // with getHostTitle().
                postState(4097, false);
                LogUtils.logFullAlt(context, StringDecoder.decode("",""), getHostTitle(), StringDecoder.decode("",""), null);
                break;
        }

    }


    /**
     * Returns null, so this fragment reports no screen name of its own; its click events are
     * tagged with getHostTitle() instead.
     */
    @Override
    public String getScreenName() {
        return null;
    }
}
