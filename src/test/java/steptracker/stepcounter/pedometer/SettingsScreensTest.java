/*
 * Opens the profile, more-settings, step-length and instruction screens through ScreenStart.open,
 * taps their views and checks the values AppSettings reads back. Value dialogs are
 * MaterialDialogs: a case sets the picker directly and then presses the positive button through
 * confirm. Each case empties both preference stores and sets unit type 0 first, which the cm and
 * kg figures below rely on.
 */
package steptracker.stepcounter.pedometer;

import static steptracker.stepcounter.pedometer.ScreenStart.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppSettings;
import steptracker.stepcounter.pedometer.widgets.WeekDialog;

/** The profile, the more-settings list, step length and the instruction pages, as the app opens them. */
@RunWith(AppTestRunner.class)
public class SettingsScreensTest {
    /**
     * The Robolectric application serves as the context for both the screen intents and the
     * AppSettings reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @org.junit.Before
    public void metricUnits() {
        // each case starts as a fresh install (the app keeps its preference stores in statics)
        AppSettings.getConfigPreferences(context).edit().clear().commit();
        AppSettings.getDefaultPrefs(context).edit().clear().commit();
        // The unit type is set after the clear, since clearing would drop it.
        AppSettings.setUnitType(context, 0, true);
    }

    private static void idle() {
        // Runs main-thread work posted by a click, such as a dialog's dismissal or a list update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Takes the most recently shown dialog, so it must follow right after the click that
        // opened the wanted dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void profileSavesGenderHeightAndWeight() {
        ProfileActivity profile = open(ProfileActivity.class, new Intent(context, ProfileActivity.class));
        profile.findViewById(R.id.iv_female).performClick();
        profile.findViewById(R.id.button).performClick();
        // The first button press saves gender 1 for female before height and weight are changed.
        assertEquals(1, AppSettings.getGender(context));

        profile.findViewById(R.id.height_layout).performClick();
        MaterialDialog heightDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPickerView) heightDialog.findViewById(R.id.npv_number1)).setValue(150 - 30);
        confirm();
        profile.findViewById(R.id.weight_layout).performClick();
        MaterialDialog weightDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPickerView) weightDialog.findViewById(R.id.npv_number1)).setValue(55 - 20);
        confirm();
        // The second press saves the new height and weight and closes the screen with RESULT_OK.
        profile.findViewById(R.id.button).performClick();

        assertEquals(150f, AppSettings.getHeightRounded(context), 0f);
        assertEquals(55f, AppSettings.getStoredWeight(context), 0.01f);
        assertTrue(profile.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void profileSavesTheOtherGenderPickedFromTheList() {
        // key_other_gender enables the ll_other choice, which is stored as gender 2.
        AppSettings.saveBoolean(context, "key_other_gender", true);
        ProfileActivity profile = open(ProfileActivity.class, new Intent(context, ProfileActivity.class));
        profile.findViewById(R.id.ll_other).performClick();
        profile.findViewById(R.id.button).performClick();
        assertEquals(2, AppSettings.getGender(context));
    }

    @Test
    public void moreSettingsChangesTheFirstDayOfTheWeek() {
        SettingListActivity list = open(SettingListActivity.class,
                new Intent(context, SettingListActivity.class).putExtra("key_type", 0));
        RecyclerView rows = list.findViewById(R.id.rv_list);
        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0; the layout then gives the list a
        // full screen so all four rows get holders.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(4, rows.getAdapter().getItemCount());

        // a phone has been up for longer than the rows' 1 s double-tap guard
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        // Row 3 is the first-day-of-week setting, whose click opens a WeekDialog.
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        WeekDialog week = (WeekDialog) ShadowDialog.getLatestDialog();
        // Index 1 is saved as first day 1 and shown as Monday.
        week.setSelectedIndex(1);
        confirm();

        assertEquals(1, AppSettings.getFirstDayOfWeek(context));
        // items is read directly to check that the row's subtitle was updated while the screen is
        // open.
        assertEquals("Monday", String.valueOf(list.items.get(3).getSubtitle()));
    }

    @Test
    public void stepLengthFollowsTheHeightWhenAskedAndIsSaved() {
        AppSettings.setHeightAndUnit(context, 170f, 0, true);
        AppSettings.saveStepStride(context, 60f, 0);
        // Height 170 cm, a stored stride of 60 and the height link off give a known start, so
        // switching the link on must change the stride.
        AppSettings.getConfigPreferences(context).edit().putBoolean("key_stride_from_height", false).commit();
        StepLengthActivity screen = open(StepLengthActivity.class, new Intent(context, StepLengthActivity.class));

        screen.findViewById(R.id.sc_button).performClick();
        String shown = ((TextView) screen.findViewById(R.id.tv_step_length)).getText().toString();
        // The expected 68 equals 170 × 0.4; startsWith leaves room for any unit text after the
        // number.
        assertTrue(shown, shown.startsWith("68"));
        screen.findViewById(R.id.tv_confirm_button).performClick();

        // Confirming saves exactly 68 and closes the screen.
        assertEquals(68f, AppSettings.getStrideLength(context), 0f);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lowRatingPageLeadsToTheInstructions() {
        LowRateInstructionActivity page = open(LowRateInstructionActivity.class,
                new Intent(context, LowRateInstructionActivity.class).putExtra("key_from", "ask"));
        page.findViewById(R.id.tv_instructions).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), next.getComponent().getClassName());

        InstructionsActivity instructions = open(InstructionsActivity.class, next);
        // Opened this way, the instructions page shows its fix-issue entry.
        assertEquals(View.VISIBLE, instructions.findViewById(R.id.tv_fix_issue).getVisibility());
    }
}
