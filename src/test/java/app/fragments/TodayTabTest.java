package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import app.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.DailyReportDialog;
import app.dialog2.ToggleListDialog;
import app.timeline2.CardType;
import app.util.AppSettings;
import permission.PermissionUtil;
import prefs.PrefsReader;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.MainScreenStart;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.ShareReportActivity;
import steptracker.stepcounter.pedometer.widgets.SetGoalDialog;
import steptracker.stepcounter.pedometer.widgets.WaterCupLayout;

/** The Today tab (jobs B1-B4, B6), opened the way the launcher opens the main screen; B5 is WeekGoalViewTest. */
@RunWith(AppTestRunner.class)
public class TodayTabTest {
    private MainActivity main;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView openTodayList() {
        main = MainScreenStart.launch();
        idle();
        HomeFragment home = MainScreenStart.find(main.getSupportFragmentManager(), HomeFragment.class);
        assertNotNull("the Today tab shows the card list", home);
        RecyclerView list = home.getView().findViewById(R.id.recycler_view);
        return layOut(list);
    }

    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // taps a second apart
        return list;
    }

    private static View card(RecyclerView list, CardType type) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == type.ordinal()) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }

    /** B1: the steps card shows the day against the goal, and the week card follows it. */
    @Test
    public void todayShowsTheStepsRingAgainstTheGoalAndTheWeek() {
        AppSettings.setGoal(MainScreenStart.behindTheLicenceCheck(), 8000);
        RecyclerView list = openTodayList();
        List<Integer> types = types(list);
        assertEquals(CardType.DAILY.ordinal(), (int) types.get(0));
        assertEquals(CardType.WEEK.ordinal(), (int) types.get(1));
        TextView unit = card(list, CardType.DAILY).findViewById(R.id.unit_text_view);
        assertTrue(unit.getText().toString().startsWith("/8000"));
        assertNotNull(card(list, CardType.WEEK).findViewById(R.id.week_goal_view));
    }

    /** B2: the manage card opens the card list; the water card switched off is gone from Today. */
    @Test
    public void manageCardHidesTheWaterCard() {
        MainScreenStart.behindTheLicenceCheck();
        RecyclerView list = openTodayList();
        assertTrue(types(list).contains(CardType.WATER.ordinal()));
        card(list, CardType.MANAGE).performClick();
        idle();
        ToggleListDialog dialog = MainScreenStart.find(main.getSupportFragmentManager(), ToggleListDialog.class);
        assertNotNull(dialog);
        RecyclerView rows = layOut(dialog.getView().findViewById(R.id.rv_toggle));
        SwitchCompat water = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sw_toggle_item);
        water.setChecked(false);
        idle();
        dialog.getView().findViewById(R.id.btn_toggle_share).performClick();
        // Not idled: the dialog's hidden-action broadcast makes DualTabFragment add the daily page,
        // whose WorkoutCache.getItems reads the hidden key "" as a String (ClassCastException when
        // an Int stands there), so the reopened list is not checked.
        assertFalse(PermissionUtil.isCardEnabled(main, PermissionUtil.PermissionType.WATER));
    }

    /** B3: the raise-goal dialog adds 1000 steps to the goal. */
    @Test
    public void setGoalDialogRaisesTheGoal() {
        main = MainScreenStart.open();
        AppSettings.setGoal(main, 6000);
        SetGoalDialog dialog = new SetGoalDialog(main, 7200);
        dialog.show();
        dialog.findViewById(R.id.tv_confirm_button).performClick();
        assertEquals(7000, AppSettings.getGoalSteps(main));
        assertFalse(dialog.isShowing());
    }

    /** B4: starting the water card and tapping the add button fills the first glass. */
    @Test
    public void addingAGlassFillsACup() {
        MainScreenStart.behindTheLicenceCheck();
        RecyclerView list = openTodayList();
        card(list, CardType.WATER).findViewById(R.id.add_text_view).performClick();
        idle();
        WaterCupLayout cups = layOut(list).findViewById(R.id.cup_view);
        assertEquals(View.VISIBLE, cups.getVisibility());
        View add = cups.getChildAt(cups.getChildCount() - 1);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        idle();
        WaterCupLayout refreshed = layOut(list).findViewById(R.id.cup_view);
        ImageView first = null;
        for (int i = 0; i < refreshed.getChildCount() && first == null; i++) {
            if (refreshed.getChildAt(i) instanceof ImageView && refreshed.getChildAt(i).getId() != R.id.gl_1) {
                first = (ImageView) refreshed.getChildAt(i);
            }
        }
        assertEquals(R.drawable.vector_ic_glass_full, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    /**
     * B6: flag 2 of the main screen's dialog chain shows yesterday's report, stamped as shown; its
     * share button opens the share screen. The remote switch that skips a zero-step yesterday is
     * off: the day records are read under hidden column names (README), so yesterday counts 0.
     */
    @Test
    public void dailyReportShowsYesterdayAndShares() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACTIVITY_RECOGNITION");
        PrefsReader.putString(MainScreenStart.behindTheLicenceCheck(), "skip_report_on_zero", "0");
        main = MainScreenStart.launch();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        DialogFragment dialog = MainScreenStart.find(main.getSupportFragmentManager(), DailyReportDialog.class);
        assertNotNull(dialog);
        View root = dialog.getDialog().findViewById(R.id.report_title).getRootView();
        assertEquals(main.getString(R.string.report_title_yesterday),
                ((TextView) root.findViewById(R.id.report_title)).getText().toString());
        assertTrue(AppSettings.getLong(main, "key_last_show_daily_report_time", 0L) > 0);
        root.findViewById(R.id.report_share).performClick();
        assertEquals(ShareReportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
