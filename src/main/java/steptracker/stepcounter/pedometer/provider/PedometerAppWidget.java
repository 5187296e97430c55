/*
 * Shows today's step count in home-screen widgets whose layouts come from subclasses through
 * buildViews. The count lives in one static field shared by every subclass. syncSteps reloads it
 * from StepUtils on enable, update and resize, and a status broadcast can set it from its extras.
 * On that broadcast, onReceive finds all widget ids of the concrete subclass and runs onUpdate,
 * which calls updateWidget for each id. updateWidget passes the host's size options to buildViews,
 * and each implementation calls applyLayout for the shared click target, text, padding and font
 * size.
 */
package steptracker.stepcounter.pedometer.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.Arrays;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;
import app.config.DensityUtils;
import app.util.StepUtils;

abstract public class PedometerAppWidget extends AppWidgetProvider {
    private static final String TAG = "PedometerAppWidget";

    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, PedometerAppWidget pedometerAppWidget) {
        // The sizes come from the host's options bundle in dp, and a missing key reads as 0.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

        int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int widthMax = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int heightMax = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        Log.d(TAG, "updateAppWidget " + appWidgetId + ",w " + width + ",h " + height + ",W " + widthMax + ",H " + heightMax);

        RemoteViews views = pedometerAppWidget.buildViews(context, width, height, widthMax, heightMax);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    static void applyLayout(Context context, RemoteViews views,
                            int width, int height, int widthMax, int heightMax,
                            int gap, int times) {
        Intent intent2 = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 5, intent2, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.app_widget_layout, pendingIntent);
        // Shows the static cache as it is when the views are built, so syncSteps or restoreSteps
        // must run first for a fresh value to appear.
        views.setTextViewText(R.id.tv_steps, String.valueOf(steps));

        // Spare height and width become padding, and paddingX is then capped by gap. For example,
        // height 110 and heightMax 170 give paddingTop 40. Width 250, widthMax 320 and gap 3 give
        // 70/3 = 23, which is capped to 250/15 = 16.
        int paddingTop = (heightMax - height) * 2 / 3;
        int paddingX = (widthMax - width) / 3;

        if (paddingX > width / (gap * 5))
            paddingX = width / (gap * 5);

        views.setViewPadding(R.id.app_widget_layout, DensityUtils.dpToPx(paddingX, context),
                0, DensityUtils.dpToPx(paddingX, context), DensityUtils.dpToPx(paddingTop, context));

        // The font size follows the minimum height, so 110 dp gives 55 sp.
        views.setTextViewTextSize(R.id.tv_steps, TypedValue.COMPLEX_UNIT_SP, height / 2);
    }

    /**
     * Shared by every subclass and instance. A value of 0 also marks the cache as not loaded,
     * which makes syncSteps reload.
     */
    static int steps = 0;

    private void restoreSteps(Bundle bundle) {
        if (bundle != null) {
            // A bundle without this key yields 0, which the next syncSteps treats as a reason to
            // reload.
            steps = bundle.getInt("bundle_key_steps");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate " + Arrays.toString(appWidgetIds));
        // The ids WidgetUpdateReceiver keeps for this class miss a widget added now: its next refresh looks them up again.
        WidgetStore.widgetIdsByClass.remove(getClass().getName());

        syncSteps(context);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, this);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        syncSteps(context);
        updateWidget(context, appWidgetManager, appWidgetId, this);
    }

    public abstract RemoteViews buildViews(Context context, int width, int height, int widthMax, int heightMax);

    private void syncSteps(Context context) {
        // A zero count, or any mismatch with StepUtils.todaySteps, triggers a reload. After this call
        // the cache equals StepUtils.todaySteps.
        if (steps == 0 || steps != StepUtils.todaySteps) {
            StepUtils.refreshTodayData(context);
            steps = StepUtils.todaySteps;
        }
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled");

        StepUtils.getFirstDate(context);
        syncSteps(context);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d(TAG, "onReceive " + action);

        if ("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS".equals(action)) {
            // The value set here survives only if it matches StepUtils.todaySteps, because
            // onUpdate calls syncSteps, which reloads on any mismatch.
            restoreSteps(intent.getExtras());

            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            // getClass() names the concrete subclass, so only widgets of that kind are refreshed.
            ComponentName cn = new ComponentName(context.getPackageName(), getClass().getName());
            int[] ids = mgr.getAppWidgetIds(cn);

            onUpdate(context, mgr, ids);
        } else {
            super.onReceive(context, intent);
        }
    }
}
