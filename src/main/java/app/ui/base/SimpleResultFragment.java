package app.ui.base;

import android.os.Bundle;

public abstract class SimpleResultFragment extends BaseFragment {
    @Override
    public void U0(boolean hidden) {
        super.U0(hidden);
        if (!hidden) {
            setResultCode(getResultCode());
        }
    }

    @Override
    public void E0(Bundle savedInstanceState) {
        super.E0(savedInstanceState);
        setResultCode(getResultCode());
    }
}
