package oi;

import androidx.fragment.app.DialogFragment;

/** A dialog that introduces a new feature; the main screen closes it when asked to. */
public class NewFeatureFragment extends DialogFragment {
    public void dismissDialog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
