/*
 * Builds a settings screen as a RecyclerView list and applies the user's changes to it. setupList
 * prepares option label arrays from string resources, then buildItems fills the shared items list
 * with ChoiceItem rows whose setGroup numbers split them into groups, and DashboardAdapter renders
 * that list. Clicks come back through onItemClick, which maps a row's level to a CardType2, writes
 * the new value through CoordFormat, AppSettings or the AudioManager, and redraws that row. A
 * matching local broadcast and a permission result both rebuild the whole list. onCreate sets
 * compactMode and audioManager before onCreateView, and buildItems reads both when it runs from
 * there.
 */
package app.fragments;

import app.util.AppSettings;
import app.util.CoordFormat;
import app.util.DialogUtils;
import app.util.ErrorReporter;
import app.util.LocaleUtils;

import app.lottie.GroupedDividerDecoration;

import app.base.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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

import adapter.DashboardAdapter;
import adapter.OnItemClickListener;

import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import app.broadcast.LocalBroadcaster;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.R;

/**
 * Implements the adapter click callback, the weak handler's message callback and the weak
 * receiver's action callback, so this fragment is the single listener for all three.
 */
public class SettingsFragment4 extends TitledFragment implements OnItemClickListener,
        WeakHandler.MessageListener,
        WeakActionReceiver.ActionListener {

    RecyclerView recyclerView;
    DashboardAdapter adapter;
    /**
     * buildItems clears and refills this same list object rather than replacing it, and setupList
     * hands this object to both the adapter and the divider decoration.
     */
    List<ChoiceItem> items = new ArrayList<>();

/**
 * volumeLabels has 11 entries (index 0 from str_reaction_type, 1 to 10 as a number plus a
 * tintNames word), tintNames has two entries indexed by the unit index, summaryLabels has the two
 * UNIT choices, and durationLabels has 31 entries for the LIMIT menu.
 */
private String[]volumeLabels;private String[]tintNames;private String[]summaryLabels;private String[]durationLabels;
    /**
     * Unit index that volumeLabels entries 1 to 10 were last built with; -1 forces buildItems to
     * fill them on its next call.
     */
    private int lastColorIndex = -1;
    /**
     * Read from the fragment arguments in onCreate; when true, a spacer replaces the dark mode row
     * at the top of the list.
     */
    boolean compactMode;
    /**
     * Stays null when onCreate returns early without a context; the volume code then falls back to
     * the stored percentage.
     */
    AudioManager audioManager;
    /**
     * True only when getThemeMode returns 3; passed to the limit and selection getters and setters
     * so each mode keeps its own stored values.
     */
    private boolean darkMode;
    WeakActionReceiver<SettingsFragment4> receiver;
WeakHandler<SettingsFragment4> weakHost;
    /**
     * Set in onDestroy so that onMessage ignores messages that arrive after destruction.
     */
    private boolean destroyed = false;

    public SettingsFragment4() {
        super();
    }


    /**
     * Must run before setupList, which attaches the adapter to this view.
     */
    private void bindRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    }

/**
 * Rebuilds every row from stored settings and leaves the list unchanged when there is no context.
 * In normal mode group 0 holds only the dark mode row, group 1 holds volume, spacer, type-two
 * entry, spacer and prompt, group 2 holds the limit header and two menus, group 3 the sync header
 * and four toggles, group 4 the icon row and group 5 the unit menu. In compact mode a spacer and
 * the volume row share group 0 and every later group is one lower.
 */
