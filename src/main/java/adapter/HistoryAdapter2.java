/*
 * Shows daily step records grouped into titled sections, each with a header summing its steps and
 * one row per day. The constructor reads the goal, unit system, record day, date format and
 * weekday names once, and every bind uses those cached values. Rows show a day label, steps, a
 * trophy, duration, distance and energy. In selection mode, rows also show a checkbox that tapping
 * toggles through DailyUsage.dirty. setSelectionMode switches the mode and, on leaving it,
 * collects and clears those dirty flags.
 */
package adapter;

import app.util.StepUtils;
import app.util.TextAutoSize;
import app.util.StepHelper;
import app.util.LocaleUtils;
import app.util.StepMetrics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.timeline2.Section;
import app.timeline2.DailyUsage;

import app.config2.DateUtil;
import app.config.DensityUtils;
import app.font.FontManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.view.stickyheaders.SectionedAdapter;

public class HistoryAdapter2 extends SectionedAdapter {
    /**
     * Result codes of computeTextFit; bindHeader uses them to pick font sizes and to decide
     * whether the unit word moves to its own line.
     */
    private final int fitTwoLines = 1;
    private final int fitOneLine = 0;
    private final int fitTooLong = -1;
    private Context context;
    private int goalSteps;
    /**
     * The list passed to the constructor itself; setSections clears and refills it in place, so
     * the caller's list changes too.
     */
    private ArrayList<Section<DailyUsage>> groups;
    /**
     * Width budget for header text, computed on first use and kept for the adapter's lifetime.
     */
    private float availableWidth;
    /**
     * Off-screen TextView created on first use and reused to measure summary text at 13sp in the
     * app typeface.
     */
    private TextView measureView;
    private SimpleDateFormat dateFormat;
    private String[] weekdayNames;
    private int unitSystem;
    /**
     * Day key from StepUtils.getMaxRecordDate, compared with DailyUsage.day to award the gold
     * trophy.
     */
    private long startMillis;
    /**
     * While true, rows show checkboxes and row taps toggle DailyUsage.dirty.
     */
    private boolean selectionMode;

    /**
     * Row holder for one day; the whole row is the click target, and clicks only act while the
     * adapter is in selection mode.
     */
    public class ChildHolder extends SectionedAdapter.ItemViewHolder implements View.OnClickListener {
        TextView caloriesView;
        TextView dateView;
        TextView dayLabel;
        TextView detailView;
        TextView distanceView;
        View dividerView;
        TextView durationView;
        TextView energyView;
        TextView energyUnitView;
        ImageView trophyIcon;
        TextView stepsView;
        ImageView checkIcon;
        TextView distanceUnitView;

        public ChildHolder(View view) {
            super(view);
            dayLabel = (TextView) view.findViewById(R.id.txt_date);
            stepsView = (TextView) view.findViewById(R.id.txt_steps);
            trophyIcon = (ImageView) view.findViewById(R.id.trophy_check);
            caloriesView = (TextView) view.findViewById(R.id.txt_calories);
            distanceView = (TextView) view.findViewById(R.id.txt_distance);
            distanceUnitView = (TextView) view.findViewById(R.id.txt_distance_unit);
            durationView = (TextView) view.findViewById(R.id.txt_time);
            energyView = (TextView) view.findViewById(R.id.txt_calories_burn);
            energyUnitView = (TextView) view.findViewById(R.id.txt_calories_unit);
            dividerView = view.findViewById(R.id.item_line);
            checkIcon = (ImageView) view.findViewById(R.id.item_checkbox);
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (HistoryAdapter2.this.isSelectionMode()) {
                int sectionId = getSection();
                int childId = getPositionInSection();
                // Section and in-section indexes are bounds-checked, and a tap that resolves
                // outside the current lists is ignored.
                if (sectionId >= 0 && sectionId < groups.size()) {
                    ArrayList<DailyUsage> items = groups.get(sectionId).getItems();
                    if (childId >= 0 && childId < items.size()) {
                        DailyUsage usage = items.get(childId);
                        // Flipping dirty toggles the day's checked state; notifySectionsChanged
                        // rebinds so bindItem redraws the checkbox.
                        usage.dirty = !usage.dirty;
                        HistoryAdapter2.this.notifySectionsChanged();
                    }
                }
            }
        }
    }

