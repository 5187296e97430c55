package guide;

import android.content.Context;
import android.content.res.Resources;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * A text of the daily workout guide: its kind (shown once, the first time, or later ones) picks
 * the title, and item (0..6) one of the seven tips.
 */
public class GuideContent {
    public static final int TYPE_ONCE = 0;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_LATER = 2;

    public final int type;
    public final int item;
    public String title = "";
    public String description = "";

    public GuideContent(int type, int item) {
        this.type = type;
        this.item = item;
    }

    public void prepare(Context context) {
        Resources res = context.getResources();
        String[] titles = res.getStringArray(R.array.daily_guide_titles);
        String[] tips = res.getStringArray(R.array.daily_guide_tips);
        title = titles[Math.max(0, Math.min(type, titles.length - 1))];
        description = tips[Math.floorMod(item, tips.length)];
    }
}
