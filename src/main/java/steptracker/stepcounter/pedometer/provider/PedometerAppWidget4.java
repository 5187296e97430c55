/*
 * A widget variant that, on top of the shared layout, picks a badge image from the sum of today's
 * cached steps and StepUtils.getWeekTotal.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.Context;
import android.widget.RemoteViews;

import steptracker.stepcounter.pedometer.R;
import app.util.StepUtils;

public class PedometerAppWidget4 extends PedometerAppWidget {

    public PedometerAppWidget4() {
        super();
    }

    static int[] badgeIcons = {
            R.drawable.badge_0,
            R.drawable.badge_1,
            R.drawable.badge_2,
            R.drawable.badge_3,
            R.drawable.badge_4,
            R.drawable.badge_5,
            R.drawable.badge_6
    };

    /**
     * Ascending and aligned by index with badgeIcons. Each entry is the lowest total that earns
     * its badge.
     */
    static int[] stepThresholds = {0, 5000, 10000, 15000, 50000, 80000, 120000};

    @Override
    public RemoteViews buildViews(Context context, int width, int height, int widthMax, int heightMax) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4);

        applyLayout(context, views, width, height, widthMax, heightMax, 3, 1);

        int badgeRes = 0;

        int weekSteps = StepUtils.getWeekTotal(context, 0).intValue();
        int total = steps + weekSteps;

        // Scans from the highest threshold down and takes the first one reached. For example, a
        // total of 12,000 fails 120000 through 15000 and stops at 10000, giving badge_2.
        for (int i = stepThresholds.length - 1; i >= 0; i--) {
            if (total >= stepThresholds[i]) {
                badgeRes = badgeIcons[i];
                break;
            }
        }

        views.setImageViewResource(R.id.iv_badges, badgeRes);

        return views;
    }
}
