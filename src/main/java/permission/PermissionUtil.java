package permission;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

import app.util.AppSettings;
import kotlin.Pair;

/**
 * Which optional Today cards are on, in the order the user gave them (ToggleListDialog): the water
 * card, which also carries the water reminders, and the heart-rate card, which needs the camera.
 * Stored as "NAME:1,NAME:0" in the app's settings.
 */
public final class PermissionUtil {
    static final String KEY_CARD_STATES = "home_card_states";

    public enum PermissionType {
        WATER("water"), HEART_RATE("heart_rate");

        /** The water reminders go out only while the water card is on. */
        public static final PermissionType REMINDER = WATER;

        public final String label;

        PermissionType(String label) {
            this.label = label;
        }
    }

    private PermissionUtil() {
    }

    /** The cards in their order, each with whether it is on; a card never set is on. */
    public static List<Pair<PermissionType, Boolean>> loadItems(Context context) {
        List<Pair<PermissionType, Boolean>> items = new ArrayList<>();
        String stored = AppSettings.getString(context, KEY_CARD_STATES);
        if (!TextUtils.isEmpty(stored)) {
            for (String part : stored.split(",")) {
                String[] kv = part.split(":");
                try {
                    PermissionType type = PermissionType.valueOf(kv[0]);
                    if (indexOf(items, type) < 0) {
                        items.add(new Pair<>(type, kv.length < 2 || !"0".equals(kv[1])));
                    }
                } catch (IllegalArgumentException e) {
                    // a card this version doesn't have
                }
            }
        }
        for (PermissionType type : PermissionType.values()) {
            if (indexOf(items, type) < 0) {
                items.add(new Pair<>(type, true));
            }
        }
        return items;
    }

    public static List<Pair<PermissionType, Boolean>> getCardStates(Context context) {
        return loadItems(context);
    }

    public static boolean isCardEnabled(Context context, PermissionType type) {
        List<Pair<PermissionType, Boolean>> items = loadItems(context);
        return items.get(indexOf(items, type)).getSecond();
    }

    public static boolean isGranted(Context context, PermissionType type) {
        return isCardEnabled(context, type);
    }

    public static boolean hasPermission(Context context, PermissionType type) {
        return isCardEnabled(context, type);
    }

    /** Whether the app may post its reminders at all. */
    public static boolean hasPermission(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Turns a card on or off. With reorder, a card turned on goes after the cards that are on and
     * a card turned off goes last, as in ToggleListDialog.
     */
    public static void setCardEnabled(Context context, PermissionType type, boolean enabled, boolean reorder) {
        List<Pair<PermissionType, Boolean>> items = loadItems(context);
        int index = indexOf(items, type);
        Pair<PermissionType, Boolean> item = new Pair<>(type, enabled);
        if (!reorder) {
            items.set(index, item);
        } else {
            items.remove(index);
            int insert = items.size();
            if (enabled) {
                insert = 0;
                while (insert < items.size() && items.get(insert).getSecond()) insert++;
            }
            items.add(insert, item);
        }
        save(context, items);
    }

    private static int indexOf(List<Pair<PermissionType, Boolean>> items, PermissionType type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFirst() == type) return i;
        }
        return -1;
    }

    static void save(Context context, List<Pair<PermissionType, Boolean>> items) {
        StringBuilder sb = new StringBuilder();
        for (Pair<PermissionType, Boolean> item : items) {
            if (sb.length() > 0) sb.append(',');
            sb.append(item.getFirst().name()).append(':').append(item.getSecond() ? '1' : '0');
        }
        AppSettings.putString(context, KEY_CARD_STATES, sb.toString());
    }

    /** Writes the card list back: as the dialog left it, or as stored (with new cards added). */
    public static final class PlanRefresher {
        private PlanRefresher() {
        }

        public static void refresh(Context context) {
            save(context, loadItems(context));
        }

        public static void refresh(Context context, List<Pair<PermissionType, Boolean>> items, boolean save) {
            if (save) {
                save(context, items);
            }
        }
    }
}
