package pi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bj.PlanStore;
import pedometer.steptracker.calorieburner.stepcounter.R;
import xi.PlanGoal;

/**
 * Plan setup page 3: the steps to walk a day. Once a count is chosen the confirm button shows; it
 * saves the plan (event 7) and ends the setup (event 2 with the button's id).
 */
public class PlanStepNumberFragment extends PlanChoiceFragment {
    @Override
    protected int getTitleRes() {
        return R.string.plan_question_steps;
    }

    @Override
    protected int getSlot() {
        return 2;
    }

    @Override
    protected PlanGoal[] getChoices() {
        return new PlanGoal[]{PlanGoal.PLAN_STEP_NUMBER_1, PlanGoal.PLAN_STEP_NUMBER_2, PlanGoal.PLAN_STEP_NUMBER_3};
    }

    @Override
    protected int[] getLabels() {
        return new int[]{R.string.plan_steps_1, R.string.plan_steps_2, R.string.plan_steps_3};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (PlanStore.getOption(getValue(), getSlot()) != 0) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postState(7, null);
                    postState(2, R.id.tv_button);
                }
            });
        }
        return view;
    }

    @Override
    public String getScreenName() {
        return "plan_step_number";
    }
}
