package app.fragments;

/** A page of the main screen's bottom tabs with a title, an icon and a list to scroll back up. */
public abstract class BaseFragment2 extends pi.TabPageFragment {
    public int getIconResId() {
        return 0;
    }

    public int getLayoutId() {
        return 0;
    }

    public void scrollToTop() {
    }
}
