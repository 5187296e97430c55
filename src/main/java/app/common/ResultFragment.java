/*
 * Subclasses give a layout id and fill its views in setupViews, which runs right after inflation.
 * onAttach takes the host as the event listener only when the attaching context implements the
 * listener interface; otherwise it keeps any listener set before. Showing and dismissing go
 * through guarded calls that print exceptions instead of throwing them.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import pi.PageFragment;

/**
 * A dialog fragment built from one layout that hands a result to its host: the host (a
 * {@link PageFragment.Listener}) is kept as the event listener, and a result set while no host
 * listens waits in {@link #getPendingResult()}.
 */
public abstract class ResultFragment extends DialogFragment {

    private PageFragment.Listener eventListener;
    private final PageFragment.Event pendingResult = new PageFragment.Event();

    public abstract int getLayoutResId();

    public void setupViews(View root) {
    }

    public PageFragment.Listener getEventListener() {
        return eventListener;
    }

    public void setEventListener(PageFragment.Listener listener) {
        eventListener = listener;
    }

    public PageFragment.Event getPendingResult() {
        return pendingResult;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PageFragment.Listener) {
            eventListener = (PageFragment.Listener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), container, false);
        setupViews(root);
        return root;
    }

    public void show(FragmentManager manager) {
        showSafely(manager);
    }

    public void showSafely(FragmentManager manager) {
        // Showing after the state was saved would throw IllegalStateException. isAdded keeps the
        // same instance from being shown twice.
        if (manager == null || isAdded() || manager.isStateSaved()) {
            return;
        }
        try {
            // The tag is the subclass's simple name, so two dialogs of the same class share a tag.
            show(manager, getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissSafely() {
        try {
            if (isAdded()) {
                // dismissAllowingStateLoss lets a dismissal that comes after the state was saved
                // go through instead of throwing.
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
