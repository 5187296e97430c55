/*
 * A plain state object that is filled through setters and read through getters. Several getters
 * are aliases: getCurrent returns steps, getTarget returns goal, and getAnimCount and getAnimFrom
 * share one field. The text getters return fields under other names. No setter checks its input.
 */
package app.timeline2;

/**
 * Today's steps ring card: steps against the goal, distance, calories and active time. toString
 * sums up what the card shows, so HomeFragment redraws only when it changes.
 */
public class TodayProgressCard {
    private int steps;
    /**
     * -1 until set. Only toString reads this field.
     */
    private int shownSteps = -1;
    private int goal;
    private int animFrom;
    private boolean counting;
    private boolean pausedByUser;
    private String distance = "";
    private String calories = "";
    private String duration = "";
    private String unitText = "";
    private int unitType;

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setShownSteps(int shownSteps) {
        this.shownSteps = shownSteps;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getGoal() {
        return goal;
    }

    /** Steps the ring animates up from; 0 when it just shows the count. */
    public void setAnimFrom(int animFrom) {
        this.animFrom = animFrom;
    }

    public int getAnimFrom() {
        return animFrom;
    }

    /**
     * This getter and setAnimCount use the same field as getAnimFrom and setAnimFrom.
     */
    public int getAnimCount() {
        return animFrom;
    }

    public void setAnimCount(int animCount) {
        this.animFrom = animCount;
    }

    public void setCounting(boolean counting) {
        this.counting = counting;
    }

    public void setPausedByUser(boolean pausedByUser) {
        this.pausedByUser = pausedByUser;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setUnitText(String unitText) {
        this.unitText = unitText;
    }

    public int getUnitType() {
        return unitType;
    }

    public int getCurrent() {
        return steps;
    }

    public int getTarget() {
        return goal;
    }

    /**
     * The share of the goal reached, capped at 1; a goal of 0 or less gives 0 instead of dividing
     * by zero. For example, 4500 of 6000 gives 0.75, and 9000 of 6000 gives 1.
     */
    public float getPercent() {
        return goal > 0 ? Math.min(1f, steps / (float) goal) : 0f;
    }

    /**
     * Returns the distance text; the secondary, tertiary and goal texts are the unit text, the
     * duration and the calories.
     */
    public String getPrimaryText() {
        return distance;
    }

    public String getSecondaryText() {
        return unitText;
    }

    public String getTertiaryText() {
        return duration;
    }

    public String getGoalText() {
        return calories;
    }

    public boolean hasSteps() {
        return steps > 0;
    }

    /**
     * False while the user has paused counting, even if counting is set.
     */
    public boolean isTracking() {
        return counting && !pausedByUser;
    }

    @Override
    public String toString() {
        // Every field except unitType is joined with '|', so any change to a value, to the
        // animation start or to a flag gives a different string. For example, 4500 steps toward
        // 6000, none shown yet, counting and not paused, begins "4500/6000|-1|0|true|false|".
        return steps + "/" + goal + "|" + shownSteps + "|" + animFrom + "|" + counting + "|" + pausedByUser
                + "|" + distance + "|" + calories + "|" + duration + "|" + unitText;
    }
}
