package app.achievement;

import android.content.Context;

import app.signal.LevelIconSet;

/** The line the settings list shows under its achievements card: where the step badges stand. */
public class AchievementText {
    /** The detail of the step badge reached; with next, the badge after it. */
    public static CharSequence getSummary(Context context, boolean next) {
        LevelIconSet steps = LevelIconSet.getIconSet(context, 0);
        if (steps == null) {
            return "";
        }
        int level = steps.getCurrentLevel() + (next ? 1 : 0);
        return steps.getDetail(context, level);
    }
}
