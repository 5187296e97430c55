/*
 * A widget variant that builds the widget_3 layout and adds nothing beyond the shared settings
 * from applyLayout.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.Context;
import android.widget.RemoteViews;

import steptracker.stepcounter.pedometer.R;

public class PedometerAppWidget3 extends PedometerAppWidget {

    public PedometerAppWidget3() {
        super();
    }

    @Override
    public RemoteViews buildViews(Context context, int width, int height, int widthMax, int heightMax) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_3);
        // Gap 2 allows looser side padding than the other variants, at most width/10, for example
        // 25 dp on a 250 dp wide widget.
        applyLayout(context, views, width, height, widthMax, heightMax, 2, 1);

        return views;
    }
}
