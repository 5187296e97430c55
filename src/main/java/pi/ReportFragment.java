package pi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** The Report tab: the report list (day, week, month and records) in the main screen's tab frame. */
public class ReportFragment extends TabPageFragment {
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getTitleResId() {
        return R.string.report;
    }

    @Override
    public String getScreenName() {
        return "ReportTab";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return listFrame(inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addList(this);
    }

    /** The frame that the report list goes in; the Report tab and the container page both host it. */
    public static View listFrame(LayoutInflater inflater) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.fl_report_list);
        return frame;
    }

    /** Adds the report list to the host's frame, unless a restored one is there already. */
    public static void addList(Fragment host) {
        if (host.getChildFragmentManager().findFragmentById(R.id.fl_report_list) == null) {
            host.getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_report_list, new steptracker.stepcounter.pedometer.fragment.ReportFragment())
                    .commitAllowingStateLoss();
        }
    }
}
