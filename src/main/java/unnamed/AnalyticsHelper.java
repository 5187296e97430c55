package unnamed;

import android.content.Context;

import bj.AnalyticsTracker;

/**
 * Analytics events of the get-achievement screen: shown, "check it" tapped (with the achievement
 * type), and the source that showed it.
 */
public class AnalyticsHelper {

    public static void trackShown(Context context) {
        AnalyticsTracker.logEvent(context, "获得成就", "显示");
    }

    public static void trackCheckClicked(Context context, int type) {
        AnalyticsTracker.logEvent(context, "获得成就", "点击查看", String.valueOf(type));
    }

    public static void trackSource(Context context, String source) {
        AnalyticsTracker.logEvent(context, "获得成就", "来源", source);
    }
}
