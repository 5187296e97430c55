/*
 * Reports the subclass's getResultCode through setResultCode once the activity is created and
 * again each time the fragment is shown.
 */
package app.ui.base;

import android.os.Bundle;

public abstract class SimpleResultFragment extends BaseFragment {
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setResultCode(getResultCode());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setResultCode(getResultCode());
    }
}
