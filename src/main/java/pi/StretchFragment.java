/*
 * Draws the stretch session's action page: the views are found once in onCreateView, then the
 * parent's timer calls refresh, which copies the current action, count and position from the bound
 * session. The pause button and back both post event 4097, and quit posts 4104, for the host to
 * handle. coverShown keeps the pause cover's state apart from the view, so a view created later
 * still hides its controls.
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

/** The stretch session's action page: get ready, then the action with its count-down. */
public class StretchFragment extends SessionPageFragment implements View.OnClickListener {
    private WarmupActionImageView actionImage;
    private TextView nameView;
    private TextView countView;
    private TextView indexView;
    private View controls;
    private boolean coverShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stretch_action, container, false);
        actionImage = view.findViewById(R.id.iv_stretch_action);
        nameView = view.findViewById(R.id.tv_stretch_name);
        countView = view.findViewById(R.id.tv_stretch_count);
        indexView = view.findViewById(R.id.tv_stretch_index);
        controls = view.findViewById(R.id.ll_stretch_controls);
        view.findViewById(R.id.btn_stretch_pause).setOnClickListener(this);
        view.findViewById(R.id.btn_stretch_quit).setOnClickListener(this);
        // Applies a cover state set before the view existed; setCoverShown only stores the flag
        // while controls is null.
        setCoverShown(coverShown);
        return view;
    }

    /** The pause cover lies over the page: its own buttons step back. */
    public void setCoverShown(boolean shown) {
        coverShown = shown;
        if (controls != null) {
            controls.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void refresh() {
        Segment action = session.getAction();
        if (action != null) {
            actionImage.setWarmUpAction(action);
            nameView.setText(action.label);
        }
        // Steps 0, 3, 6 and so on show the get-ready text with the count; any other step shows the
        // progress number instead.
        boolean ready = session.getStep() % 3 == 0;
        countView.setText(ready ? getString(R.string.stretch_get_ready, session.getCount())
                : String.valueOf(session.getProgress()));
        // The action index is zero-based, so the first action reads 1/N, with N taken from
        // getSecondValue.
        indexView.setText((session.getActionIndex() + 1) + "/" + session.getSecondValue());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_stretch_pause) {
            postState(4097, Boolean.TRUE);
        } else if (id == R.id.btn_stretch_quit) {
            postState(4104, null);
        }
    }

    /** Back pauses the session. */
    @Override
    public boolean handleBack() {
        postState(4097, Boolean.TRUE);
        // Returning true consumes back, so the host gets the pause event instead of closing the
        // page.
        return true;
    }

    @Override
    public String getScreenName() {
        return "StretchFragment";
    }
}
