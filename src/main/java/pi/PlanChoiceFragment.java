package pi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bj.PlanStore;
import pedometer.steptracker.calorieburner.stepcounter.R;
import xi.PlanGoal;

/**
 * A page of the plan setup (PlanPrepareActivity): a question and its choices, one button each.
 * A tap reports the choice (event 4 with the PlanGoal's ordinal); the host then shows the next
 * page. The choice already made in the value the host handed in (bundle_key_value) is shown
 * selected.
 */
public abstract class PlanChoiceFragment extends PageFragment {
    protected TextView confirmButton;

    protected abstract int getTitleRes();

    /** The setup value's slot this page fills (0 goal, 1 daily time, 2 step count). */
    protected abstract int getSlot();

    protected abstract PlanGoal[] getChoices();

    protected abstract int[] getLabels();

    protected int getValue() {
        Bundle args = getArguments();
        return args == null ? 0 : args.getInt("bundle_key_value", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan_choice, container, false);
        ((TextView) view.findViewById(R.id.tv_plan_question)).setText(getTitleRes());
        LinearLayout options = view.findViewById(R.id.ll_plan_options);
        int chosen = PlanStore.getOption(getValue(), getSlot());
        PlanGoal[] choices = getChoices();
        int[] labels = getLabels();
        for (int i = 0; i < choices.length; i++) {
            TextView option = (TextView) inflater.inflate(R.layout.item_plan_choice, options, false);
            option.setText(labels[i]);
            option.setSelected(chosen == i + 1);
            final int id = choices[i].ordinal();
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postState(4, id);
                }
            });
            options.addView(option);
        }
        confirmButton = view.findViewById(R.id.tv_button);
        confirmButton.setVisibility(View.GONE);
        return view;
    }
}
