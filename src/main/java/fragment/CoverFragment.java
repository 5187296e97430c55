/*
 * Shows the label of the warm-up's current segment and turns button taps and the back key into
 * events posted to the host through postState. The session must be set before the view is created,
 * because the label is read only once, in onCreateView.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.fragments.BaseFragment;
import app.timeline2.SegmentTimer;
import app.timeline2.Timeline;
import steptracker.stepcounter.pedometer.R;

/**
 * Covers the warm-up while it is paused: what comes next, a button to go on (4097 false) and
 * one to leave the warm-up for the walk (4104).
 */
public class CoverFragment extends BaseFragment implements View.OnClickListener {
    private static final int EVENT_PAUSE = 4097;
    private static final int EVENT_SHOW_START_EXERCISE_DIALOG = 4104;

    /**
     * Set from outside before onCreateView; with no session the label keeps the layout's own text.
     */
    private SegmentTimer session;

    public void setSession(SegmentTimer session) {
        this.session = session;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_cover, container, false);
        TextView label = view.findViewById(R.id.tv_cover_label);
        if (session != null) {
            // Run 0 is the one taken as the warm-up; if selectRun returns null the label is left
            // unchanged.
            Timeline warmUp = session.selectRun(0L);
            if (warmUp != null) {
                label.setText(warmUp.getCurrentLabel());
            }
        }
        view.findViewById(R.id.btn_cover_resume).setOnClickListener(this);
        view.findViewById(R.id.btn_cover_skip).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cover_resume) {
            postState(EVENT_PAUSE, Boolean.FALSE);
        } else if (view.getId() == R.id.btn_cover_skip) {
            // Skipping posts no payload; whatever comes after the dialog is up to the host.
            postState(EVENT_SHOW_START_EXERCISE_DIALOG, null);
        }
    }

    @Override
    public boolean handleBack() {
        postState(EVENT_PAUSE, Boolean.FALSE);
        // Back does what the resume button does, and returns true to report the key as handled.
        return true;
    }

    @Override
    public String getScreenName() {
        return "CoverFragment";
    }
}
