package pi;

/** Plan setup page 2: how long to walk a day, to fit the plan into the day. */
public class PlanStepFitFragment extends PlanStepTimeFragment {
    @Override
    public String getScreenName() {
        return "plan_step_fit";
    }
}
