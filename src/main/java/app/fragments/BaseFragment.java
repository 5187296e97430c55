package app.fragments;

import pi.PageFragment;

/** The page base under the name this package's pages extend. */
public abstract class BaseFragment extends PageFragment {

    // Pages name one of their views here; 0 for none.
    int getTargetViewId() {
        return 0;
    }
}
