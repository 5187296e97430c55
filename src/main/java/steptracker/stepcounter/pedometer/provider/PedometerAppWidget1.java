/*
 * A widget variant that uses the widget_1 layout, applies the shared settings from applyLayout and
 * adds a fixed step-counter icon.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.Context;
import android.widget.RemoteViews;

import steptracker.stepcounter.pedometer.R;

public class PedometerAppWidget1 extends PedometerAppWidget {

    public PedometerAppWidget1() {
        super();
    }

    @Override
    public RemoteViews buildViews(Context context, int width, int height, int widthMax, int heightMax) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_1);

        // Gap 3 caps the side padding at width/15.
        applyLayout(context, views, width, height, widthMax, heightMax, 3, 1);

        views.setImageViewResource(R.id.iv_steps, R.drawable.widget_step_counter);

        return views;
    }
}
