/*
 * Shows the settings screen as a RecyclerView of ChoiceItem rows. It has a reminder header with
 * its days and time, a notification section with a toggle and a launch-icon row, an alert-style
 * row, and an other-controls section with a step-unit selector. buildItems rebuilds the shared
 * items list in place from stored settings. Each row's level holds a CardType2 ordinal that
 * onItemClick maps back with fromCode to choose what to open, toggle or show. A WeakActionReceiver
 * registered on the local broadcaster in onCreate and removed in onDestroy reloads the list on two
 * actions and closes the screen on a third. onCreateView must load the strings before setupList,
 * since buildItems reads the name arrays and goalEntries.
 */
package app.fragments;

import app.base.StringDecoder;
import app.lottie.GroupedDividerDecoration;
import app.timeline2.CardType2;
import app.timeline2.ChoiceItem;
import app.util.AppSettings;
import app.util.DialogUtils;
import app.util.LogUtils;
import app.util.StepHelper;
import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import adapter.DashboardAdapter;
import adapter.OnItemClickListener;

import app.broadcast.LocalBroadcaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.PlanPrepareActivity;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;

public class SettingsFragment2 extends TitledFragment implements OnItemClickListener, WeakHandler.MessageListener, WeakActionReceiver.ActionListener {
    /**
     * Short week names passed to AppSettings.getDaysText for the reminder header summary.
     */
    String[] appNames;
    /**
     * Four labels, indexed both by bit position in the reminder mask and by the fallback type
     * index.
     */
    String[] reminderNames;

    DashboardAdapter adapter;
    RecyclerView recycler;

    /**
     * One list object passed to the adapter and the divider decoration; buildItems clears and
     * refills it rather than replacing it.
     */
    List<ChoiceItem> items = new ArrayList<>();
    WeakActionReceiver<SettingsFragment2> receiver;
    WeakHandler<SettingsFragment2> broadcaster;
    private String[] goalEntries;
    /**
     * Set in onDestroy so onMessage drops messages that arrive after that.
     */
    private boolean paused = false;

    /**
     * Static entry point used by the unit-selection listener to rebuild the list.
     */
    static void refreshItems(SettingsFragment2 fragment, List<ChoiceItem> items) {
        fragment.buildItems(items);
    }

    private void bindViews(View v) {
        recycler = v.findViewById(R.id.recycler_view);
    }

    /**
     * Must run before setupList; buildItems indexes reminderNames, which would be null otherwise.
     */
    private void loadStrings(Context context) {
        Resources resources = context.getResources();
        appNames = resources.getStringArray(R.array.week_names_short);
        reminderNames = new String[]{
                context.getString(R.string.title_vibration),
                context.getString(R.string.title_sound),
                context.getString(R.string.title_sound_and_vibration),
                context.getString(R.string.title_mute),
        };
    }

