/*
 * Checks the merge rule for one setting: each ConfigItem holds a key, a value type, a value and an
 * edit time, and mergeFrom takes the other item's value only when that item's time is later,
 * returning whether anything changed.
 */
package app.timeline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Merging two devices' backups keeps, for each setting, the later edit. */
public class ConfigItemTest {

    @Test
    public void theLaterEditWinsAndTheEarlierIsKept() {
        ConfigItem local = new ConfigItem("key_goal", ConfigItem.ValueType.INT, 8000, 2000L);
        ConfigItem remote = new ConfigItem("key_goal", ConfigItem.ValueType.INT, 10000, 3000L);

        assertTrue(local.mergeFrom(remote));
        assertEquals(10000, local.value);
        // An older edit (time 1000 against 3000) is refused, so mergeFrom returns false and 10000
        // stays.
        assertFalse(local.mergeFrom(new ConfigItem("key_goal", ConfigItem.ValueType.INT, 6000, 1000L)));
        assertEquals(10000, local.value);
    }

    @Test
    public void onlyTwoUserEditsCanConflict() {
        ConfigItem edited = new ConfigItem("key_unit_type", ConfigItem.ValueType.INT, 0, 5000L);
        assertTrue(edited.canConflictWith(new ConfigItem("key_unit_type", ConfigItem.ValueType.INT, 1, 6000L)));
        // The other item's edit time of 0 rules out a conflict even though its value differs.
        assertFalse(edited.canConflictWith(new ConfigItem("key_unit_type", ConfigItem.ValueType.INT, 1, 0L)));
    }
}
