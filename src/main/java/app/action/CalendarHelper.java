package app.action;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.calendar.CalendarDayItem;

/** Where the workout loader finds its action information. */
public class CalendarHelper {

    /**
     * Keeps the name of the action-information file the configuration gives, and reads the
     * actions under a data path with it.
     */
    public static class ActionCacheStore {
        private static final String PREFS = "daily_action_info";
        private static final String KEY_NAME = "name";

        public static void save(Context context, String name) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_NAME, name).apply();
        }

        public static String getFileName(Context context) {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_NAME, "");
        }

        public static String loadInfo(Context context) {
            return getFileName(context);
        }

        /** The actions under a data path, by action id; null when none can be read. */
        public static Map<Integer, ActionCache> loadActions(Context context, String path) {
            return ActionCacheReader.read(context, path, getFileName(context));
        }

        /** The files of each numbered folder under a data path, by its number. */
        public static Map<Integer, List<CalendarDayItem>> getDayItems(Context context, String path) {
            Map<Integer, List<CalendarDayItem>> items = new HashMap<>();
            File[] folders = new File(path).listFiles();
            if (folders == null) {
                return items;
            }
            for (File folder : folders) {
                String[] names = folder.list();
                if (names == null || !folder.getName().matches("\\d+")) {
                    continue;
                }
                int day = Integer.parseInt(folder.getName());
                List<CalendarDayItem> list = new ArrayList<>();
                for (String name : names) {
                    list.add(new CalendarDayItem(day, name));
                }
                items.put(day, list);
            }
            return items;
        }
    }
}