    private void buildItems(List<ChoiceItem> items) {
        Context context = getContext();
        // With no context the list keeps its old rows.
        if (context == null) return;
        items.clear();
        int priority = ContextCompat.getColor(context, R.color.colorGreen);

        ChoiceItem appHeader = new ChoiceItem();
        appHeader.setChoiceMode(6);
        appHeader.setTitle(getString(R.string.app_header_name));
        // Each row stores a CardType2 ordinal as its level; onItemClick turns it back into the
        // type with fromCode.
        appHeader.setLevel(CardType2.R0.ordinal());
        appHeader.setSummary(AppSettings.getDaysText(context, StringDecoder.decode("", ""), appNames));
        // The time subtitle appears only when the stored flag is true and notifications are
        // enabled; otherwise the off text is shown.
        if (AppSettings.getBooleanSafe(context, StringDecoder.decode("", ""), false) && AppSettings.isNotificationEnabled(context)) {
            appHeader.setSubtitle(AppSettings.formatTime(context,
                    (int) AppSettings.getLongSafe(context, StringDecoder.decode("", ""), 1830L)));
        } else {
            appHeader.setSubtitle(getString(R.string.off_status));
        }
        appHeader.setPriority(priority);
        appHeader.setSortOrder(0);
        items.add(appHeader);

        ChoiceItem trayHeader = new ChoiceItem();
        trayHeader.setChoiceMode(0);
        trayHeader.setLevel(CardType2.S0.ordinal());
        trayHeader.setTitle(getString(R.string.notification_status));
        trayHeader.setPriority(priority);
        trayHeader.setSortOrder(1);
        items.add(trayHeader);

        ChoiceItem trayToggler = new ChoiceItem();
        trayToggler.setChoiceMode(2);
        trayToggler.setTitle(getString(R.string.enable_action));
        // Called with null here; the click handler calls it with the new Boolean value.
        trayToggler.setCheckable(StepHelper.accessAltBooleanPref(context, null));
        trayToggler.setLevel(CardType2.P0.ordinal());
        trayToggler.setPriority(priority);
        trayToggler.setSortOrder(2);
        items.add(trayToggler);

        ChoiceItem trayDivider = new ChoiceItem();
        trayDivider.setChoiceMode(19);
        trayDivider.setSortOrder(2);
        items.add(trayDivider);

        ChoiceItem launchItem = new ChoiceItem();
        launchItem.setChoiceMode(22);
        launchItem.setIcon(StepHelper.getLaunchIcon(context));
        launchItem.setLevel(CardType2.q0.ordinal());
        launchItem.setPriority(priority);
        launchItem.setSortOrder(2);
        items.add(launchItem);

        ChoiceItem alerts = new ChoiceItem();
        alerts.setChoiceMode(45);
        alerts.setTitle(getString(R.string.alert_settings));
        alerts.setLevel(CardType2.T0.ordinal());
        String alertText;
        // A result of -1, the default when nothing is stored, selects the fallback branch below.
        int reminders = AppSettings.syncInt(context, StringDecoder.decode("", ""), null, -1);
        if (reminders >= 0) {
            // reminders is a bit mask over reminderNames
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < reminderNames.length; i++) {
                // Example: a mask of 5 is binary 101, so names 0 and 2 are joined with the
                // separator; bits 4 and up match no name.
                if ((reminders & (1 << i)) != 0) {
                    if (sb.length() > 0) {
                        sb.append(StringDecoder.decode("", ""));
                    }
                    sb.append(reminderNames[i]);
                }
            }
            alertText = sb.toString();
            // A mask with none of the low four bits set, such as 0 or 16, yields empty text and
            // falls back to the first name.
            if (TextUtils.isEmpty(alertText)) {
                alertText = reminderNames[0];
            }
        } else {
            // The stored type is 1-based; subtracting one gives the array index, and a type of 0
            // or anything above 4 maps to index 0.
            int index = StepHelper.getTypeZeroValue(context, false) - 1;
            if (index < 0 || index >= reminderNames.length) {
                index = 0;
            }
            alertText = reminderNames[index];
        }
        alerts.setSubtitle(alertText);
        alerts.setPriority(priority);
        alerts.setSortOrder(3);
        items.add(alerts);

        ChoiceItem miscDivider = new ChoiceItem();
        miscDivider.setChoiceMode(19);
        miscDivider.setSortOrder(3);
        items.add(miscDivider);

        ChoiceItem miscHeader = new ChoiceItem();
        miscHeader.setChoiceMode(0);
        miscHeader.setTitle(context.getString(R.string.other_controls));
        miscHeader.setLevel(CardType2.Q0.ordinal());
        miscHeader.setPriority(priority);
        miscHeader.setSortOrder(3);
        items.add(miscHeader);

