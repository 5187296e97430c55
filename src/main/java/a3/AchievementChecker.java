package a3;

import android.content.Context;

import app.signal.LevelIconSet;

/** Finds an achievement the user has newly reached, for the main screen to celebrate. */
public class AchievementChecker {
    /**
     * The type of the first achievement reached past what the screen has shown ("_source_ui"), or
     * -1 when none is new. The check doesn't record it: the get-achievement screen does when shown.
     */
    public static int getNewAchievement(Context context) {
        for (LevelIconSet achievement : LevelIconSet.getIconSets(context)) {
            if (achievement.isAvailable("_source_ui")) {
                return achievement.getKeyPrefix();
            }
        }
        return -1;
    }

    /** Re-reads the achievements from the stored steps; done runs afterwards when given. */
    public static void refresh(Context context, Runnable done) {
        LevelIconSet.announceIfChanged(context);
        if (done != null) {
            done.run();
        }
    }
}
