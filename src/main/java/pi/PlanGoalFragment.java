/*
 * Supplies the goal question to the shared choice page, which builds one button per goal, selects
 * the one stored in slot 0 and posts the tapped goal's ordinal with event 4.
 */
package pi;

import pedometer.steptracker.calorieburner.stepcounter.R;
import xi.PlanGoal;

/** Plan setup page 1: the goal of the plan. */
public class PlanGoalFragment extends PlanChoiceFragment {
    @Override
    protected int getTitleRes() {
        return R.string.plan_question_goal;
    }

    @Override
    protected int getSlot() {
        return 0;
    }

    @Override
    protected PlanGoal[] getChoices() {
        // Position matters: entry i shows selected when the stored option is i + 1, and getLabels
        // is read by the same index.
        return new PlanGoal[]{PlanGoal.PLAN_GOAL_WEIGHT, PlanGoal.PLAN_GOAL_FIT, PlanGoal.PLAN_GOAL_RELAX, PlanGoal.PLAN_GOAL_SLEEP};
    }

    @Override
    protected int[] getLabels() {
        return new int[]{R.string.lose_weight_1, R.string.plan_title_2, R.string.plan_title_3, R.string.plan_title_4};
    }

    @Override
    public String getScreenName() {
        return "plan_goal";
    }
}
