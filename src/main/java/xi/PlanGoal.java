package xi;

/**
 * The ids of the plan-setup choices and of the rows of the settings list; a row or a page event
 * carries the ordinal, and fromId turns it back. The first values match {@link EntrySource}.
 * DEFAULT and MAX bracket the rows a list can scroll to.
 */
public enum PlanGoal {
    DEFAULT, NOTIFICATION, HEALTH_WATER,
    PLAN_GOAL_WEIGHT, PLAN_GOAL_FIT, PLAN_GOAL_RELAX, PLAN_GOAL_SLEEP,
    PLAN_STEP_TIME_1, PLAN_STEP_TIME_2, PLAN_STEP_TIME_3,
    PLAN_STEP_NUMBER_1, PLAN_STEP_NUMBER_2, PLAN_STEP_NUMBER_3,
    GOAL, GENDER, STEP_LENGTH, WEIGHT, SENSITIVITY, UNIT_TYPE, WEEK_FIRST_DAY, SPEED,
    WATER_GOAL, WATER_CUP, WATER_REMINDER, WATER_CUP_UNIT, WATER_TRACKER,
    VERSION, MAX;

    /** The value of an ordinal; an ordinal out of range is DEFAULT. */
    public static PlanGoal fromId(int id) {
        PlanGoal[] values = values();
        return id >= 0 && id < values.length ? values[id] : DEFAULT;
    }
}
