/*
 * Base for pages that report their own title. The text from getTitle is posted through
 * postTextResult when the activity is created and again each time the page becomes visible.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;

public abstract class TitledFragment extends BaseStateFragment {

    /**
     * Back navigation is refused by default, and subclasses can allow it.
     */
    public boolean allowsBack() {
        return false;
    }
    public abstract CharSequence getTitle(Context context);

    /** A container page shows getTitle's text; it has no tab title of its own. */
    @Override
    public int getTitleResId() {
        return 0;
    }

    public void onFirstShow() {}
    public void onShow() {}
    public void onHide() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        postTextResult(getTitle(getContext()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the page re-posts the title, since a hidden page has nothing to display.
        if (!hidden) {
            postTextResult(getTitle(getContext()));
        }
    }
}
