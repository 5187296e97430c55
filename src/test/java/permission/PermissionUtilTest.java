/*
 * Exercises PermissionUtil's stored card list. loadItems returns (type, enabled) pairs in display
 * order, and setCardEnabled switches a card on or off. isCardEnabled and hasPermission read the
 * same stored state. Every case begins from an emptied config store, so the defaults asserted in
 * the first case are what a fresh install sees.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;

import java.util.List;

import kotlin.Pair;

/** The Today cards' on/off state and order, which the card list and ToggleListDialog share. */
@RunWith(AppTestRunner.class)
public class PermissionUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each case starts as a fresh install: the app keeps its settings store in a static, so it is emptied. */
    @Before
    public void freshInstall() {
        app.util.AppSettings.getConfigPreferences(context).edit().clear().commit();
    }

    /**
     * Reloads the list on each call, so every lookup sees the stored state as the last
     * setCardEnabled left it.
     */
    private PermissionUtil.PermissionType at(int index) {
        List<Pair<PermissionUtil.PermissionType, Boolean>> items = PermissionUtil.loadItems(context);
        return items.get(index).getFirst();
    }

    @Test
    public void cardsStartOnInTheirOwnOrder() {
        assertEquals(PermissionUtil.PermissionType.WATER, at(0));
        assertEquals(PermissionUtil.PermissionType.HEART_RATE, at(1));
        assertTrue(PermissionUtil.isCardEnabled(context, PermissionUtil.PermissionType.HEART_RATE));
    }

    @Test
    public void aCardTurnedOffGoesLastAndComesBackAfterTheCardsThatAreOn() {
        // Turning WATER off puts it behind HEART_RATE. Turning it back on still leaves HEART_RATE
        // first, so a re-enabled card returns after the cards that stayed on rather than to its
        // old place.
        PermissionUtil.setCardEnabled(context, PermissionUtil.PermissionType.WATER, false, true);
        assertEquals(PermissionUtil.PermissionType.HEART_RATE, at(0));
        assertEquals(PermissionUtil.PermissionType.WATER, at(1));
        assertFalse(PermissionUtil.isCardEnabled(context, PermissionUtil.PermissionType.WATER));
        PermissionUtil.setCardEnabled(context, PermissionUtil.PermissionType.WATER, true, true);
        assertEquals(PermissionUtil.PermissionType.HEART_RATE, at(0));
        assertTrue(PermissionUtil.isCardEnabled(context, PermissionUtil.PermissionType.WATER));
    }

    @Test
    public void waterRemindersFollowTheWaterCard() {
        // REMINDER's answer follows the WATER card: true by default, and false once WATER is
        // switched off, even with the fourth argument false.
        assertTrue(PermissionUtil.hasPermission(context, PermissionUtil.PermissionType.REMINDER));
        PermissionUtil.setCardEnabled(context, PermissionUtil.PermissionType.WATER, false, false);
        assertFalse(PermissionUtil.hasPermission(context, PermissionUtil.PermissionType.REMINDER));
    }
}
