package app.timeline2;

import java.io.Serializable;

/**
 * One backed-up setting: its key, typed value and the time the user last edited it (0 when it was
 * never edited on this device). Backups of two devices are merged key by key, the newer edit wins.
 */
public class ConfigItem implements Serializable {
    public enum ValueType {UNKNOWN, STRING, LONG, INT, FLOAT, BOOLEAN}

    public String key;
    public ValueType type;
    public Object value;
    public long timestamp;
    /** The backup format version the item was written with. */
    public int version;

    public ConfigItem(String key, ValueType type, Object value, long timestamp) {
        this.key = key;
        this.type = type;
        this.value = value;
        this.timestamp = timestamp;
    }

    /** Takes the other item's value when it was edited later; returns whether it did. */
    public boolean mergeFrom(ConfigItem other) {
        if (other == null || other.timestamp <= timestamp) {
            return false;
        }
        type = other.type;
        value = other.value;
        timestamp = other.timestamp;
        version = other.version;
        return true;
    }

    /** Both sides were edited by a user, so differing values are a real conflict. */
    public boolean canConflictWith(ConfigItem other) {
        return other != null && timestamp > 0 && other.timestamp > 0;
    }

    public String describe() {
        return key + "(" + type + ")=" + value + " @" + timestamp + " v" + version;
    }
}
