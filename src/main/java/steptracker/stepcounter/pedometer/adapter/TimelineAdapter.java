/*
 * Binds a list of week sections into sticky-header rows. Each section is a map whose "title" is a
 * String and whose "list" is an ArrayList of DailyUsage. Headers show the title, and items show a
 * day's date, steps, calories and active time through DailySummary. The picked list keeps day keys
 * across rebinds, so check boxes hold their state when rows are recycled. setEditMode shows or
 * hides the boxes and, when edit mode is left without cancelling, hands the picked keys back
 * before clearing them.
 */
package steptracker.stepcounter.pedometer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import app.config2.DateUtil;
import app.timeline2.DailyUsage;
import app.util.LocaleUtils;
import bj.ActivityLauncher;
import model.DailySummary;
import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.view.stickyheaders.SectionedAdapter;

/**
 * The history timeline: one section a week (its "title" and its "list" of days), one row a day
 * with its steps, calories and active time. In edit mode each row has a box that picks the day
 * for deletion.
 */
public class TimelineAdapter extends SectionedAdapter {
    private final Context context;
    private ArrayList<LinkedHashMap<String, Object>> sections;
    private boolean editMode;
    /**
     * Day keys of the checked rows, in the order they were checked, with no duplicates because the
     * listener checks before adding.
     */
    private final ArrayList<Long> picked = new ArrayList<>();

    public TimelineAdapter(Context context, ArrayList<LinkedHashMap<String, Object>> sections) {
        this.context = context;
        this.sections = sections;
    }

    /**
     * The picked keys survive a replacement of the sections; only setEditMode clears them.
     */
    public void setSections(ArrayList<LinkedHashMap<String, Object>> sections) {
        this.sections = sections;
        notifySectionsChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Enters or leaves edit mode. Leaving returns the picked day keys in ascending order, or none
     * when the edit is cancelled.
     */
    public ArrayList<Long> setEditMode(boolean editMode, boolean cancel) {
        // Entering edit mode and cancelling both return an empty list, and every call clears the
        // picks, so each edit starts with none. Picks 20, 5 and 12 come back as 5, 12, 20.
        ArrayList<Long> result = new ArrayList<>();
        if (!editMode && !cancel) {
            result.addAll(picked);
            Collections.sort(result);
        }
        picked.clear();
        this.editMode = editMode;
        notifySectionsChanged();
        return result;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<DailyUsage> days(int sectionIndex) {
        // Every section map must hold an ArrayList of DailyUsage under "list"; a missing key gives
        // null, and the callers' size() or get() then throws a NullPointerException.
        return (ArrayList<DailyUsage>) sections.get(sectionIndex).get("list");
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getItemCountInSection(int sectionIndex) {
        return days(sectionIndex).size();
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_timeline_header, parent, false));
    }

    @Override
    public ItemHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_timeline_record, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int sectionIndex, int headerType) {
        TextView title = holder.itemView.findViewById(R.id.tv_title);
        // The "title" value must be a String, or this cast throws a ClassCastException.
        title.setText((String) sections.get(sectionIndex).get("title"));
    }

    @Override
    public void onBindItemViewHolder(ItemHolder holder, int sectionIndex, int itemOffset, int adjacentOffset) {
        final DailyUsage day = days(sectionIndex).get(itemOffset);
        DailySummary summary = DailySummary.of(day);
        // Active time reaches formatDuration in minutes as a float, so 90 seconds become 1.5.
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tv_date)).setText(DateUtil.getDateFormat(context).format(summary.time));
        ((TextView) row.findViewById(R.id.tv_steps)).setText(ActivityLauncher.formatSteps(context, summary.getSteps())
                + " " + LocaleUtils.getStepUnit(context, summary.getSteps()));
        ((TextView) row.findViewById(R.id.tv_detail)).setText(ActivityLauncher.formatNumber(context, summary.getCalories())
                + " " + context.getString(R.string.kcal) + "  " + DateUtil.formatDuration(context, summary.getSeconds() / 60f));
        final CheckBox box = row.findViewById(R.id.cb_select);
        // A recycled holder still carries the listener bound for an earlier day; without clearing
        // it, the setChecked below would pick or unpick that other day.
        box.setOnCheckedChangeListener(null);
        box.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The box's state comes from picked, never from the recycled view.
        box.setChecked(picked.contains(day.day));
        box.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                // Checking an already picked day adds nothing, so each key appears once.
                if (!picked.contains(day.day)) {
                    picked.add(day.day);
                }
            } else {
                picked.remove(day.day);
            }
        });
    }
}