        // The unit type is used as the selected index into the two goalEntries.
        int unitType = AppSettings.getUnitType2(context);
        ChoiceItem unitToggler = new ChoiceItem();
        unitToggler.setChoiceMode(10);
        unitToggler.setTitle(getString(R.string.step_unit));
        unitToggler.setEntries(goalEntries);
        unitToggler.setSelection(unitType);
        unitToggler.setLevel(CardType2.q.ordinal());
        unitToggler.setPriority(priority);
        unitToggler.setSortOrder(4);
        items.add(unitToggler);
    }

    /**
     * goalEntries must exist before buildItems, which hands them to the unit row.
     */
    private void setupList() {
        Context context = getContext();
        if (context != null) {
            goalEntries = new String[]{
                    context.getString(R.string.goal_unit1),
                    context.getString(R.string.goal_unit2)
            };
        } else {
            // Fallback entries for the case where no context is attached.
            goalEntries = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        }
        buildItems(items);
        adapter = new DashboardAdapter(context, items);
        adapter.setListener(this);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.addItemDecoration(new GroupedDividerDecoration(context, items,
                0f, 10f, 16f));
    }

    /**
     * Refills the list in place and redraws every row, since rows may be added or changed.
     */
    private void reloadItems() {
        buildItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 100 is the request code the alert row passes to PlanPrepareActivity.startForResult;
            // an OK result closes this screen, and any other result leaves it open.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    postClose();
                }
                break;
            default:
                // Other request codes go to the default handling.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.menu_settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is the listener passed to both the WeakHandler and the WeakActionReceiver.
        broadcaster = new WeakHandler<>(this);
        paused = false;
        Context context = getContext();
        receiver = new WeakActionReceiver<>(this);
        IntentFilter intentFilter = new IntentFilter(StringDecoder.decode("", ""));
        intentFilter.addAction(StringDecoder.decode("", ""));
        intentFilter.addAction(StringDecoder.decode("", ""));
        // Registered for the fragment's whole lifetime; onDestroy unregisters the same receiver.
        LocalBroadcaster.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        Context context = inflater.getContext();
        bindViews(v);
        loadStrings(context);
        // Order matters: views first, then strings, then the list that uses both.
        setupList();
        return v;
    }

    @Override
    public void onDestroy() {
        // paused is set before super.onDestroy so onMessage ignores any message handled from then
        // on.
        paused = true;
        super.onDestroy();
        LocalBroadcaster.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onMessage(Message msg) {
        // Drops messages once detached or destroyed.
        if (getActivity() == null || paused) {
            return;
        }
        int i = msg.what;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter holder, int position, Object data) {
        // Negative positions are ignored; otherwise the position indexes items directly.
        if (position < 0) {
            return;
        }
        ChoiceItem item = items.get(position);
        CardType2 mode = CardType2.fromCode(item.getLevel());
        final Activity activity = getActivity();
        // Every type except B is logged by name before it is acted on.
        if (mode != CardType2.B) {
            LogUtils.logFullAlt(getActivity(), StringDecoder.decode("", ""), getScreenName(), mode.name(), null);
        }
        switch (mode) {
            case S0:
                // Opens ContainerActivity with the value 14 and no extra data.
                ContainerActivity.start(activity, 14, null);
                break;
            case R0:
                ReminderActivity.startForType(activity, 2);
                break;
            case P0:
                // For the toggle, data is the current Boolean state, and the preference and row
                // are set to its opposite. Example: data true stores false, logs the first of the
                // two event values, and redraws only this row.
                if (data instanceof Boolean) {
                    boolean on = (boolean) data;
                    StepHelper.accessAltBooleanPref(activity, !on);
                    item.setCheckable(!on);
                    LogUtils.logFullAlt(activity, StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            on ? StringDecoder.decode("", "") : StringDecoder.decode("", ""),
                            null);
                    adapter.notifyItemChanged(position);
                }
                break;
            case q0:
                StepHelper.showErrorDialog(activity);
                break;
            case T0:
                // Reads the alert setting with default 0 and passes it on; request 100 brings the
                // result back to onActivityResult.
                int alertSetting = AppSettings.syncInt(activity, StringDecoder.decode("", ""), null, 0);
                PlanPrepareActivity.startForResult(activity, this, 0, alertSetting, 100);
                break;
            case Q0:
                StepHelper.showResetDialog(activity);
                break;
            case q:
                // data is cast to View and used as the menu anchor, so this branch expects the
                // adapter to pass the clicked view.
                DialogUtils.showListMenu(activity, (View) data, item.getEntries(), item.getSelection(), new DialogUtils.SelectionListener() {
                    @Override
                    public void onSelected(int which) {
                        // Choosing the current unit again does nothing.
                        if (which != item.getSelection()) {
                            AppSettings.setUnitType(activity, which, true);
                            LogUtils.logFullAlt(activity, StringDecoder.decode("", ""),
                                    StringDecoder.decode("", ""),
                                    which == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""),
                                    null);
                            // Rebuilding the list picks up the unit just saved, then the whole
                            // list is redrawn.
                            refreshItems(SettingsFragment2.this, items);
                            item.setSelection(which);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onAction(Context context, String intentAction, Intent intent) {
        // Two actions rebuild the list from settings; the third closes the screen.
        if (StringDecoder.decode("", "").equals(intentAction) ||
                StringDecoder.decode("", "").equals(intentAction)) {
            reloadItems();
        } else if (StringDecoder.decode("", "").equals(intentAction)) {
            postClose();
        }
    }

    @Override
    public int getTitleResId() {
        // Same string as getTitle returns.
        return R.string.menu_settings;
    }

    @Override
    public String getScreenName() {
        // Screen name used in the click logging above.
        return StringDecoder.decode("", "");
    }
}
