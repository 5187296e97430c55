/*
 * Supplies the daily-time question to the shared choice page, which selects the choice stored in
 * slot 1 and posts the tapped one's ordinal; PlanStepFitFragment inherits all of it under its own
 * screen name.
 */
package pi;

import pedometer.steptracker.calorieburner.stepcounter.R;
import xi.PlanGoal;

/** Plan setup page 0 (opened from the settings): how long to walk a day. */
public class PlanStepTimeFragment extends PlanChoiceFragment {
    @Override
    protected int getTitleRes() {
        return R.string.plan_question_time;
    }

    @Override
    protected int getSlot() {
        return 1;
    }

    @Override
    protected PlanGoal[] getChoices() {
        return new PlanGoal[]{PlanGoal.PLAN_STEP_TIME_1, PlanGoal.PLAN_STEP_TIME_2, PlanGoal.PLAN_STEP_TIME_3};
    }

    @Override
    protected int[] getLabels() {
        // Read by index beside getChoices, so it needs at least three entries.
        return new int[]{R.string.plan_time_1, R.string.plan_time_2, R.string.plan_time_3};
    }

    @Override
    public String getScreenName() {
        return "plan_step_time";
    }
}