    public static class HeaderHolder extends SectionedAdapter.HeaderViewHolder {
        TextView detailView;
        TextView stepsView;
        TextView titleView;

        public HeaderHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txt_date);
            stepsView = (TextView) view.findViewById(R.id.txt_summary_steps);
            detailView = (TextView) view.findViewById(R.id.txt_summary_text);
        }
    }

    public HistoryAdapter2(Context ctx, ArrayList<Section<DailyUsage>> sectionList) {
        context = ctx;
        groups = sectionList;
        // Settings are read once here, so a changed goal or unit is only picked up by a new
        // adapter.
        weekdayNames = ctx.getResources().getStringArray(R.array.week_full_name_array);
        dateFormat = DateUtil.dateFormat(ctx);
        startMillis = StepUtils.getMaxRecordDate(context);
        goalSteps = StepUtils.getGoalSteps(context);
        unitSystem = StepUtils.getUnitType2(context);
    }

    // Returns 0 if the text fits beside the title, 1 if it needs a second line, -1 if it is too long even then.
    private int computeTextFit(Context context, TextView view, String text) {
        int fit = 0;
        // Without a context nothing is measured, and the text is treated as fitting on one line.
        if (context == null) {
            return 0;
        }
        float titleWidth = TextAutoSize.getTextWidth(view);
        // Screen width minus 50dp is computed once. Example: a 1080 px screen at density 3 gives
        // 1080 - 150 = 930 px. With a 400 px title, 530 px remain, so 600 px of text returns 1,
        // and 1200 px, above 530 * 2 + 10 = 1070, returns -1.
        if (this.availableWidth <= 0.0f) {
            this.availableWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 50.0f);
        }
        float remaining = this.availableWidth - titleWidth;
        if (measureView == null) {
            (measureView = new TextView(context)).setTypeface(FontManager.getInstance().getTypeface(context));
            measureView.setTextSize(2, 13.0f);
        }
        measureView.setText(text);
        float textWidth = TextAutoSize.getTextWidth(measureView);
        if (remaining < textWidth) {
            fit = 1;
        }
        // The too-long check runs after the two-line check and overrides it.
        if (textWidth > remaining * 2.0f + 10.0f) {
            return -1;
        }
        return fit;
    }

    @Override
    public int getItemCountInSection(int section) {
        return this.groups.get(section).getItems().size();
    }

    @Override
    public int getSectionCount() {
        return this.groups.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bindHeader(SectionedAdapter.HeaderViewHolder viewHolder, int groupPosition, int headerType) {
        // The cast relies on createHeaderViewHolder having built a HeaderHolder.
        HeaderHolder holder = (HeaderHolder) viewHolder;
        ArrayList<DailyUsage> items = groups.get(groupPosition).getItems();
        holder.titleView.setText(groups.get(groupPosition).getTitle());
        int summarySteps = 0;
        // The header total is re-summed from the section's items on every bind.
        for (int i = 0; i < items.size(); i++) {
            summarySteps += items.get(i).getTotalCount();
        }
        String strSummarySteps = StepUtils.formatNumber(context, summarySteps);
        String strSummaryStepsUnit = LocaleUtils.getCountLabel(context, summarySteps);
        // Measures the number and unit word joined by a space against the width left beside the
        // title.
        int textFit = computeTextFit(holder.itemView.getContext(), holder.titleView, strSummarySteps + " " + strSummaryStepsUnit);
        // One line uses 14sp title and 13sp numbers, with the unit joined to the number and the
        // detail view gone. Two lines use 13sp and 12sp and move the unit into detailView. Too
        // long shrinks everything to 12sp with the same split.
        if (textFit == fitOneLine) {
            holder.titleView.setTextSize(2, 14.0f);
            holder.stepsView.setTextSize(2, 13.0f);
            holder.detailView.setTextSize(2, 13.0f);
            holder.detailView.setVisibility(8);
            holder.stepsView.setText(strSummarySteps + " " + strSummaryStepsUnit);
        } else if (fitTwoLines == textFit) {
            holder.titleView.setTextSize(2, 13.0f);
            holder.stepsView.setTextSize(2, 12.0f);
            holder.detailView.setTextSize(2, 12.0f);
            holder.detailView.setVisibility(0);
            holder.stepsView.setText(strSummarySteps);
            holder.detailView.setText(strSummaryStepsUnit);
        } else {
            holder.titleView.setTextSize(2, 12.0f);
            holder.stepsView.setTextSize(2, 12.0f);
            holder.detailView.setTextSize(2, 12.0f);
            holder.detailView.setVisibility(0);
            holder.stepsView.setText(strSummarySteps);
            holder.detailView.setText(strSummaryStepsUnit);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void bindItem(SectionedAdapter.ItemViewHolder holder, int groupPosition, int itemPosition, int pos) {
        ChildHolder viewHolder = (ChildHolder) holder;
        ArrayList<DailyUsage> list = groups.get(groupPosition).getItems();
        DailyUsage stateInfo = list.get(itemPosition);
        // The day key becomes a calendar normalized to midnight before its weekday is read;
        // DAY_OF_WEEK runs from 1 for Sunday to 7, hence day - 1 when indexing weekdayNames.
        long timeInMillis = DateUtil.calendarFromKey(stateInfo.day).getTimeInMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Shifts the date by DateUtil.weekStartOffset; today gets the same treatment below, and
        // equal shifted values select the weekday-name label.
        calendar.add(Calendar.DAY_OF_YEAR, DateUtil.weekStartOffset(context, calendar.getTimeInMillis()));
        long timeInMillis2 = calendar.getTimeInMillis();
        long currentDay = DateUtil.todayKey();
        // The same calendar is reused for today, normalized to midnight and shifted the same way,
        // so the comparison below reads today's shifted value.
        calendar.setTimeInMillis(DateUtil.calendarFromKey(currentDay).getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, DateUtil.weekStartOffset(context, calendar.getTimeInMillis()));
        // Label priority: the today string for today's key, then the weekday name when the shifted
        // dates match, otherwise the date formatted with dateFormat.
        if (stateInfo.day == currentDay) {
            viewHolder.dayLabel.setText(context.getString(R.string.folder_name_today));
        } else if (timeInMillis2 == calendar.getTimeInMillis()) {
            viewHolder.dayLabel.setText(weekdayNames[day - 1]);
        } else {
            viewHolder.dayLabel.setText(dateFormat.format(timeInMillis));
        }
        viewHolder.stepsView.setText(StepUtils.formatNumber(context, stateInfo.getTotalCount()));
        int i = goalSteps;
        // Gold requires the record day and at least 6000 steps; otherwise reaching the goal earns
        // silver. With a 5000 goal, a 5200-step record day gets silver. Below both thresholds the
        // icon is set INVISIBLE (4), so it keeps its space.
        if (startMillis == stateInfo.day && stateInfo.getTotalCount() >= 6000) {
            viewHolder.trophyIcon.setImageResource(R.drawable.trophy_gold_no_oval);
            viewHolder.trophyIcon.setVisibility(View.VISIBLE);
        } else if (stateInfo.getTotalCount() >= i) {
            viewHolder.trophyIcon.setImageResource(R.drawable.trophy_silver_no_oval);
            viewHolder.trophyIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.trophyIcon.setVisibility(4);
        }
        viewHolder.caloriesView.setText(StepHelper.formatDecimal1(context, stateInfo.getRoundedAverageRate()));
        // Total seconds are integer-divided into minutes, so 119 seconds is passed on as 1.
        viewHolder.durationView.setText(DateUtil.formatMinutesSeconds(context, stateInfo.getTotalSeconds() / 60, true));
        // unitSystem 0 shows kilometres with the calories label; any other value converts through
        // StepMetrics.kilometersToMiles.
        if (unitSystem == 0) {
            viewHolder.distanceView.setText(StepHelper.formatDecimal2(context, (float) stateInfo.getTotalScoreB()));
            viewHolder.distanceUnitView.setText(context.getString(R.string.label_km));
            viewHolder.energyView.setText(StepHelper.formatDecimal2(context, (float) stateInfo.getAverageRate()));
            viewHolder.energyUnitView.setText(context.getString(R.string.label_calories));
        } else {
            // Rounds the converted distance to two decimals with rounding mode 4 (half up), e.g.
            // 2.147 becomes 2.15; this rounded value is also what picks the unit label.
            float miles = new BigDecimal(StepMetrics.kilometersToMiles((float) stateInfo.getTotalScoreB())).setScale(2, 4).floatValue();
            viewHolder.distanceView.setText(StepHelper.formatDecimal2(context, miles));
            viewHolder.distanceUnitView.setText(LocaleUtils.getUnitLabel(context, miles));
            viewHolder.energyView.setText(StepHelper.formatDecimal2(context, StepMetrics.kilometersToMiles((float) stateInfo.getAverageRate())));
            viewHolder.energyUnitView.setText(context.getString(R.string.label_calories_char));
        }
        // The divider is reset to GONE on each bind, then shown for every row except the section's
        // last.
        viewHolder.dividerView.setVisibility(View.GONE);
        if (itemPosition != list.size() - 1) {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        // Outside selection mode the checkbox is removed from layout; inside it, the icon reflects
        // the dirty flag.
        if (isSelectionMode()) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            if (stateInfo.dirty) {
                viewHolder.checkIcon.setImageResource(R.drawable.check_icon);
            } else {
                viewHolder.checkIcon.setImageResource(R.drawable.uncheck_icon);
            }
        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);
        }
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    @Override
    public HeaderHolder createHeaderViewHolder(ViewGroup parent, int headerType) {
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_header, parent, false));
    }

    @Override
    public ChildHolder createItemViewHolder(ViewGroup parent, int childType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Displays at most 480 px wide get the compact row layout; the width comes from the
        // adapter's context, not the parent's.
        if (context.getResources().getDisplayMetrics().widthPixels <= 480) {
            view = inflater.inflate(R.layout.item_history_child_small, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_history_child, parent, false);
        }
        return new ChildHolder(view);
    }

    /**
     * Empties and refills the shared groups list, then rebinds every section.
     */
    public void setSections(ArrayList<Section<DailyUsage>> newGroups) {
        groups.clear();
        groups.addAll(newGroups);
        notifySectionsChanged();
    }

    /**
     * Entering the mode returns null and keeps existing dirty flags. Leaving collects the day key
     * of each dirty item, clears that flag, sorts the keys ascending and returns them. Asking for
     * the current mode changes nothing and returns null.
     */
    public ArrayList<Long> setSelectionMode(boolean isSelectionMode, boolean refreshUI) {
        if (isSelectionMode && !selectionMode) {
            selectionMode = true;
            notifySectionsChanged();
        } else if (!isSelectionMode && selectionMode) {
            selectionMode = false;
            ArrayList<Long> checkedList = new ArrayList<>();
            int sectionCount = groups.size();
            for (int i = 0; i < sectionCount; i++) {
                ArrayList<DailyUsage> items = groups.get(i).getItems();
                // A section whose item list is null is skipped.
                if (items != null) {
                    int startIndex = items.size();
                    for (int i2 = 0; i2 < startIndex; i2++) {
                        DailyUsage state = items.get(i2);
                        if (state.dirty) {
                            state.dirty = false;
                            checkedList.add(state.day);
                        }
                    }
                }
            }
            Collections.sort(checkedList);
            // With refreshUI false the flags are already cleared, but the rows keep showing
            // checkboxes until the caller triggers a rebind.
            if (refreshUI) {
                notifySectionsChanged();
            }
            return checkedList;
        }
        return null;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        // No section has a footer, while hasHeader below gives every section a header.
        return false;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }
}
