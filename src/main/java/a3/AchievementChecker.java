package a3;

import android.content.Context;

/** Finds an achievement the user has newly reached, for the main screen to celebrate. */
public class AchievementChecker {
    /** The type of the first achievement whose "_source_ui" check passes, or -1 when none is new. */
    public static int getNewAchievement(Context context) {
        for (Achievement achievement : Achievement.getAll(context)) {
            if (achievement.checkSource(context, "_source_ui")) {
                return achievement.getType();
            }
        }
        return -1;
    }

    /** Re-reads the achievements from the stored steps; done runs afterwards when given. */
    public static void refresh(Context context, Runnable done) {
        Achievement.init(context);
        if (done != null) {
            done.run();
        }
    }
}
