/*
 * Shows three buttons over a paused walk and turns each tap into an event posted to the host with
 * postState; the fragment keeps no walk state of its own. If an anchor above zero was set before
 * the view is created, the button group starts shifted by that offset and animates back to its
 * place in the layout.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fragments.BaseFragment;
import steptracker.stepcounter.pedometer.R;

/**
 * Covers the walk while it is paused: resume (4097 false), finish (4099) or quit (4098). Its
 * buttons slide in from the stats page's progress ring (the anchor it is given).
 */
public class PauseFragment extends BaseFragment implements View.OnClickListener {
    private static final int EVENT_PAUSE = 4097;
    private static final int EVENT_RETURN = 4098;
    private static final int EVENT_FINISH = 4099;

    /**
     * Zero means no slide-in. Set it before onCreateView, because it is read only there.
     */
    private float anchorY = 0f;

    public void setVolume(float anchorY) {
        this.anchorY = anchorY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_pause, container, false);
        View buttons = view.findViewById(R.id.layout_pause_buttons);
        if (anchorY > 0f) {
            // This is a translation, not a position: the group starts anchorY pixels below its
            // layout place and moves back to 0 over 300 ms.
            buttons.setTranslationY(anchorY);
            buttons.animate().translationY(0f).setDuration(300L).start();
        }
        view.findViewById(R.id.btn_pause_resume).setOnClickListener(this);
        view.findViewById(R.id.btn_pause_finish).setOnClickListener(this);
        view.findViewById(R.id.btn_pause_quit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // A click from any view other than the three buttons posts nothing.
        int id = view.getId();
        if (id == R.id.btn_pause_resume) {
            postState(EVENT_PAUSE, Boolean.FALSE);
        } else if (id == R.id.btn_pause_finish) {
            postState(EVENT_FINISH, null);
        } else if (id == R.id.btn_pause_quit) {
            postState(EVENT_RETURN, null);
        }
    }

    @Override
    public String getScreenName() {
        return "PauseFragment";
    }
}
