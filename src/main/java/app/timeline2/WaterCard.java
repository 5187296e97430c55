package app.timeline2;

/**
 * The water card: the cups drunk today (one label each), the size of a cup, and the intake
 * against the water goal. Until the water guide is done the card shows its intro instead of cups.
 */
public class WaterCard {
    private boolean justAdded;
    private boolean guideCompleted;
    private CharSequence[] cupLabels = new CharSequence[0];
    private float drunk;
    private CharSequence goalText = "";
    private String cupText = "";
    private int goalDays;
    private int unitType;

    public void setJustAdded(boolean justAdded) {
        this.justAdded = justAdded;
    }

    public boolean isJustAdded() {
        return justAdded;
    }

    public void setGuideCompleted(boolean guideCompleted) {
        this.guideCompleted = guideCompleted;
    }

    public boolean isGuideCompleted() {
        return guideCompleted;
    }

    public boolean isCupVisible() {
        return guideCompleted;
    }

    public CharSequence[] getCupLabels() {
        return cupLabels;
    }

    public void setCupLabels(CharSequence[] cupLabels) {
        this.cupLabels = cupLabels;
    }

    public void setDrunk(float drunk) {
        this.drunk = drunk;
    }

    public float getCurrent() {
        return drunk;
    }

    public void setGoalText(CharSequence goalText) {
        this.goalText = goalText;
    }

    public CharSequence getTitle() {
        return goalText;
    }

    public void setCupText(String cupText) {
        this.cupText = cupText;
    }

    public String getCupName() {
        return cupText;
    }

    /** Cups it takes to reach the goal. */
    public void setGoalDays(int goalDays) {
        this.goalDays = goalDays;
    }

    public int getGoalDays() {
        return goalDays;
    }

    public int getUnitType() {
        return unitType;
    }
}
