package steptracker.stepcounter.pedometer.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * What the widget refresh keeps between status broadcasts: the widget ids of each widget class
 * (null when not looked up yet) and today's steps from the last status broadcast.
 */
public class WidgetStore {

    public static final Map<String, int[]> widgetIdsByClass = new HashMap<>();

    /** Takes today's steps from the extras of a status broadcast. */
    public static void applyExtras(Bundle extras) {
        if (extras != null && extras.containsKey("bundle_key_steps")) {
            PedometerAppWidget.steps = extras.getInt("bundle_key_steps");
        }
    }

    /** Keeps the widget ids of each class and the steps shown. */
    public static void persist(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("widget_store", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, int[]> entry : widgetIdsByClass.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue() == null ? null : Arrays.toString(entry.getValue()));
        }
        editor.putInt("steps", PedometerAppWidget.steps);
        editor.apply();
    }
}
