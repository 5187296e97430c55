/*
 * The pause page of a stretch session. refresh shows the current action's label from the inherited
 * session. Each of the three buttons sends the host an event type through postState: resume sends
 * Boolean.FALSE as its data, and the other two send none.
 */
package pi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.timeline2.Segment;
import steptracker.stepcounter.pedometer.R;

/** The stretch session's pause cover: go on, start the action again, or end the session. */
public class CoverFragment extends SessionPageFragment implements View.OnClickListener {
    private TextView nameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stretch_cover, container, false);
        nameView = view.findViewById(R.id.tv_stretch_paused_action);
        view.findViewById(R.id.btn_stretch_resume).setOnClickListener(this);
        view.findViewById(R.id.btn_stretch_restart).setOnClickListener(this);
        view.findViewById(R.id.btn_stretch_end).setOnClickListener(this);
        return view;
    }

    @Override
    protected void refresh() {
        Segment action = session.getAction();
        // With no current action the label is cleared, rather than left showing an earlier
        // action's name.
        nameView.setText(action == null ? "" : action.label);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_stretch_resume) {
            // A click while the page is detached sends nothing, because postState needs an
            // attached listener.
            postState(4097, Boolean.FALSE);
        } else if (id == R.id.btn_stretch_restart) {
            postState(4105, null);
        } else if (id == R.id.btn_stretch_end) {
            postState(4099, null);
        }
    }

    @Override
    public String getScreenName() {
        return "CoverFragment";
    }
}
