/*
 * Drives the Settings page of MainActivity through real taps. openSettingsTab selects tab 3, idles
 * the main looper and lays out the page's list tall enough to hold many rows. click finds a card's
 * adapter position, scrolls there and clicks its view holder. The tests check that each listed
 * card has a row and that the Settings and Privacy rows start their activities. They also check
 * that the language row shows the stored language, and that picking an option in the unit row's
 * popup stores it and closes the popup.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;

import app.timeline2.CardType2;
import app.timeline2.ChoiceItem;
import app.util.AppSettings;
import app.util.LocaleUtils;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.MainScreenStart;
import steptracker.stepcounter.pedometer.PrivacyPolicyActivity;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.SettingListActivity;

/** The Settings tab of the main screen: its rows and what they open. */
@RunWith(AppTestRunner.class)
public class DashboardFragmentTest {

    private DashboardFragment openSettingsTab(MainActivity main) {
        // Tab 3 and entry 3 of pageFragments are both taken as the Settings page; idling after
        // selecting it lets the page fragment be created and attached.
        main.tabLayout.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        DashboardFragment page = (DashboardFragment) main.pageFragments.get(3);
        // A 20000 px tall layout lets the list bind rows far down, so view holders can be found by
        // position without scrolling.
        page.recyclerView.measure(0, 0);
        page.recyclerView.layout(0, 0, 1080, 20000);
        return page;
    }

    private static void click(DashboardFragment page, CardType2 card) {
        int position = page.findPosition(card.ordinal());
        // The rows drop a tap within a second of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, so the list
        // is scrolled and laid out again first.
        page.recyclerView.scrollToPosition(position);
        page.recyclerView.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = page.recyclerView.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
    }

    @Test
    public void settingsTabListsItsRowsAndOpensThem() {
        MainActivity main = MainScreenStart.open();
        DashboardFragment page = openSettingsTab(main);
        for (CardType2 card : new CardType2[]{CardType2.STEP_GOAL, CardType2.SENSITIVITY, CardType2.UNIT_TYPE,
                CardType2.WEIGHT, CardType2.SETTINGS, CardType2.REMINDER, CardType2.LANGUAGE,
                CardType2.INSTRUCTIONS, CardType2.SHARE, CardType2.PRIVACY, CardType2.VERSION}) {
            // The card's name is the failure message, so a missing row is named when the check
            // fails.
            assertTrue(card.name(), page.findPosition(card.ordinal()) >= 0);
        }

        shadowOf(main).clearNextStartedActivities(); // the main screen's TTS data check
        click(page, CardType2.SETTINGS);
        // getNextStartedActivity hands back the oldest intent not yet read, which is why the
        // earlier starts were cleared.
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingListActivity.class.getName(), more.getComponent().getClassName());

        click(page, CardType2.PRIVACY);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
    }

    @Test
    public void languageRowShowsTheChosenLanguage() {
        MainActivity main = MainScreenStart.open();
        // Stores language index 2 before the tab opens; refresh then rebinds the rows so the
        // language row reflects it.
        LocaleUtils.setLanguage(main, 2);
        DashboardFragment page = openSettingsTab(main);
        page.refresh();
        ChoiceItem language = page.items.get(page.findPosition(CardType2.LANGUAGE.ordinal()));
        // The row's selected entry must be the name at the same index, 2, in getLanguageNames.
        assertEquals(LocaleUtils.getLanguageNames()[2], language.getSelectedEntry());
    }

    @Test
    public void unitPickedInTheRowsPopupIsStored() {
        MainActivity main = MainScreenStart.open();
        DashboardFragment page = openSettingsTab(main);
        ChoiceItem unit = page.items.get(page.findPosition(CardType2.UNIT_TYPE.ordinal()));
        // Unit types are 0 and 1, so 1 minus the current value is the other one: 0 gives 1, and 1
        // gives 0.
        int other = 1 - AppSettings.getUnitType(main);

        click(page, CardType2.UNIT_TYPE);
        shadowOf(Looper.getMainLooper()).idle();
        // The popup isn't part of the activity's view tree, so it is reached as the latest popup
        // of the application's shadow.
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        RecyclerView options = popup.getContentView().findViewById(R.id.list);
        options.measure(0, 0);
        options.layout(0, 0, 1080, 2000);
        RecyclerView.ViewHolder option = options.findViewHolderForAdapterPosition(other);
        // Option rows follow the order of the row's entries, so the option at position other must
        // show entry other.
        assertEquals(unit.getEntries()[other], ((TextView) option.itemView.findViewById(R.id.text_view)).getText().toString());
        option.itemView.performClick();

        assertEquals(other, AppSettings.getUnitType(main));
        assertFalse(popup.isShowing());
    }
}
