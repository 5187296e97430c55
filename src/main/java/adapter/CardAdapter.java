/*
 * Turns a mutable list of integer type codes into a vertical list of report cards: an optional
 * achievement header, three bar-chart cards, a permission card and a feedback footer. The type
 * list is both the adapter's data and its row order; setAchievementHeader and updateToggleType
 * edit it in place before any bind. onCreateViewHolder picks a layout per type, and
 * onBindViewHolder either fills the header views or rebuilds a chart card inside the holder's
 * container. Each chart card builds its own ChartData from the shared reports list and opens
 * ReportDetailActivity when tapped, and updateData swaps in new reports and picks the refresh
 * call.
 */
package adapter;

import app.util.AnalyticsReporter;
import app.util.NumberFormatter;
import app.util.LogUtils;
import app.util.TextAutoSize;

import app.base.StringDecoder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.timeline2.DailyUsage;
import app.signal.LevelIconSet;
import app.chart.ChartData;
import app.chart.BarChartView;
import app.chart.ChartFormatter;
import app.chart.ChartLabelView;
import app.config2.DateUtil;
import app.config2.StepHistoryManager;
import app.countdown.SafeClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.ReportDetailActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementListActivity;
import steptracker.stepcounter.pedometer.external.achievement.view.ProgressWithDividerView;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;

