package app.timeline2;

/**
 * The last seven days for the week card, oldest first (index 6 is today): day labels, steps,
 * scores and steps as a share of the goal, plus the seven-day average. WeekDayUtil fills it.
 */
public class WeekDayInfo {
    public int goal;
    public int[] counts = new int[7];
    public float[] scores = new float[7];
    public float[] rates = new float[7];
    public CharSequence[] labels = new CharSequence[7];
    public long latestTime;
    public int listSize = -1;
    public int average;
    private long weekStart;
    private boolean changed;
    private long changeTime;

    public long getWeekStart() {
        return weekStart;
    }

    public void setWeekStart(long weekStart) {
        this.weekStart = weekStart;
    }

    public int getGoal() {
        return goal;
    }

    /** A new goal marks the card changed, so the week chart animates to it. */
    public void setGoal(int goal) {
        if (this.goal != goal) {
            setChanged(true);
        }
        this.goal = goal;
    }

    public int getGoalSteps() {
        return goal;
    }

    public CharSequence[] getLabels() {
        return labels;
    }

    public CharSequence[] getDays() {
        return labels;
    }

    /** Each day's steps as a share of the goal. */
    public float[] getTargets() {
        return rates;
    }

    public Float[] getDayValues() {
        Float[] values = new Float[7];
        for (int i = 0; i < 7; i++) {
            values[i] = (float) counts[i];
        }
        return values;
    }

    public int[] getValues() {
        return counts;
    }

    public int getSummary() {
        return average;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
        if (changed) {
            changeTime = System.currentTimeMillis();
        }
    }

    public long getChangeTime() {
        return changeTime;
    }
}
