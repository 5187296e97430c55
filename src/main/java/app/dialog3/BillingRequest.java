package app.dialog3;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending permission prompt that AppStateHolder holds: its rows (one item a permission, keyed),
 * the row the user acted on with the event still to handle, and the dialog's progress flags.
 */
public class BillingRequest {
    /** The user tapped the active row's button. */
    public static final int EVENT_CLICK = 1;
    /** A row's state changed; the dialog redraws. */
    public static final int EVENT_REFRESH = 2;

    public static class Item {
        public String key;
        /** The app can check this permission itself (e.g. battery optimisation). */
        public boolean systemCheck;
        public boolean granted;
        /** It was tried and is still not granted. */
        public boolean failed;
        /** Its settings page was opened. */
        public boolean handled;

        public Item() {
        }

        Item(String key) {
            this.key = key;
        }
    }

    public final List<Item> items = new ArrayList<>();
    public String message;
    public int count;
    public boolean readyToExit;
    public boolean finishShown;
    private Item activeItem;
    private int event;
    /** 1: a prompt of one row. */
    private int type;

    /** The row of the key, added when missing. */
    public Item getItem(String key) {
        Item item = findItem(key);
        if (item == null) {
            item = new Item(key);
            items.add(item);
        }
        return item;
    }

    public Item findItem(String key) {
        for (Item item : items) {
            if (TextUtils.equals(item.key, key)) {
                return item;
            }
        }
        return null;
    }

    public void removeItem(String key) {
        Item item = findItem(key);
        if (item != null) {
            items.remove(item);
            if (activeItem == item) {
                activeItem = null;
            }
        }
    }

    /** The prompt has a row to show. */
    public boolean isValid() {
        return !items.isEmpty();
    }

    public Item getActiveItem() {
        return activeItem;
    }

    /** Makes the row the active one (null: none) with the event the dialog is to handle. */
    public void update(Item item, int event) {
        this.activeItem = item;
        this.event = event;
    }

    /** Whether the pending event is this one; with consume, it is handled then. */
    public boolean checkEvent(int event, boolean consume) {
        boolean match = this.event == event;
        if (match && consume) {
            this.event = 0;
        }
        return match;
    }

    public int getType() {
        return type;
    }

    /** Every row is granted. */
    public boolean isResolved() {
        if (items.isEmpty()) {
            return false;
        }
        for (Item item : items) {
            if (!item.granted) {
                return false;
            }
        }
        return true;
    }

    /** Every row was granted or tried in vain: nothing is left to do. */
    public boolean isFinished() {
        for (Item item : items) {
            if (!item.granted && !item.failed) {
                return false;
            }
        }
        return true;
    }

    /** A row the user has not opened yet. */
    public boolean hasRemaining() {
        for (Item item : items) {
            if (!item.granted && !item.handled) {
                return true;
            }
        }
        return false;
    }

    /** The user closed the prompt before every row was granted. */
    public boolean isClosedByUser() {
        return !isResolved();
    }

    public void clear() {
        items.clear();
        activeItem = null;
        event = 0;
        readyToExit = false;
        finishShown = false;
    }
}