public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes double as the entries of viewTypes, so a row's position in that list is its
     * position on screen; ENABLED and DISABLED both render the same permission card, which looks
     * at trackingEnabled rather than at the code.
     */
    private static final int CARD_TYPE_STEPS_PAST_WEEK = 0;
    private static final int CARD_TYPE_INTENSITY = 1;
    private static final int CARD_TYPE_ACTIVITY_TIME = 2;
    private static final int CARD_TYPE_DISABLED = 3;
    private static final int CARD_TYPE_ENABLED = 4;
    private static final int CARD_TYPE_HEADER_ACHIEVEMENT = 5;
    private static final int CARD_TYPE_FOOTER_FEEDBACK = 6;

    /**
     * The constructor replaces this with the caller's list itself, so the header and
     * permission-type edits below change the caller's list too, and every entry must be one of the
     * codes above.
     */
    private ArrayList<Integer> viewTypes = new ArrayList<>();
    /**
     * Shared by every chart card; each card builds a fresh ChartData from it on every bind, so
     * replacing it in updateData only shows after a rebind.
     */
    private ArrayList<DailyUsage> reports;
    private Context context;
    /**
     * Set only in updateToggleType; createPermissionCard reads it to choose between the hint and
     * the chart, and updateData reads it to choose the refresh call.
     */
    private boolean trackingEnabled;
    /**
     * Non-null exactly when the header row is in viewTypes; both the header bind and the header
     * click check it before use.
     */
    LevelIconSet achievementInfo = null;

    /**
     * The header must be settled before updateToggleType runs, since that method finds its insert
     * point by searching the same list.
     */
    public CardAdapter(Context context, ArrayList<Integer> viewTypes, ArrayList<DailyUsage> reports,
                       LevelIconSet headerInfo) {
        this.context = context;
        this.viewTypes = viewTypes;
        this.reports = reports;
        setAchievementHeader(headerInfo);
        updateToggleType();
    }

    /**
     * Shared by every header holder; a tap with header data starts the achievement list and then
     * the container screen for the current level, then logs an event. A tap with no header data
     * does nothing.
     */
    View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (achievementInfo != null) {
                AchievementListActivity.start(
                        v.getContext(),
                        13,
                        false
                );
                AchievementContainerActivity.start(
                        v.getContext(),
                        achievementInfo.getLevel()
                );
                AnalyticsReporter.instance.logEvent(v.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }
    };

    /**
     * Keeps viewTypes and achievementInfo in step: null info drops a leading header code, non-null
     * info inserts one at position 0 if absent. viewTypes must be non-empty, since get(0) is read
     * without a check; calling twice with the same argument leaves the list unchanged.
     */
    private void setAchievementHeader(LevelIconSet info) {
        if (info == null) {
            achievementInfo = null;
            if (viewTypes.get(0) == CARD_TYPE_HEADER_ACHIEVEMENT) {
                viewTypes.remove(0);
            }
        } else {
            achievementInfo = info;
            if (viewTypes.get(0) != CARD_TYPE_HEADER_ACHIEVEMENT) {
                viewTypes.add(0, CARD_TYPE_HEADER_ACHIEVEMENT);
            }
        }
    }

    // Swaps the permission card type in front of the feedback footer; returns the insert index or -1
    private int updateToggleType() {
        // Tracking counts as enabled unless history data is not ready and a load is still pending;
        // for example, not ready with nothing pending still gives enabled.
        boolean enabled = true;
        if (!StepHistoryManager.isDataReady() && StepHistoryManager.isPendingLoad()) {
            enabled = false;
        }
        trackingEnabled = enabled;
        if (trackingEnabled) {
            // With tracking enabled, the DISABLED code is the one kept: any ENABLED code is
            // dropped and DISABLED goes just before the footer. If DISABLED is already present
            // nothing moves and -1 is returned, so repeated calls are no-ops.
            if (viewTypes.indexOf(CARD_TYPE_DISABLED) == -1) {
                viewTypes.remove((Integer)CARD_TYPE_ENABLED);
                // The footer code must be present here; its index is read after the removal, so
                // the new code lands directly in front of it.
                int index = viewTypes.indexOf(CARD_TYPE_FOOTER_FEEDBACK);
                viewTypes.add(index, CARD_TYPE_DISABLED);
                return index;
            }
        } else {
            // Mirror of the branch above: with tracking not enabled, the ENABLED code replaces
            // DISABLED ahead of the footer, and an existing ENABLED code leaves the list as is.
            if (viewTypes.indexOf(CARD_TYPE_ENABLED) == -1) {
                viewTypes.remove((Integer)CARD_TYPE_DISABLED);
                int index = viewTypes.indexOf(CARD_TYPE_FOOTER_FEEDBACK);
                viewTypes.add(index, CARD_TYPE_ENABLED);
                return index;
            }
        }
        return -1;
    }


    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored code itself, so the codes in viewTypes are the view types
        // RecyclerView recycles by.
        return viewTypes.get(position);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so the cast always holds.
        CardViewHolder h = (CardViewHolder) holder;
        ViewGroup container = h.getContainer();

        int itemType = getItemViewType(position);
        switch (itemType) {
            case CARD_TYPE_STEPS_PAST_WEEK:{
                // Chart cards are rebuilt on each bind; clearing the container first stops a
                // recycled holder from stacking the old card under the new one.
                container.removeAllViews();
                View cardView = createStepsCard();
                container.addView(cardView);
                break;
            }
            case CARD_TYPE_INTENSITY:{
                container.removeAllViews();
                View cardView = createPeriodCard();
                container.addView(cardView);
                break;
            }
            case CARD_TYPE_ACTIVITY_TIME:{
                container.removeAllViews();
                View cardView = createDateCard();
                container.addView(cardView);
                break;
            }
            // Both codes share one card; whether it shows the chart or the disabled hint comes
            // from trackingEnabled at build time.
            case CARD_TYPE_ENABLED:
            case CARD_TYPE_DISABLED:{
                container.removeAllViews();
                View cardView = createPermissionCard();
                container.addView(cardView);
                break;
            }
            case CARD_TYPE_HEADER_ACHIEVEMENT:{
                // updateViews fills the icons and texts and returns a progress value; a negative
                // result means there is no progress to show.
                if (achievementInfo != null) {
                    float progress = achievementInfo.updateViews(h.iconLeft, h.iconRight,
                            h.titleView, h.valueView, h.subValueView);
                    // A non-negative progress shows the bar and the value text and hides the sub
                    // value; otherwise the sub value takes their place and the bar is hidden but
                    // keeps its space.
                    if (progress >= 0) {
                        h.progressView.setVisibility(View.VISIBLE);
                        h.valueView.setVisibility(View.VISIBLE);
                        h.subValueView.setVisibility(View.INVISIBLE);
                        h.progressView.setProgress(1, progress);
                    } else {
                        h.progressView.setVisibility(View.INVISIBLE);
                        h.valueView.setVisibility(View.INVISIBLE);
                        h.subValueView.setVisibility(View.VISIBLE);
                    }
                    final float TEXT_SIZE_MAIN = 16;
                    final float TEXT_SIZE_SUB = 12;
                    h.titleView.setTextSize(TEXT_SIZE_MAIN);
                    h.valueView.setTextSize(TEXT_SIZE_SUB);

                    // Measures the header at full screen width and unbounded height so the title
                    // and value widths can be read during bind, before any layout pass.
                    int screenWidth = h.cardLayout.getResources().getDisplayMetrics().widthPixels;
                    h.cardLayout.measure(
                            View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    );
                    int titleWidth = h.titleView.getMeasuredWidth();
                    int valueWidth = h.valueView.getMeasuredWidth();
                    int sumWidth = titleWidth + valueWidth;
                    float ideaTitleWidth = TextAutoSize.measureViewText(h.titleView);
                    float ideaValueWidth = TextAutoSize.measureViewText(h.valueView);
                    // Dividing by 0.9 leaves a 10% margin on the value, matching the 0.9 factor
                    // used when it is shrunk below.
                    ideaValueWidth /= 0.9f;
                    // When either text does not fit, split the measured width by the ideal text widths
                    if (valueWidth < ideaValueWidth || titleWidth < ideaTitleWidth) {
                        // Example: measured widths 100 and 80 give sumWidth 180; ideal widths 150
                        // and 90 (90/0.9 = 100) give w = 250 and ratio 0.6, so the title gets 108
                        // px and the value 72 px.
                        float w = ideaTitleWidth + ideaValueWidth;
                        float titleRatio = ideaTitleWidth / w;

                        ConstraintSet set = new ConstraintSet();
                        set.h(h.cardLayout);
                        int constraintTitle = (int) (sumWidth * titleRatio);
                        int constraintValue = sumWidth - constraintTitle;
                        set.p(R.id.level_header_title_area, constraintTitle);
                        set.p(R.id.level_header_value_area, constraintValue);
                        set.c(h.cardLayout);
                        // Continuing the example, the title text is shrunk to fit 108 px and the
                        // value text to (int)(72 × 0.9) = 64 px.
                        TextAutoSize.shrinkToWidth(h.titleView, constraintTitle);
                        TextAutoSize.shrinkToWidth(h.valueView, (int)(constraintValue * 0.9f));
                    }
                    // Only for locales that use a comma decimal: each text is rewritten in place
                    // when it contains the decoded search text.
                    if (NumberFormatter.usesCommaDecimal(context)) {
                        if (h.valueView.getText().toString().contains(StringDecoder.decode("", ""))){
                            // Copies into a SpannableStringBuilder so any spans already on the
                            // text survive; only the one character at the first match is replaced,
                            // and later matches are left as they are.
                            SpannableStringBuilder builder = new SpannableStringBuilder(h.valueView.getText());
                            builder.replace(h.valueView.getText().toString().indexOf(StringDecoder.decode("", "")),
                                    h.valueView.getText().toString().indexOf(StringDecoder.decode("", ""))+1,
                                    StringDecoder.decode("", ""));
                            h.valueView.setText(builder);
                        }
                        if (h.subValueView.getText().toString().contains(StringDecoder.decode("", ""))){
                            SpannableStringBuilder builder = new SpannableStringBuilder(h.subValueView.getText());
                            builder.replace(h.subValueView.getText().toString().indexOf(StringDecoder.decode("", "")),
                                    h.subValueView.getText().toString().indexOf(StringDecoder.decode("", ""))+1,
                                    StringDecoder.decode("", ""));
                            h.subValueView.setText(builder);
                        }
                    }
                }
                break;
            }
            // Nothing to bind here; the footer's click handler is wired once in CardViewHolder.
            case CARD_TYPE_FOOTER_FEEDBACK:

                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any code not listed below falls back to this record layout.
        int resLayoutID = R.layout.item_steps_record;
        switch (viewType) {
            case CARD_TYPE_STEPS_PAST_WEEK:
            case CARD_TYPE_ENABLED:
            case CARD_TYPE_DISABLED:
            case CARD_TYPE_INTENSITY:
            case CARD_TYPE_ACTIVITY_TIME:
                resLayoutID = R.layout.item_steps_record;
                break;
            case CARD_TYPE_HEADER_ACHIEVEMENT:
                resLayoutID = R.layout.item_level_header;
                break;
            case CARD_TYPE_FOOTER_FEEDBACK:
                resLayoutID = R.layout.item_feedback_footer;
                break;

        }
        // Inflated with the parent but not attached, so RecyclerView can attach it and the
        // parent's layout params apply.
        View v = LayoutInflater.from(context).inflate(resLayoutID, parent, false);
        return new CardViewHolder(v, viewType, cardClickListener);
    }

    /**
     * The header edit runs before updateToggleType, since both change viewTypes and the second
     * looks up the footer's index.
     */
    public void updateData(ArrayList<DailyUsage> reports, LevelIconSet headerInfo) {
        this.reports = reports;
        setAchievementHeader(headerInfo);
        int index = updateToggleType();
        // A full refresh when a permission code was swapped in, or whenever tracking is enabled;
        // otherwise every row is rebound through a range change over the whole list.
        if (index != -1 || trackingEnabled) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(0, getItemCount());
        }
    }


    /**
     * Builds the permission card; its ChartData is built even when tracking is off, because the
     * click handler still needs it.
     */
    private View createPermissionCard() {
        // Inflated with no parent, so no layout params come from a parent; the next lines set them
        // to full screen width and wrapped height.
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_layout, null);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        View root = view.findViewById(R.id.card_root);
        TextView title = view.findViewById(R.id.chart_title);
        title.setText(context.getString(R.string.permission));
        final View b = view.findViewById(R.id.permission_fix_badge);

        // The badge follows a stored flag; tapping the card clears the flag so the badge stays
        // hidden on later binds.
        if (ChartFormatter.shouldShowBadge(context)) {
            b.setVisibility(View.VISIBLE);
        } else {
            b.setVisibility(View.GONE);
        }

        // This card passes 3 as the fifth ChartData argument; the steps, intensity and
        // activity-time cards pass 0, 1 and 2.
        final ChartData c = new ChartData(context, reports, false, System.currentTimeMillis(), 3, 0);
        root.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The badge is hidden and the flag cleared before the detail screen opens, so
                // returning to the list shows no badge.
                b.setVisibility(View.GONE);
                ChartFormatter.setShowBadge(context, false);

                ReportDetailActivity.start(context, c, 0, false);

                AnalyticsReporter.instance.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        });

        View disabledHintView = view.findViewById(R.id.chart_perm_disabled);
        LinearLayout dateLabelRow = (LinearLayout) view.findViewById(R.id.simple_date);
        LinearLayout graph = (LinearLayout) view.findViewById(R.id.chart_canvas_bottom);

        // With tracking off, only the hint is shown and the method returns before any chart views
        // are built.
        if (!trackingEnabled) {
            disabledHintView.setVisibility(View.VISIBLE);
            dateLabelRow.setVisibility(View.GONE);
            graph.setVisibility(View.GONE);
            return view;
        }

        disabledHintView.setVisibility(View.GONE);
        dateLabelRow.setVisibility(View.VISIBLE);
        graph.setVisibility(View.VISIBLE);

        dateLabelRow.removeAllViews();
        dateLabelRow.addView(new ChartLabelView(context, c));
        graph.removeAllViews();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH counts from 0, so adding 1 gives the chart a 1-to-12 index: January gives
        // 1, December gives 12.
        int selectedIdx = calendar.get(Calendar.MONTH);
        selectedIdx += 1;

        BarChartView barChart = new BarChartView(context, c, selectedIdx, false, null, null);
        graph.addView(barChart);
        return view;

    }


    /**
     * Builds the activity-time card; unlike the permission card it has no disabled state and
     * always draws its chart.
     */
    private View createDateCard() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_layout, null);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        View root = view.findViewById(R.id.card_root);
        TextView title = view.findViewById(R.id.chart_title);
        LinearLayout dateLabelRow = (LinearLayout) view.findViewById(R.id.simple_date);
        LinearLayout graph = (LinearLayout) view.findViewById(R.id.chart_canvas_bottom);
        final ChartData b = new ChartData(context, reports, false, System.currentTimeMillis(), 2, 0);
        root.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), null);

                ReportDetailActivity.start(context, b, 0, false);

                AnalyticsReporter.instance.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        });
        title.setText(context.getString(R.string.activity_time));

        dateLabelRow.removeAllViews();
        dateLabelRow.addView(new ChartLabelView(context, b));
        graph.removeAllViews();

        // The current day of the month, from 1 to 31, is the index handed to the bar chart.
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(System.currentTimeMillis());
        int dayOfMonth = month.get(Calendar.DAY_OF_MONTH);
        BarChartView barChart = new BarChartView(context, b, dayOfMonth, false, null, null);

        graph.addView(barChart);
        return view;
    }

    /**
     * Builds the past-week steps card; its tap handler logs the event before opening the detail
     * screen.
     */
    private View createStepsCard() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_layout, null);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        View root = view.findViewById(R.id.card_root);
        TextView title = view.findViewById(R.id.chart_title);
        LinearLayout dateLabelCol = (LinearLayout) view.findViewById(R.id.simple_date);
        LinearLayout graph = (LinearLayout) view.findViewById(R.id.chart_canvas_bottom);
        final ChartData b = new ChartData(context, reports, false, System.currentTimeMillis(), 0, 0);
        title.setText(context.getString(R.string.steps_past_week));
        root.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), null);
                AnalyticsReporter.instance.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                ReportDetailActivity.start(context, b, 0, false);
            }
        });

        dateLabelCol.removeAllViews();
        dateLabelCol.addView(new ChartLabelView(context, b));
        graph.removeAllViews();
        // Passes -1 where the other cards pass a day, month or weekday index.
        BarChartView barChart = new BarChartView(context, b, -1, false, null, null);
        graph.addView(barChart);
        return view;
    }


    /**
     * Builds the intensity card: a bar chart plus a horizontal row of option chips, each of which
     * opens the detail screen at its own tab.
     */
    private View createPeriodCard() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_menu_layout, null);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        View root = view.findViewById(R.id.card_root);
        TextView title = view.findViewById(R.id.chart_title);
        LinearLayout timeLabels = (LinearLayout) view.findViewById(R.id.simple_date);
        LinearLayout barChart = (LinearLayout) view.findViewById(R.id.chart_canvas_bottom);
        RecyclerView intensityBar = (RecyclerView) view.findViewById(R.id.time_menu);
        final ChartData c = new ChartData(context, reports, false, System.currentTimeMillis(), 1, 0);
        root.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), null);

                ReportDetailActivity.start(context, c, 0, false);

                AnalyticsReporter.instance.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        });
        title.setText(context.getString(R.string.intensity));

        final ChartData chart = c;

        timeLabels.removeAllViews();

        ChartLabelView daTimer = new ChartLabelView(context, chart);
        timeLabels.addView(daTimer);


        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(System.currentTimeMillis());
        // The chart index is 1 minus the weekday offset returned for the current time, so an
        // offset of 0 gives index 1.
        int selectedIdx = 1 - DateUtil.getDayOfWeekOffset(context, month.getTimeInMillis());

        BarChartView bar = new BarChartView(context, chart,
                selectedIdx, false,
                null, null);

        barChart.addView(bar);

        // Each map holds a label resource and a value from 0 to 3 under two decoded keys;
        // OptionChipAdapter reads both with the same keys, so the keys must match those used
        // there.
        ArrayList<HashMap<String, Integer>> options = new ArrayList<>();
        HashMap<String, Integer> map;
        map = new HashMap<>();
        map.put(StringDecoder.decode("", ""), R.string.phone_hour_total);
        map.put(StringDecoder.decode("", ""), 0);
        options.add(map);

        map = new HashMap<>();
        map.put(StringDecoder.decode("", ""), R.string.low_intensity);
        map.put(StringDecoder.decode("", ""), 1);
        options.add(map);

        map = new HashMap<>();
        map.put(StringDecoder.decode("", ""), R.string.mid_intensity);
        map.put(StringDecoder.decode("", ""), 2);
        options.add(map);

        map = new HashMap<>();
        map.put(StringDecoder.decode("", ""), R.string.walk_hour);
        map.put(StringDecoder.decode("", ""), 3);
        options.add(map);


        // Starts with value 0 selected; a chip tap reports its stored value, not its position, and
        // the switch below acts on that.
        OptionChipAdapter chipAdapter = new OptionChipAdapter(context, options, 0,
                new OptionChipAdapter.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(int optionIndex) {
                        // Each value opens ReportDetailActivity on the same ChartData with the tab
                        // equal to the value; values outside 0 to 3 do nothing.
                        switch (optionIndex) {
                            case 0:
                                LogUtils.logFullAlt(context,
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""), null
                                );
                                ReportDetailActivity.start(context, chart, 0, false);
                                AnalyticsReporter.instance.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                                break;
                            case 1:
                                LogUtils.logFullAlt(context, StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),null);
                                ReportDetailActivity.start(context, chart, 1, false);
                                AnalyticsReporter.instance.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                                break;
                            case 2:

                                LogUtils.logFullAlt(context,
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""), null);
                                ReportDetailActivity.start(context, chart, 2, false);
                                AnalyticsReporter.instance.logEvent(context,StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                                break;
                            case 3:
                                LogUtils.logFullAlt(context,
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""), null);
                                ReportDetailActivity.start(context, chart, 3, false);
                                AnalyticsReporter.instance.logEvent(context,
                                        StringDecoder.decode("", ""),
                                        StringDecoder.decode("", ""));
                                break;
                        }
                    }
                });
        intensityBar.setAdapter(chipAdapter);

        // The chip row scrolls sideways because the layout manager is set to horizontal.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        intensityBar.setLayoutManager(layoutManager);
        return view;
    }


    /**
     * Holds a container for chart cards, plus header views and a feedback view that are looked up
     * only for their own type and stay null otherwise.
     */
    private static class CardViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up for every type; only the chart and permission binds use it.
         */
        private final LinearLayout container;
        ImageView iconLeft = null;
        ImageView iconRight = null;
        TextView titleView = null;
        TextView valueView = null;
        TextView subValueView = null;
        TextView feedbackView = null;
        ProgressWithDividerView progressView = null;
        ConstraintLayout cardLayout = null;

        CardViewHolder(View itemView, int viewType, View.OnClickListener cardClickListener) {
            super(itemView);
            container = itemView.findViewById(R.id.item_inner_container);
            // The header layout's root must be a ConstraintLayout, since the cast is unchecked and
            // the header bind later measures it and applies a ConstraintSet to it.
            if (viewType == CARD_TYPE_HEADER_ACHIEVEMENT) {
                cardLayout = (ConstraintLayout) itemView;
                cardLayout.setOnClickListener(cardClickListener);

                iconLeft = cardLayout.findViewById(R.id.level_header_icon_left);
                iconRight = cardLayout.findViewById(R.id.level_header_icon_right);
                titleView = cardLayout.findViewById(R.id.chart_title);
                valueView = cardLayout.findViewById(R.id.level_header_value);
                progressView = cardLayout.findViewById(R.id.level_header_progress);
                subValueView = cardLayout.findViewById(R.id.level_header_sub_value);
            } else if (viewType == CARD_TYPE_FOOTER_FEEDBACK) {
                // The footer's tap handler is set here once per holder rather than on bind,
                // because the footer carries no per-position data.
                feedbackView = itemView.findViewById(R.id.feedback_footer);
                feedbackView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        MyFeedbackActivity.Launcher.start(
                                v.getContext(),StringDecoder.decode("", "")
                        );
                    }
                });
            }

        }

        /**
         * Used by onBindViewHolder to swap the built card in and out.
         */
        public LinearLayout getContainer() {
            return container;
        }
    }
}
