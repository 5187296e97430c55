/*
 * Refreshes the app's home-screen widgets when a BROADCAST_STATUS broadcast arrives. updateWidgets
 * keeps the broadcast open with goAsync and, on a background task, applies the intent extras to
 * WidgetStore. It then counts the ids of the three provider components; countWidgetIds refills
 * WidgetStore.widgetIdsByClass from AppWidgetManager when any entry is missing. If at least one
 * widget exists, it checks or records the Uv_WidgetUser purchase and posts a main-thread task that
 * rebuilds every id through updateWidget. The PendingResult is finished by that main task once
 * posted, otherwise by the background task, or directly if scheduling throws.
 */
package steptracker.stepcounter.pedometer.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import bj.AnalyticsTracker;
import app.util.CrashReporter;
import bj.TaskRunner;

import java.lang.ref.WeakReference;

import ri.IapProduct;
import ri.IapTracker;

import steptracker.stepcounter.pedometer.provider.PedometerAppWidget1;
import steptracker.stepcounter.pedometer.provider.PedometerAppWidget3;
import steptracker.stepcounter.pedometer.provider.PedometerAppWidget4;
import steptracker.stepcounter.pedometer.provider.WidgetStore;

/**
 * Receiver that only handles widget updates
 */
public class WidgetUpdateReceiver extends BroadcastReceiver {
    /**
     * Built lazily on first use and shared by every receiver instance.
     */
    private static ComponentName[] widgetComponents;
    /**
     * Static cache of the purchase check, so repeated broadcasts in the same process can skip the
     * lookup once it succeeds.
     */
    static boolean widgetUserFlag;
    static int widgetUserCount;

    /**
     * Per-instance and set lazily by countWidgetIds or the main-thread task, whichever needs it
     * first.
     */
    private AppWidgetManager appWidgetManager = null;

    private void updateWidgets(final Context context, final Intent intent) {
        // goAsync must be called inside onReceive. Every path below must call finish on this
        // result.
        final PendingResult result = goAsync();
        // The background and main tasks reach the context only through this reference. If it has
        // been cleared, nothing is updated and the result is still finished.
        WeakReference<Context> contextRef = new WeakReference<>(context);
        try {

            TaskRunner.runBackground(new Runnable() {
                @Override
                public void run() {
                    // Set once the main-thread task is posted, because that task then owns
                    // finishing the result.
                    boolean posted = false;
                    try {
                    if (contextRef != null && contextRef.get() != null) {
                        Context context = contextRef.get();
                        WidgetStore.applyExtras(intent.getExtras());
                        final ComponentName[] names = getWidgetComponents(context);
                        final int count = countWidgetIds(context, names);
                        if (count > 0) {
                            // The lookup runs on the first count or while the flag is false. Once
                            // a check returns true, later broadcasts skip it.
                            if (widgetUserCount == 0 || !widgetUserFlag) {
                                widgetUserFlag = IapTracker.isPurchased(context, IapProduct.Uv_WidgetUser, null);
                                widgetUserCount++;
                            }
                            if (!widgetUserFlag) {
                                // When the check found no Uv_WidgetUser record, one is written.
                                IapTracker.markPurchased(context, IapProduct.Uv_WidgetUser);
                            }
                            TaskRunner.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                    if (contextRef.get() == null)
                                        return;
                                    Context context = contextRef.get();
                                    if (appWidgetManager == null)
                                        appWidgetManager = AppWidgetManager.getInstance(context);
                                    // Uses the ids countWidgetIds just cached. A class whose
                                    // lookup failed has null ids and is skipped.
                                    for (ComponentName cn : names) {
                                        String className = cn.getClassName();
                                        int[] ids = WidgetStore.widgetIdsByClass.get(className);
                                        if (ids != null)
                                            for (int id : ids)
                                                WidgetUpdateReceiver.updateWidget(context, appWidgetManager, id, className);
                                    }
                                    } finally {
                                        if (result != null)
                                            result.finish();
                                    }
                                }
                            });
                            posted = true;
                        }
                    }
                    } finally {
                        if (!posted && result != null)
                            result.finish();
                    }
                }
            });
        } catch (Exception e) {
            AnalyticsTracker.logError(context, "WidgetUpdateReceiver-receive", e, false);
            if (result != null)
                result.finish();
        }
    }

    /**
     * Sums the cached id arrays of the providers, but one missing class stops the sum and forces a
     * reload of all classes. For example, cached widget1 = [5, 7] with widget3 absent breaks the
     * loop; reloading might give [5, 7], [] and [9], for a count of 3.
     */
    private int countWidgetIds(Context context, ComponentName[] names) {
        int count = 0;

        boolean missedRestored = false;
        for (ComponentName cn : names) {
            int[] ids = WidgetStore.widgetIdsByClass.get(cn.getClassName());
            if (ids == null) {
                missedRestored = true;
                break;
            }
            count += ids.length;
        }

        if (missedRestored) {
            if (appWidgetManager == null)
                appWidgetManager = AppWidgetManager.getInstance(context);
            // Some cached ids are missing; reload them all.
            count = 0;
            for (ComponentName cn : names) {
                int[] ids = null;
                try {
                    // An IllegalStateException is logged and leaves ids null, which adds nothing
                    // to the count.
                    ids = appWidgetManager.getAppWidgetIds(cn);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    CrashReporter.getInstance().log(context, "getAppWidgetIds IllegalStateException: " + e.getMessage());
                }
                WidgetStore.widgetIdsByClass.put(cn.getClassName(), ids);
                if (ids != null)
                    count += ids.length;
            }
        }

        // The store is persisted only when some widget exists, so a zero count writes nothing.
        if (count > 0) {
            if (appWidgetManager == null)
                appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetStore.persist(context);
        }

        return count;
    }

    private ComponentName[] getWidgetComponents(Context context) {
        // Index order matches the provider classes that updateWidget checks, so each name maps to
        // one builder.
        if (widgetComponents == null) {
            widgetComponents = new ComponentName[3];
            String packageName = context.getPackageName();
            widgetComponents[0] = new ComponentName(packageName, PedometerAppWidget1.class.getName());
            widgetComponents[1] = new ComponentName(packageName, PedometerAppWidget3.class.getName());
            widgetComponents[2] = new ComponentName(packageName, PedometerAppWidget4.class.getName());
        }
        return widgetComponents;
    }

    /**
     * Reads the widget's current size bounds and passes them to the builder matching className. An
     * unknown class name leaves views null, and the widget is not updated.
     */
    private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int id,
                                     String className) {
        final Bundle options = appWidgetManager.getAppWidgetOptions(id);
        final int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        final int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        final int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        final int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        RemoteViews views = null;
        if (PedometerAppWidget1.class.getName().equals(className)) {
            views = new PedometerAppWidget1().buildViews(context, minWidth, minHeight, maxWidth, maxHeight);
        } else if (PedometerAppWidget3.class.getName().equals(className)) {
            views = new PedometerAppWidget3().buildViews(context, minWidth, minHeight, maxWidth, maxHeight);
        } else if (PedometerAppWidget4.class.getName().equals(className)) {
            views = new PedometerAppWidget4().buildViews(context, minWidth, minHeight, maxWidth, maxHeight);
        }

        if (views != null) {
            appWidgetManager.updateAppWidget(id, views);
        }

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null context or intent is ignored before goAsync is called.
        if (context == null || intent == null)
            return;

        final String action = intent.getAction();

        // Other actions that reach this receiver do nothing.
        if ("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS".equals(action)) {
            updateWidgets(context, intent);
        }


    }
}
