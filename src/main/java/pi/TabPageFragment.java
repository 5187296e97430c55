package pi;

import app.fragments.ReceiverFragment;

/**
 * A page of the main screen's bottom tabs. Its state (such as the selected sub-page,
 * "page_selected") lives in the arguments, so it survives the page being re-created.
 */
public abstract class TabPageFragment extends ReceiverFragment {
    public void putInt(String key, int value) {
        putIntArg(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return getIntArg(key, defaultValue);
    }

    /** The fragment tag the page is added under; a restored page is found again by it. */
    public String getPageTag() {
        return getClass().getName();
    }

    public int getTitleRes() {
        return getTitleResId();
    }

    /** The page's tab was tapped while already selected. */
    public void onReselected() {
    }
}
