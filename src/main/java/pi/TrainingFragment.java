/*
 * Draws the stretch session's rest page from the bound session each time the parent's timer calls
 * refresh: the upcoming action's image and name, and the remaining count. Skip ends the rest by
 * zeroing the session's remaining time, quit posts 4104, and back posts 4097 like the action
 * page's pause.
 */
package pi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.timeline2.Segment;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

/** The stretch session's rest page: the next action and the rest's count-down, which can be skipped. */
public class TrainingFragment extends SessionPageFragment implements View.OnClickListener {
    private WarmupActionImageView nextImage;
    private TextView nextName;
    private TextView countView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stretch_rest, container, false);
        nextImage = view.findViewById(R.id.iv_stretch_next);
        nextName = view.findViewById(R.id.tv_stretch_next);
        countView = view.findViewById(R.id.tv_stretch_rest_count);
        view.findViewById(R.id.btn_stretch_skip).setOnClickListener(this);
        view.findViewById(R.id.btn_stretch_quit).setOnClickListener(this);
        return view;
    }

    @Override
    protected void refresh() {
        Segment next = session.getAction();
        if (next != null) {
            nextImage.setWarmUpAction(next);
            nextName.setText(getString(R.string.stretch_tip_next, next.label));
        }
        // The count is shown as a bare number, without the get-ready text the action page wraps it
        // in.
        countView.setText(String.valueOf(session.getCount()));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_stretch_skip) {
            // Skips only on a step with remainder 2 of 3; on any other step, or with no session
            // bound, the tap does nothing.
            if (session != null && session.getStep() % 3 == 2) {
                session.setRemaining(0);
            }
        } else if (id == R.id.btn_stretch_quit) {
            postState(4104, null);
        }
    }

    @Override
    public boolean handleBack() {
        postState(4097, Boolean.TRUE);
        // Consumes back; the host gets the pause event instead of the page closing.
        return true;
    }

    @Override
    public String getScreenName() {
        return "TrainingFragment";
    }
}
