package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
        return pi.ReportFragment.listFrame(inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pi.ReportFragment.addList(this);
    }
}
