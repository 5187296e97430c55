/*
 * Drawable resource ids: four fixed integers and one read from the generated R class.
 */
package app.ids;

import pedometer.steptracker.calorieburner.stepcounter.R;

public final class DrawableIds {
    public static final int drawableId1 = 2130837506;
    public static final int drawableId2 = 2130837507;

    public static final int drawableId3 = 2130837524;
    public static final int drawableId4 = 2130837525;
    public static final int countdown_background = R.drawable.countdown_background;
}
