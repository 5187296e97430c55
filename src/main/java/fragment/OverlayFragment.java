package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fragments.BaseFragment;
import steptracker.stepcounter.pedometer.R;

/**
 * The screen lock of a running walk: covers the controls so that a pocket can't touch them; the
 * unlock button takes it away (4100 false). Its button sits where the stats page's progress ring
 * was (the anchor it is given).
 */
public class OverlayFragment extends BaseFragment {
    private static final int EVENT_TOGGLE_COVER = 4100;

    private float anchorY = 0f;

    public void setVolume(float anchorY) {
        this.anchorY = anchorY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_overlay, container, false);
        View unlock = view.findViewById(R.id.btn_unlock);
        if (anchorY > 0f) {
            unlock.setY(anchorY);
        }
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postState(EVENT_TOGGLE_COVER, Boolean.FALSE);
            }
        });
        return view;
    }

    @Override
    public String getScreenName() {
        return "OverlayFragment";
    }
}
