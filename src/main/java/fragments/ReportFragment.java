package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.fragments.TitledFragment;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * ContainerActivity's report page (types 6 and 15): the report list (day, week, month and
 * records) of the Report tab, hosted as a titled container page.
 */
public class ReportFragment extends TitledFragment {
    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.report);
    }

    @Override
    public String getScreenName() {
        return "ReportPage";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.fl_report_list);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.fl_report_list) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_report_list, new steptracker.stepcounter.pedometer.fragment.ReportFragment())
                    .commitAllowingStateLoss();
        }
    }
}
