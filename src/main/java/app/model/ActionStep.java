package app.model;

/**
 * What the exercise screens show and speak for one action of the workout being played: its name,
 * its title and whether it is done once per side (then the time is split between the sides).
 */
public class ActionStep {
    public String name = "";
    public String title = "";
    public boolean hasTip;
    /** The title is shown on one line (counted actions only). */
    public boolean compactTitle;
}
