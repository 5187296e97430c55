/*
 * Builds a settings list of ChoiceItem rows shown in a RecyclerView through DashboardAdapter, and
 * writes each change back through StepHelper, the system music volume and LogUtils events.
 * onCreateView gets the AudioManager and loads string arrays in loadResources; setupRecycler then
 * calls buildItems to fill the shared items list that the adapter, the GroupedDividerDecoration
 * and onItemClick all index. onItemClick maps a tapped row to its CardType2 through the row's
 * level and updates both the stored setting and the row in place. A WeakActionReceiver registered
 * in onCreate rebuilds the list on two broadcast actions, and onDestroy unregisters it.
 */
package app.fragments;

import app.util.StepUtils;
import app.util.LogUtils;
import app.util.StepHelper;
import app.util.DialogUtils;

import app.broadcast.LocalBroadcaster;

import app.lottie.GroupedDividerDecoration;

import app.base.StringDecoder;

import adapter.OnItemClickListener;
import adapter.DashboardAdapter;

import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import steptracker.stepcounter.pedometer.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.timeline2.CardType2;
import app.timeline2.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends TitledFragment implements OnItemClickListener, WeakHandler.MessageListener, WeakActionReceiver.ActionListener {
    WeakHandler<SettingsFragment> handler;
    WeakActionReceiver<SettingsFragment> receiver;

    RecyclerView recyclerView;
    AudioManager audioManager;

    /**
     * The adapter and the divider decoration hold this same list object, so buildItems clears and
     * refills it instead of replacing it; click positions from the adapter index straight into it.
     */
    List<ChoiceItem> items = new ArrayList<>();
    DashboardAdapter adapter;


    /**
     * Set true in onDestroy so that onMessage ignores messages still delivered afterwards.
     */
    private boolean paused = false;

    String[] modeNames;
    String[] intervalLabels;
    private String[] unitLabels;
    private String[] volumeOptions;
    private String[] stepOptions;

    /**
     * Unit index last used to label stepOptions; the starting -1 never matches a valid unit, so
     * the first buildItems fills the labels, and later calls refill them only when the unit
     * setting has changed.
     */
    private int unitSelection = -1;

    /**
     * True when the stored type-zero value equals 3; it is passed to the StepHelper limit and
     * preferred-value getters and setters.
     */
    boolean imperialUnits;


    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    /**
     * Must run before buildItems, which reads stepOptions, unitLabels and volumeOptions and would
     * fail on null arrays.
     */
    private void loadResources(Context context) {
        int currentUnit = StepHelper.getTypeZeroValue(context, false);
        imperialUnits = (currentUnit == 3);

        final Resources resources = context.getResources();
        modeNames = resources.getStringArray(R.array.mode_names);
        intervalLabels = new String[] {
                context.getString(R.string.vibrate_interval_1),
                context.getString(R.string.vibrate_interval_2),
                context.getString(R.string.vibrate_interval_3),
                context.getString(R.string.vibrate_interval_4)
        };
        // Index 0 holds the no-goal label and indices 1 to 30 hold the number, a space and the
        // steps string, so index 5 reads as "5 " plus that string; the D0 row's selected index is
        // what StepHelper.setLimit stores.
        volumeOptions = new String[31];
        String s0 = context.getString(R.string.no_goal);
        volumeOptions[0] = s0;
        s0 = context.getString(R.string.steps);
        for (int i=1; i < volumeOptions.length; i++) {
            volumeOptions[i] = String.valueOf(i) + ' ' + s0;
        }

        // Only index 0 is filled here; indices 1 to 10 get their number and unit label in
        // buildItems, because the unit can change after resources are loaded.
        stepOptions = new String[11];
        stepOptions[0] = context.getString(R.string.no_goal);

        // buildItems indexes this two-element array with StepUtils.getUnitType2, so that value has
        // to be 0 or 1.
        unitLabels = new String[] {
                context.getString(R.string.unit_short_metric),
                context.getString(R.string.unit_short_imperial)
        };
    }


    private void buildItems(List<ChoiceItem> list) {
        Context context = getContext();
        // Without a Context the method returns before clearing, which leaves the previous rows in
        // place.
        if (context == null) return;
        list.clear();


        int units = StepUtils.getUnitType2(context);
        // Relabels only on a change of unit; with unit 1, for example, index 3 becomes "3 "
        // followed by unitLabels[1].
        if (unitSelection != units) {
            unitSelection = units;
            for (int i = 1; i < stepOptions.length; i++) {
                stepOptions[i] = String.valueOf(i) + ' ' + unitLabels[unitSelection];
            }
        }

        int priority = ContextCompat.getColor(context, R.color.gray);


        // escolher volume media
        ChoiceItem card0 = new ChoiceItem();
        card0.setChoiceMode(21); // card item
        card0.setLevel(CardType2.p0.ordinal());

        // Starts from the saved percent and replaces it with the live music-stream volume as a
        // percentage when an AudioManager exists; integer division rounds down, so volume 7 of a
        // maximum of 15 gives 700 / 15 = 46.
        int percent = StepHelper.getPercentGoal(context);
        if (audioManager != null) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int val = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            percent = val * 100 / max;
        }
        card0.setBadge(percent);
        card0.setPriority(priority);
        // Sort order groups the rows into three sections: 0 for the volume card, divider and first
        // switch, 1 for the first header's section and 2 for the second header's section.
        card0.setSortOrder(0);
        list.add(card0);

        // embaixo da volumeCard, uma divisória
        ChoiceItem divider = new ChoiceItem();
        divider.setChoiceMode(19);
        divider.setPriority(priority);
        divider.setSortOrder(0);
        list.add(divider);

        // card de uma só linha (com um switch)
        ChoiceItem switchItem1 = new ChoiceItem();
        switchItem1.setChoiceMode(2);
        switchItem1.setLevel(CardType2.V0.ordinal());
        switchItem1.setTitle(context.getString(R.string.bottomnav_trash));
        // Checked state comes from element 2 of the group-2 flag array, the same element that the
        // V0 branch of onItemClick writes back.
        switchItem1.setCheckable(StepHelper.getTypeFlags(context, 2)[2]);
        switchItem1.setShortcut(59);
        switchItem1.setPriority(priority);
        switchItem1.setSortOrder(0);
        list.add(switchItem1);

        // header
        ChoiceItem header1 = new ChoiceItem();
        header1.setChoiceMode(5);
        header1.setTitle(context.getString(R.string.alert_config));
        header1.setPriority(priority);
        header1.setSortOrder(1);
        list.add(header1);

        // alerta limiar
        int selection = StepHelper.getSavedLimit(context, imperialUnits);
        ChoiceItem switchItem2 = new ChoiceItem();
        switchItem2.setChoiceMode(10);
        switchItem2.setTitle(getString(R.string.pref_title_alert));
        switchItem2.setEntries(volumeOptions);
        switchItem2.setSelection(selection);
        switchItem2.setLevel(CardType2.D0.ordinal());
        switchItem2.setPriority(priority);
        switchItem2.setSortOrder(1);
        list.add(switchItem2);


        // Likewise used as the selected index into stepOptions, which has entries 0 to 10.
        int preferred = StepHelper.getPreferredValue(context, imperialUnits);
        ChoiceItem item1 = new ChoiceItem();
        item1.setChoiceMode(10);
        item1.setTitle(getString(R.string.menu_step_value));
        item1.setEntries(stepOptions);
        item1.setSelection(preferred);
        item1.setLevel(CardType2.E0.ordinal());
        item1.setPriority(priority);
        item1.setSortOrder(1);
        list.add(item1);


        // header 2
        ChoiceItem header2 = new ChoiceItem();
        header2.setChoiceMode(5);
        header2.setTitle(context.getString(R.string.type_allowed_sign));
        header2.setPriority(priority);
        header2.setSortOrder(2);
        list.add(header2);

        // The four switches in this section read isTypeEnabled with indices 2, 0, 1 and 3 in turn,
        // matching the setTypeEnabled indices in the t0, r0, s0 and u0 branches of onItemClick.
        ChoiceItem item6 = new ChoiceItem();
        item6.setChoiceMode(2);
        item6.setLevel(CardType2.t0.ordinal());
        item6.setTitle(context.getString(R.string.pref_title_alert));
        item6.setCheckable(StepHelper.isTypeEnabled(context, 2));
        item6.setPriority(priority);
        item6.setSortOrder(2);
        list.add(item6);

        ChoiceItem item2 = new ChoiceItem();
        item2.setChoiceMode(2);
        item2.setLevel(CardType2.r0.ordinal());
        item2.setTitle(context.getString(R.string.menu_step_value));
        item2.setCheckable(StepHelper.isTypeEnabled(context, 0));
        item2.setPriority(priority);
        item2.setSortOrder(2);
        list.add(item2);


        ChoiceItem item3 = new ChoiceItem();
        item3.setChoiceMode(2);
        item3.setLevel(CardType2.s0.ordinal());
        item3.setTitle(context.getString(R.string.menu_use_sound));
        item3.setCheckable(StepHelper.isTypeEnabled(context, 1));
        item3.setPriority(priority);
        item3.setSortOrder(2);
        list.add(item3);


        ChoiceItem item4 = new ChoiceItem();
        item4.setChoiceMode(2);
        item4.setLevel(CardType2.u0.ordinal());
        item4.setTitle(context.getString(R.string.silent_shortcut));
        item4.setCheckable(StepHelper.isTypeEnabled(context, 3));
        item4.setPriority(priority);
        item4.setSortOrder(2);
        list.add(item4);

    }


    /**
     * The adapter and the decoration both receive the items list itself, which is why refreshItems
     * can rebuild it in place and only has to notify the adapter.
     */
    private void setupRecycler() {
        Context context = getContext();
        buildItems(items);
        adapter = new DashboardAdapter(context, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager mgr = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mgr);


        float topPadding = 0f;
        float bottomPadding = 10f;
        float extraLeft = 16f;
        GroupedDividerDecoration decorator = new GroupedDividerDecoration(context, items, topPadding, bottomPadding, extraLeft);
        recyclerView.addItemDecoration(decorator);

    }

    /**
     * Requires setupRecycler to have created the adapter; notifyDataSetChanged redraws every row
     * because buildItems rebuilds all of them.
     */
    private void refreshItems() {
        buildItems(items);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);
        paused = false;
        Context context = getContext();

        // The registration lasts from onCreate to onDestroy; the two actions added to the filter
        // are the same two that onAction checks before refreshing.
        receiver = new WeakActionReceiver<>(this);
        IntentFilter filter = new IntentFilter(StringDecoder.decode("",""));
        filter.addAction(StringDecoder.decode("",""));
        LocalBroadcaster.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        final Context context = inflater.getContext();
        // The service is fetched through the application context; buildItems and onItemClick both
        // check audioManager for null before reading or setting the volume.
        audioManager = (AudioManager)context.getApplicationContext().getSystemService(StringDecoder.decode("",""));
        bindViews(root);

        // loadResources has to come before setupRecycler, because setupRecycler calls buildItems,
        // which reads the arrays it creates.
        loadResources(context);
        setupRecycler();

        return root;
    }

    @Override
    public void onDestroy() {
        // Marked before teardown so that onMessage stops acting on messages that are still
        // delivered.
        paused = true;
        super.onDestroy();
        LocalBroadcaster.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onMessage(Message msg) {
        if (getActivity() == null || paused) return;
        switch (msg.what) {

        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter viewHolder, final int position, Object tag) {
        // Negative positions, such as RecyclerView's no-position value, are ignored before
        // items.get could throw.
        if (position < 0) return;

        final ChoiceItem item = items.get(position);

        // Each row's level holds the CardType2 ordinal set in buildItems; that is how rows are
        // told apart here.
        final CardType2 cardType = CardType2.fromOrdinal(item.getLevel());

        final Activity activity = getActivity();

        // Every click except one on type B is logged with the type's name before it is handled.
        if (!CardType2.B.equals(cardType)) {
            LogUtils.logFullAlt(getActivity(), StringDecoder.decode("",""), getScreenName(), cardType.name(), null);
        }

        switch (cardType) {
            case p0: {
                // tag carries the new volume percent, and nothing happens when it equals the
                // current badge; otherwise the percent is scaled to the stream range, so 50 with a
                // maximum of 15 gives 750 / 100 = 7, and it is also saved with setPercentGoal.
                int val = (Integer) tag;
                if (val != item.getBadge()) {
                    item.setBadge(val);

                    if (audioManager != null) {
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int full = val * max / 100;
                        // A failure to set the stream volume is logged and not rethrown, so the
                        // badge and the saved percent are still updated.
                        try {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, full, 0);
                        } catch (Exception e) {
                            LogUtils.logException(activity, StringDecoder.decode("",""), e, false);
                        }
                    }

                    StepHelper.setPercentGoal(activity, val);
                }
            }
            break;
            case s0 : {
                // The stored flag and the row's checked state both take the inverse of tag, and
                // only this row is redrawn.
                boolean val = (Boolean)tag;
                StepHelper.setTypeEnabled(activity, 1, !val);

                item.setCheckable(!val);
                LogUtils.logFullAlt(activity, StringDecoder.decode("", ""), StringDecoder.decode("",""), val ? StringDecoder.decode("",""):StringDecoder.decode("",""), null);
                adapter.notifyItemChanged(position);
            }
            break;

            case t0 : {
                boolean val = (Boolean)tag;
                StepHelper.setTypeEnabled(activity, 2, !val);

                item.setCheckable(!val);
                LogUtils.logFullAlt(activity, StringDecoder.decode("", ""), StringDecoder.decode("",""), val ? StringDecoder.decode("",""):StringDecoder.decode("",""), null);
                adapter.notifyItemChanged(position);
            }
            break;

            case u0 : {
                boolean val = (Boolean)tag;
                StepHelper.setTypeEnabled(activity, 3, !val);

                item.setCheckable(!val);
                LogUtils.logFullAlt(activity, StringDecoder.decode("", ""), StringDecoder.decode("",""), val ? StringDecoder.decode("",""):StringDecoder.decode("",""), null);
                adapter.notifyItemChanged(position);
            }
            break;
            case D0 : {  //  abrir menu suspenso

                // Opens a list of the row's entries anchored at the view passed as tag; the
                // callback runs later, so it uses the captured final item and position, and it
                // saves and redraws only when the choice differs from the current selection.
                DialogUtils.showListMenu(activity, (View)tag, item.getEntries(), item.getSelection(), new DialogUtils.SelectionListener() {
                    @Override
                    public void onSelected(int selection) {

                        if (selection != item.getSelection()) {
                            StepHelper.setLimit(activity, selection, imperialUnits);

                            LogUtils.logFullAlt(activity, StringDecoder.decode("",""), StringDecoder.decode("", ""), String.valueOf(selection), null);
                            item.setSelection(selection);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
            }
            break;
            case E0 : { // abrir menu suspenso
                // Works like D0, but stores the choice with setSavedSelection instead of setLimit.
                DialogUtils.showListMenu(activity, (View)tag, item.getEntries(), item.getSelection(), new DialogUtils.SelectionListener() {
                    @Override
                    public void onSelected(int selection) {

                        if (selection != item.getSelection()) {
                            StepHelper.setSavedSelection(activity, selection, imperialUnits);

                            LogUtils.logFullAlt(activity, StringDecoder.decode("",""), StringDecoder.decode("", ""), String.valueOf(selection), null);
                            item.setSelection(selection);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
            }
            break;
            case r0 : {
                boolean val = (Boolean)tag;
                StepHelper.setTypeEnabled(activity, 0, !val);

                item.setCheckable(!val);
                LogUtils.logFullAlt(activity, StringDecoder.decode("", ""), StringDecoder.decode("",""), val ? StringDecoder.decode("",""):StringDecoder.decode("",""), null);
                adapter.notifyItemChanged(position);

            }
            break;
            case V0 : {
                boolean val = (Boolean)tag;

                // V0 keeps its flag inside the group-2 flag array: it reads the whole array, sets
                // element 2 to the inverse of tag and writes the array back with loadTypeFlags, so
                // the other elements keep their values.
                boolean[] allowedTypes = StepHelper.getTypeFlags(activity, 2);
                allowedTypes[2] = !val;
                StepHelper.loadTypeFlags(activity, allowedTypes, 2);

                item.setCheckable(!val);

                LogUtils.logFullAlt(activity, StringDecoder.decode("", ""), StringDecoder.decode("",""), val ? StringDecoder.decode("",""):StringDecoder.decode("",""), null);
                adapter.notifyItemChanged(position); // atualiza item no recyclerView, se tiver

            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onAction(Context context, String action, Intent data) {
        // Either of the two registered actions rebuilds every row from the stored settings, so
        // changes made outside this screen show up here.
        if (StringDecoder.decode("",""). equals(action) || StringDecoder.decode("", ""). equals(action)) {
            refreshItems();
        }
    }

    @Override
    public CharSequence getTitle(Context c) {
        // The title and getTitleResId both use app_name, so the two stay in step.
        return c.getString(R.string.app_name);
    }

    @Override
    public int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("","");
    }
}
