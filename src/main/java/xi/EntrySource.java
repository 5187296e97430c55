package xi;

/**
 * Where a page of the main screen was opened from; the pages post the ordinal as their event
 * data, and from() turns it back.
 */
public enum EntrySource {
    DEFAULT, NOTIFICATION, HEALTH_WATER, PLAN_GOAL_WEIGHT, PLAN_GOAL_FIT, PLAN_GOAL_RELAX, PLAN_GOAL_SLEEP;

    public static EntrySource from(int ordinal) {
        EntrySource[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : DEFAULT;
    }
}
