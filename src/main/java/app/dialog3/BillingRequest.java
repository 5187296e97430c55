package app.dialog3;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending permission prompt that AppStateHolder holds: its rows (one item a permission, keyed),
 * the row the user acted on with the event still to handle, and the dialog's progress flags.
 */
public class BillingRequest {
    /** The user tapped the current row's button. */
    public static final int STATE_REQUESTED = 1;
    /** The current row's check is over; the dialog redraws. */
    public static final int STATE_DONE = 2;

    public static class Item {
        /** The permission of the row (its key in the request). */
        public String type;
        /** The app can check this permission itself (e.g. battery optimisation). */
        public boolean required;
        /** Granted. */
        public boolean completed;
        /** It was tried and is still not granted. */
        public boolean deferred;
        /** Its settings page was opened. */
        public boolean launched;

        public Item() {
        }

        Item(String type) {
            this.type = type;
        }
    }

    public final List<Item> items = new ArrayList<>();
    public String message;
    public int count;
    public boolean finishShown;
    private Item currentItem;
    private int state;
    /** The guide's rows; 0 would mean no prompt (the dialogs close) and 1 a prompt of one row. */
    public static final int DEFAULT = 2;
    private int mode = DEFAULT;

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
            if (TextUtils.equals(item.type, key)) {
                return item;
            }
        }
        return null;
    }

    public void removeItem(String key) {
        Item item = findItem(key);
        if (item != null) {
            items.remove(item);
            if (currentItem == item) {
                currentItem = null;
            }
        }
    }

    /** The prompt has a row to show. */
    public boolean isValid() {
        return !items.isEmpty();
    }

    public Item getCurrentItem() {
        return currentItem;
    }

    /** Makes the row the current one (null: none) in the state the dialog is to handle. */
    public void setCurrentItem(Item item, int state) {
        this.currentItem = item;
        this.state = state;
    }

    /** Whether the pending state is this one; with consume, it is handled then. */
    public boolean consumeState(int state, boolean consume) {
        boolean match = this.state == state;
        if (match && consume) {
            this.state = 0;
        }
        return match;
    }

    public int getMode() {
        return mode;
    }

    /** Every row is granted. */
    private boolean isResolved() {
        if (items.isEmpty()) {
            return false;
        }
        for (Item item : items) {
            if (!item.completed) {
                return false;
            }
        }
        return true;
    }

    /** Every row was granted or tried in vain: nothing is left to do. */
    public boolean isFinished() {
        for (Item item : items) {
            if (!item.completed && !item.deferred) {
                return false;
            }
        }
        return true;
    }

    /** A row the user has not opened yet. */
    public boolean hasRemaining() {
        for (Item item : items) {
            if (!item.completed && !item.launched) {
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
        currentItem = null;
        state = 0;
        finishShown = false;
    }
}
