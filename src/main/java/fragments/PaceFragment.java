package fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.StringDecoder;
import app.fragments.TitledFragment;
import steptracker.stepcounter.pedometer.R;

/**
 * The summary a stretch session ends on (ContainerActivity type 11, started by StretchActivity
 * with the session's total seconds and steps): the time taken and the steps.
 */
public class PaceFragment extends TitledFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pace, container, false);
        Bundle args = getArguments();
        // The keys are the ones ContainerActivity stores the two values under.
        float seconds = args == null ? 0 : args.getFloat(StringDecoder.decode("", ""));
        float steps = args == null ? 0 : args.getFloat(StringDecoder.decode("", ""));
        ((TextView) view.findViewById(R.id.tv_pace_time)).setText(DateUtils.formatElapsedTime((long) seconds));
        ((TextView) view.findViewById(R.id.tv_pace_steps)).setText(String.valueOf((int) steps));
        return view;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context == null ? "" : context.getString(R.string.pace_summary_title);
    }

    @Override
    public String getScreenName() {
        return "StretchSummary";
    }
}