private void buildItems(List<ChoiceItem> items){
    ChoiceItem vh;
    int t;
    Context context = getContext();
    if (context == null) return;

    // Clearing first keeps repeated calls from duplicating rows.
    items.clear();
    final int font = AppSettings.getUnitIndex(context);
    // Relabels entries 1 to 10 only when the unit index changed; with unit index 1, entry 3
    // becomes "3 " plus tintNames[1]. Entry 0 is never touched, and the index must be 0 or 1
    // because tintNames has two entries.
    if (lastColorIndex != font) {
        lastColorIndex = font;
        for (int i = 1; i < volumeLabels.length; i++) {
            volumeLabels[i] = String.valueOf (i) + " " + tintNames[lastColorIndex];
        }
    }

    final int tint = ContextCompat.getColor (context, R.color.black_translucent2) ;
    int theme;
    // The dark mode row stores which of two ids is selected; onItemClick compares that id to
    // decide the new mode.
    if (!compactMode) {
        vh = new ChoiceItem() ;
        vh.setType (20) ;
        final boolean dark = CoordFormat.isDarkMode(context);
        theme = dark?R.string.str_dark_mode_on:R.string.str_dark_mode_off;
        vh.setCheckedId(dark? R.id.settings_dark_white_24 : R.id.settings_light_white_24);
        vh.setLevel(CardType2.DARK_MODE.ordinal());
        vh.setSummary(context.getString(theme));
        vh.setGroup(0);
        items.add (vh) ;
        t=1;
    }
    else{
        vh = new ChoiceItem() ;
        vh.setType (19) ;
        vh.setTint(tint);
        vh.setGroup(0);
        items.add (vh) ;
        t=0;
    }

    // With an AudioManager the percentage comes from the live music stream; for stream volume 7 of
    // max 15 that is 700 / 15 = 46, since integer division truncates.
    int volume = CoordFormat.getVolume(context);
    AudioManager am= audioManager;
    if (am != null) {
        final int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = audioManager.getStreamVolume (AudioManager.STREAM_MUSIC) * 100 / max;
    }
    vh = new ChoiceItem() ;
    vh.setType (21) ;
    vh.setIntValue(volume);
    vh.setLevel(CardType2.VOLUME.ordinal());
    vh.setTint(tint);
    vh.setGroup(t);
    items.add(vh);

    // Type 19 rows carry no title and only separate rows inside a group.
    vh = new ChoiceItem() ;
    vh.setType (19) ;
    vh.setTint(tint);
    vh.setGroup(t);
    items.add (vh) ;

    vh = new ChoiceItem() ;
    vh.setType (2) ;
    vh.setLevel(CardType2.TYPE_TWO_ENTRY.ordinal());
    vh.setTitle(context.getString(R.string.str_show_type_two));
    // Uses element 2 of the flags array for type 2; the TYPE_TWO_ENTRY click branch writes the
    // same element.
    vh.setChecked (CoordFormat.getTypeFlags(context, 2)[2]);
    vh.setFlags(59);
    vh.setTint(tint);
    vh.setGroup(t);
    items.add (vh) ;

    vh = new ChoiceItem() ;
    vh.setType (19) ;
    vh.setTint(tint);
    vh.setGroup(t);
    items.add (vh) ;

    vh = new ChoiceItem() ;
    vh.setType (2) ;
    vh.setLevel(CardType2.PROMPT.ordinal());
    vh.setTitle(context.getString(R.string.str_show_list_prompt));
    vh.setChecked(CoordFormat.listPrompt(context, null));
    vh.setFlags(59);
    vh.setTint(tint);
    vh.setGroup(t);
    items.add (vh) ;
    // Each t++ gives the rows that follow a new group number.
    t++;

    // Type 5 rows carry only a title and head the group after them.
    vh = new ChoiceItem() ;
    vh.setType (5) ;
    vh.setTitle(context.getString(R.string.str_limit_action));
    vh.setTint(tint);
    vh.setGroup(t);
    items.add (vh) ;

    // Limit and selection are read with darkMode, matching the setters called from onItemClick.
    final int limit=CoordFormat.getLimit(context, darkMode);
    vh = new ChoiceItem() ;
    vh.setType (10) ;
    vh.setTitle(getString(R.string.str_pagelink_left_pager_page_low));
    // The 31 labels mean a stored limit is shown as index 0 to 30; the selection menu below offers
    // 0 to 10.
    vh.setOptions(durationLabels);
    vh.setSelectedIndex(limit);
    vh.setLevel(CardType2.LIMIT.ordinal());
    vh.setTint(tint);
    vh.setGroup(t);
    items.add(vh);

    final int selection = CoordFormat.getSelection(context, darkMode);
    vh = new ChoiceItem() ;
    vh.setType (10) ;
    vh.setTitle(getString(R.string.str_login_action));
    vh.setOptions(volumeLabels);
    vh.setSelectedIndex(selection);
    vh.setLevel(CardType2.SELECTION.ordinal());
    vh.setTint(tint);
    vh.setGroup(t);
    items.add(vh);
    t++;

    vh = new ChoiceItem() ;
    vh.setType (5) ;
    vh.setTitle(context.getString(R.string.str_sync_label));
    vh.setTint(tint);
    vh.setGroup(t);
    items.add (vh) ;

    // The four toggles query type ids 2, 0, 1 and 3 in that order, and each click branch writes
    // back the same id.
    vh = new ChoiceItem() ;
    vh.setType (2) ;
    vh.setLevel(CardType2.TYPE_TWO.ordinal());
    vh.setTitle(context.getString(R.string.str_pagelink_left_pager_page_low));
    vh.setChecked (CoordFormat.isTypeShown(context, 2));
    vh.setTint(tint);
    vh.setGroup(t);
    items.add (vh) ;

    vh = new ChoiceItem() ;
    vh.setType (2) ;
    vh.setLevel(CardType2.TYPE_ZERO.ordinal());
    vh.setTitle(context.getString(R.string.str_login_action));
    vh.setChecked (CoordFormat.isTypeShown(context, 0));
    vh.setTint(tint);
    vh.setGroup(t);
    items.add (vh) ;

    vh = new ChoiceItem() ;
    vh.setType (2) ;
    vh.setLevel(CardType2.TYPE_ONE.ordinal());
    vh.setTitle(context.getString(R.string.str_show_one));
    vh.setChecked (CoordFormat.isTypeShown(context, 1));
    vh.setTint(tint);
    vh.setGroup(t);
    items.add (vh) ;

    vh = new ChoiceItem() ;
    vh.setType (2) ;
    vh.setLevel(CardType2.TYPE_THREE.ordinal());
    vh.setTitle(context.getString(R.string.str_sync_option_three));
    vh.setChecked (CoordFormat.isTypeShown(context, 3));
    vh.setTint(tint);
    vh.setGroup(t);
    items.add (vh) ;
    t++;

    vh = new ChoiceItem() ;
    vh.setType (22) ;
    vh.setIconData(CoordFormat.getIconSetting(context));
    vh.setLevel(CardType2.ICON.ordinal());
    vh.setTint(tint);
    vh.setGroup(t);
    items.add (vh) ;
    t++;

    // Reads the same unit index used for the volume labels above.
    final int units=AppSettings.getUnitIndex(context);
    vh = new ChoiceItem() ;
    vh.setType (10) ;
    vh.setTitle(getString(R.string.status_bar_show_network_status));
    vh.setOptions(summaryLabels);
    vh.setSelectedIndex(units);
    vh.setLevel(CardType2.UNIT.ordinal());
    vh.setTint(tint);
    vh.setGroup(t);
    items.add (vh) ;
}

    /**
     * Fills the label arrays first because buildItems reads them, then builds the rows and
     * attaches adapter, layout manager and divider decoration.
     */
    private void setupList() {
        final String hours;
        Context context = getContext();

        final int theme=CoordFormat.getThemeMode(context, false);
        darkMode = (theme== 3);

        // Entry 0 gets the shared first label and entries 1 to 30 read as a number followed by the
        // hour unit string.
        durationLabels =new String[31];
        final String first = context.getString(R.string.str_reaction_type);
        durationLabels[0]=first;
        hours=context.getString(R.string.str_unit_hour);
        for(int i = 1; i< durationLabels.length; i++){
            durationLabels[i]=String.valueOf(i)+" "+hours;
        }

        // New arrays, so lastColorIndex is reset to make buildItems fill entries 1 to 10 of
        // volumeLabels.
        volumeLabels=new String[11];
        lastColorIndex = -1;
        summaryLabels=new String[2];

volumeLabels[0] =first;
tintNames =new String[]{
        context.getString(R.string.str_difficulty_easy),
        context.getString(R.string.str_direction_desc)};

// Lowercased forms are appended as suffixes to the two unit summaries.
final String color1 = (tintNames[0]).toLowerCase();
final String color2 = (tintNames[1]).toLowerCase();
final String s = LocaleUtils.getLanguage(context);
final String color;
final String color3;
// Some languages show the summaries without the extra suffix
if (
        s.equals(StringDecoder.decode("", ""))
             || s.equals(StringDecoder.decode("", ""))
             || s.equals(StringDecoder.decode("", ""))
             || s.equals(StringDecoder.decode("", ""))
             || s.equals(StringDecoder.decode("", ""))
             || s.startsWith(StringDecoder.decode("", ""))
        ) {
    // For the listed languages both unit summaries end without a suffix.
    color = color3 = "";
} else{
    // Otherwise each suffix is a decoded prefix followed by the lowercased tint word.
    color = StringDecoder.decode("", "") + color1;
    color3 = StringDecoder.decode("", "") + color2;
}
// Each unit summary joins two string resources with a decoded separator and then adds its suffix.
summaryLabels[0]=context.getString(R.string.str_direction_worse)+StringDecoder.decode("", "")+context.getString(R.string.opposite)+color;
summaryLabels[1]=context.getString(R.string.str_direction_better)+StringDecoder.decode("", "")+context.getString(R.string.str_action_from_new)+color3;

        // Rows are built before the adapter is created, so the list is filled when it is first
        // shown.
        buildItems(items);

        adapter = new DashboardAdapter(context, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager (context) ;
		recyclerView.setLayoutManager (layoutManager) ;
        GroupedDividerDecoration decoration = new GroupedDividerDecoration(context, items,
                0, 10, 16) ;
		recyclerView.addItemDecoration (decoration) ;
    }

    /**
     * Relies on setupList having run, because it uses the adapter created there.
     */
    private void refreshList() {
        buildItems (items) ;
        adapter.notifyDataSetChanged () ;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString (R.string.str_members2) ;
    }

    @Override
    public int getTitleResId() {
        return R.string.str_members2;
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    /**
     * weakHost is created and destroyed reset before the context check, so both are set even when
     * the method returns early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weakHost=new WeakHandler<>(this);
        destroyed=false;
        Context context = getContext();
        if (context == null) {
            return;
        }

        Bundle args = getArguments();
        if (args != null) {
            compactMode = args.getBoolean(StringDecoder.decode("", ""), false);
        }

        receiver = new WeakActionReceiver<>(this);
        // The AudioManager is taken from the application context, so the field does not hold the
        // fragment's own context.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(StringDecoder.decode("", ""));
        // The receiver is registered for one action, which onAction turns into a list rebuild.
        IntentFilter intentFilter= new IntentFilter(StringDecoder.decode("", ""));
        LocalBroadcaster.getInstance (context).registerReceiver (receiver, intentFilter) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The list view must be bound before setupList attaches the adapter to it.
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        bindRecyclerView(view);
        setupList();
        return view;
    }

    @Override
    public void onDestroy() {
        // The flag is raised before teardown so that any handler message still queued is ignored.
        destroyed=true;
        super.onDestroy();
        LocalBroadcaster.getInstance (getContext()).unregisterReceiver (receiver) ;
    }

    /**
     * No message codes are handled; the guard drops messages once the activity is gone or the
     * fragment is destroyed.
     */
    @Override public void onMessage(Message message){
        if(getActivity()==null || destroyed)return;
        switch (message.what){
        default:break;
        }
    }

    /**
     * Only request code 1 is handled here; every other code is passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions,
                                            int[] grantResults) {
        Activity activity;
        if (requestCode != 1) {
            super.onRequestPermissionsResult (requestCode, permissions, grantResults) ;
            return;
        }
        activity=getActivity();
        if (activity == null) {
            return;
        }
        // A grant closes the activity, while a denial or an empty result turns dark mode on and
        // rebuilds the list.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.finish();
        }
        else{
            CoordFormat.setDarkMode(activity, true);
            refreshList();
        }
    }

    /**
     * The type of value depends on the row: a Boolean holding the old checked state for toggles,
     * an Integer id for dark mode, an Integer percentage for volume, and the tapped View for
     * menus. Negative positions are ignored, and every row with a type other than NONE logs an
     * event first.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter holder, final int position, Object value) {
        if(position<0)return;
        final ChoiceItem item=items.get(position);
        CardType2 cardType = CardType2.fromOrdinal (item.getLevel()) ;
        Context ctx = getActivity();
        if(cardType!=CardType2.NONE)
            ErrorReporter.logEvent(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""), cardType.name(), null);
        boolean nt;
        int titleResId;
        switch (cardType){
        case PROMPT:
            // value is the state before the tap, so the negation is both stored and shown.
            nt=(Boolean) value;
            CoordFormat.listPrompt(ctx, !nt);
            item.setChecked(!(Boolean) value);
            ErrorReporter.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), nt? StringDecoder.decode("", ""): StringDecoder.decode("", ""), null);
            adapter.notifyItemChanged(position);
            break;
        case DARK_MODE:
            // The setting is written only when the chosen mode differs from the stored one, while
            // the row is always updated.
            final boolean darkTheme= (Integer)value ==R.id.settings_dark_white_24;
            titleResId=darkTheme?R.string.str_dark_mode_on:R.string.str_dark_mode_off;
            item.setCheckedId((Integer)value);
            item.setSummary(ctx.getString(titleResId));
            if(darkTheme!=CoordFormat.isDarkMode(ctx)){
                CoordFormat.setDarkMode(ctx, darkTheme);
            }

            ErrorReporter.logEvent(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", "")+(darkTheme? StringDecoder.decode("",""): StringDecoder.decode("","")), "", null);
            adapter.notifyItemChanged (position) ;
            break;
        case LIMIT:
            // The popup is anchored on the tapped view; its listener keeps item and position and
            // saves only a changed choice.
            DialogUtils.showListMenu(ctx, (View) value, item.getOptions(), item.getSelectedIndex(), new DialogUtils.SelectionListener() {
                @Override
                public void onSelected(int selection) {

                    final int limit =selection;
                    if(limit!=item.getSelectedIndex()) {
                        CoordFormat.setLimit(ctx, (int) limit, darkMode);
                        ErrorReporter.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), String.valueOf(limit), null);
                        item.setSelectedIndex(limit);
                        adapter.notifyItemChanged(position);
                    }
                }
            });
            break;
        case SELECTION:
            DialogUtils.showListMenu(ctx, (View) value, item.getOptions(), item.getSelectedIndex(), new DialogUtils.SelectionListener() {
                @Override
                public void onSelected(int selection) {

                    final int select =selection;
                    if(select!=item.getSelectedIndex()) {
                        CoordFormat.setSelection(ctx, (int) select, darkMode);
                        ErrorReporter.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), String.valueOf(select), null);
                        item.setSelectedIndex(select);
                        adapter.notifyItemChanged(position);
                    }
                }
            });
            break;
        case VOLUME:
            // Percent is scaled back to a stream index; 50 percent of max 15 gives 750 / 100 = 7.
            final int volume=(Integer) value;
            if(volume!=item.getIntValue()){
                item.setIntValue(volume);

                AudioManager am= audioManager;
                if (am != null) {
                    final int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    final int v = max * volume / 100;
                    // A failure to set the stream volume is logged and not rethrown, so the stored
                    // percentage below is still saved.
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
                    } catch (Exception e) { ErrorReporter.logException(ctx, StringDecoder.decode("", ""), e, false);
                    }
                }

                CoordFormat.setVolume(ctx, volume);
            }
                break;
        case ICON:
            // Opens the icon settings; this row is not changed here.
            CoordFormat.openIconSettings(ctx);break;

        case TYPE_ZERO:
            nt=(Boolean) value;
            CoordFormat.setTypeShown(ctx, 0, !nt);
            item.setChecked(!nt);
            ErrorReporter.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), nt? StringDecoder.decode("", ""): StringDecoder.decode("", ""),null);
            adapter.notifyItemChanged(position);
            break;
        case TYPE_ONE:
            nt=(Boolean) value;
            CoordFormat.setTypeShown(ctx, 1, !nt);
            item.setChecked(!nt);
            ErrorReporter.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), nt? StringDecoder.decode("", ""): StringDecoder.decode("", ""),null);
            adapter.notifyItemChanged(position);
            break;
        case TYPE_TWO:
            nt=(Boolean) value;
            CoordFormat.setTypeShown(ctx, 2, !nt);
            item.setChecked(!nt);
            ErrorReporter.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), nt? StringDecoder.decode("", ""): StringDecoder.decode("", ""), null);
            adapter.notifyItemChanged(position);
            break;
        case TYPE_TWO_ENTRY:
            nt=(Boolean) value;
            // Reads the whole flags array, flips only element 2 and writes it back, so the other
            // elements keep their values.
            boolean[]b=CoordFormat.getTypeFlags(ctx, 2);
            b[2] =!nt;
            CoordFormat.setTypeFlags(ctx, b, 2);
            item.setChecked(!nt);
            ErrorReporter.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), nt? StringDecoder.decode("", ""): StringDecoder.decode("", ""), null);
            adapter.notifyItemChanged(position);
            break;
        case TYPE_THREE:
            nt=(Boolean) value;
            CoordFormat.setTypeShown(ctx, 3, !nt);
            item.setChecked(!nt);
            ErrorReporter.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), nt? StringDecoder.decode("", ""): StringDecoder.decode("", ""), null);
            adapter.notifyItemChanged(position);
            break;
        case UNIT:
            DialogUtils.showListMenu(ctx, (View) value, item.getOptions(), item.getSelectedIndex(), new DialogUtils.SelectionListener() {
                @Override
                public void onSelected(int selection) {

                    final int units=selection;
                    if(units!=item.getSelectedIndex()) {
                        // After saving, the rows are rebuilt, so the new unit shows up in the
                        // volume labels, and the whole list is redrawn.
                        AppSettings.setUnitIndex(ctx, (int) units, true);
                        ErrorReporter.logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""), (units == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", "")), null);
                        refreshItems(SettingsFragment4.this, items);
                        item.setSelectedIndex(units);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            break;
        default:break;
        }
    }

    /**
     * Static accessor for the darkMode field.
     */
    static boolean getDarkMode (SettingsFragment4 f) {
        return f.darkMode;
    }

    /**
     * Static wrapper around buildItems, called from the unit menu listener.
     */
    static void refreshItems (SettingsFragment4 f, List<ChoiceItem> items) {
        f.buildItems (items) ;
    }

    /**
     * Only the one registered action rebuilds the list; any other action is ignored.
     */
    @Override
    public void onAction(Context context, String action, Intent intent) {
        if(StringDecoder.decode("", "").equals(action)) {
            refreshList();
        }
    }

};
