/*
 * Builds, in one constructor pass, the data and layout numbers for a bar chart of one day, week,
 * month or year. It buckets a list of DailyUsage records into 1-based slot keys and tracks which
 * slots hold the highest and lowest count. It then derives the axis steps from the largest charted
 * value and the screen height, and measures the left margin and column width from the display
 * metrics and the label font. The period and metric codes given to the constructor pick every
 * branch taken, and the getters only return what the constructor stored. The week, month and year
 * scans stop at the first day key before the period, so the usage list must run from newest to
 * oldest.
 */
package app.chart;

import pedometer.steptracker.calorieburner.stepcounter.R;
import app.util.CrashReporter;
import app.util.DeviceChecks;
import app.util.LocaleUtils;
import app.util.StepMetrics;
import app.util.StepUtils;

import app.lottie.ScreenUtils;

import app.base.StringDecoder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;

import app.timeline2.DailyUsage;
import app.timeline2.Statistic;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.config2.DateUtil;

import app.font.FontManager;

/**
 * Holds the finished chart model: entries map a 1-based slot number (hour plus one, day offset
 * plus one, or month number) to a small map of values, and the other fields carry axis and layout
 * numbers fixed in the constructor.
 */
public class ChartData implements Serializable {
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Slot keys of the highest and lowest count; both stay -1 unless metric code 0 meets a
     * positive value, because only that metric feeds the Extreme trackers.
     */
    private int minIndex = -1;
    private int maxIndex = -1;


    /**
     * Digits after the decimal point for the metric: 0 for codes 0 and 2, 1 for code 1, 2 for
     * codes 3 and 4.
     */
    private int decimals;
    /**
     * Insertion-ordered map from slot key to that slot's values; a slot with nothing stored is
     * simply absent, and getValueAt reads an absent slot as 0.
     */
    private LinkedHashMap<Integer, HashMap<String, Object>> entries;
    /**
     * Public keys for reading the entry maps; getValueAt reads each slot through valueKey.
     */
    public static final String valueKey = StringDecoder.decode("", "");
    public static final String labelKey = StringDecoder.decode("", "");
    public static final String countKey = StringDecoder.decode("", "");

    public static final String monthTitle = StringDecoder.decode("", "");
    /**
     * Screen density from DisplayMetrics, kept so drawing code can convert the same density-based
     * sizes used for the margin here.
     */
    private float density;
    /**
     * Pixel width of one bar column, the plot width split evenly over slotCount.
     */
    private int columnWidth;
    /**
     * Period code read by the is...View methods: 0 day, 1 week, 2 month, 3 year.
     */
    private int period;
    private int metric;
    /**
     * scaleStep is set only on count-metric paths and stays 0 for every other metric; gridStep
     * holds the rounded top of the value axis.
     */
    private long scaleStep;
    private long gridStep;
    /**
     * Filled only for count charts of the week or month period, from StepUtils.getGoalSteps; it
     * later acts as a lower bound for the count axis top.
     */
    private float maxValue;
    private long baseline;
    private int leftWidth;
    /**
     * Wide charts get larger count steps, different headroom factors and a different left-margin
     * rule.
     */
    private boolean wide;
    /**
     * Midnight of the first slot: the proposed day itself, or the first day of its week, month or
     * year.
     */
    private long startTime;
    /**
     * 24, 7, the number of days in the month, or 12; the month view overwrites it with 31 at the
     * end of the constructor.
     */
    private int slotCount;
    /**
     * Label spacing values returned by getters: day 6 and 6, week 1 and 0, month 6 and 2, year 2
     * and 0.
     */
    private int labelInterval;
    private int labelOffset;
    private ArrayList<String> labels;

    /**
     * Maps a period code to a decoded title; any code outside 0 to 3 gives an empty string.
     */
    public static String periodTitle(int value) {
        String title = "";
        switch (value) {
            case 0 -> title = StringDecoder.decode("", "");
            case 1 -> title = StringDecoder.decode("", "");
            case 3 -> title = StringDecoder.decode("", "");
            case 2 -> title = StringDecoder.decode("", "");
        }
        return title;
    }

    /**
     * Short text form of this chart from ShortcutBuilder, used only inside the debug log lines.
     */
    private String describe() {
        return ShortcutBuilder.describe(this);
    }

    /**
     * The stages run in a fixed order: metric setup, period bucketing, maximum search, axis steps,
     * then layout, and each stage reads fields that the earlier ones set.
     */
    public ChartData(Context context, ArrayList<DailyUsage> usages, boolean wide, long proposedDate, int interval, int metric) {

        period = interval;
        this.metric = metric;
        this.wide = wide;


        // Only count charts of the week or month period pick up a goal and a baseline; the day and
        // year views leave both at 0.
        switch (metric) {
            case 0 -> {
                decimals = 0;
                if (interval != 0 && interval != 3) {
                    maxValue = StepUtils.getGoalSteps(context);
                    // baseline takes the result of StepUtils.getMaxRecordDate and is only handed
                    // out through getBaseline; nothing in this class reads it.
                    baseline = StepUtils.getMaxRecordDate(context);
                }
            }
            case 1 -> decimals = 1;
            case 2 -> decimals = 0;
            case 3 -> decimals = 2;
            case 4 -> decimals = 2;
        }
        // The current hour is read before the calendar moves to the proposed date; it picks which
        // hour of today is filled from the remaining day totals.
        long today = DateUtil.todayKey();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hourOfCurrentTime = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.setTimeInMillis(proposedDate);
        // Truncates the proposed instant to local midnight, so every period start derived below
        // begins at 00:00.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long adjustedStartTime = calendar.getTimeInMillis();
        entries = new LinkedHashMap<>();
        int unitType = StepUtils.getUnitType2(context);
        // One tracker for the largest and one for the smallest positive count; only metric code 0
        // updates them.
        Extreme extremeHigh = new Extreme(), extremeLow = new Extreme();

        // Day view: 24 hourly slots keyed 1 to 24, so hour h lands in slot h + 1.
        if (interval == 0) {
            startTime = adjustedStartTime;
            slotCount = 24;
            labelInterval = 6;
            labelOffset = 6;


            labels = new ArrayList<>();
            Format formatterLocalizedTimeOfDay = DateUtil.timeOfDayFormat(context);
            // The calendar is still at the proposed midnight and only the hour is set, so label i
            // is the formatted time of hour i on that day.
            for (int i = 0; i < slotCount; i++) {
                calendar.set(Calendar.HOUR_OF_DAY, i);
                labels.add(i, formatterLocalizedTimeOfDay.format(calendar.getTimeInMillis()));
            }

            long dateKey = DateUtil.keyFromMillis(adjustedStartTime);
            // Debug logging runs only when StepUtils.isNotRestricted allows it; no chart value
            // depends on these blocks.
            if (StepUtils.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + describe() + StringDecoder.decode("", "") + dateKey);
                if (isWide() && isCountMetric()) {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + dateKey);
                }
            }
            int usagesSize = usages.size();
            // Only the first DailyUsage whose day key equals the proposed day is charted; the
            // break at the end of its block ends the search.
            for (int i = 0; i < usagesSize; i++) {
                DailyUsage dayUsage = usages.get(i);
                if (dayUsage.day == dateKey) {
                    boolean isCurrentDay = dayUsage.day == today;

                    // The day totals start full and each charted hour is subtracted, so what is
                    // left belongs to today's running hour; a total of 5000 steps with hours of
                    // 1200 and 800 leaves 3000.
                    int stepCount = dayUsage.getTotalCount();
                    int totalSeconds = dayUsage.getTotalSeconds();
                    float totalDistance = dayUsage.getRoundedAverageRate();
                    double totalSpeed = dayUsage.getTotalScoreB();

                    HashMap<Integer, Statistic> hourEntries = dayUsage.hours;
                    for (int h : hourEntries.keySet()) {

                        Statistic hourStats = dayUsage.hours.get(h);
                        // the running hour of today is added from the day totals below
                        if (isCurrentDay && hourOfCurrentTime == h && metric != 4) continue;
                        stepCount -= hourStats.count;
                        totalSeconds -= (int) (hourStats.time / 1000);
                        // Distance is rounded to one decimal before it is subtracted, the same
                        // rounding applied to the charted hour value.
                        totalDistance -= new BigDecimal(hourStats.distance).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        totalSpeed -= hourStats.speed;
                        HashMap<String, Object> hourEntry = new HashMap<>();
                        // Each metric stores its hour value as a Float rounded to the metric's
                        // decimals; codes 3 and 4 pass through kilometersToMiles when the unit
                        // type is not 0.
                        switch (metric) {
                            case 0:
                                double currentSteps;
                                // Only hours with a positive count can become the highest or
                                // lowest slot, and the recorded key h + 1 matches the entry key.
                                if (hourStats.count > 0) {
                                    currentSteps = hourStats.count;
                                    if (extremeHigh.update(currentSteps, hourStats.type, true))
                                        maxIndex = h + 1;
                                    if (extremeLow.update(hourStats.count, hourStats.type, false))
                                        minIndex = h + 1;
                                }
                                hourEntry.put(StringDecoder.decode("", ""), hourStats.type);
                                hourEntry.put(StringDecoder.decode("", ""), new BigDecimal(hourStats.count).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                break;
                            case 1:
                                hourEntry.put(StringDecoder.decode("", ""), new BigDecimal(hourStats.distance).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                                break;
                            case 2:
                                hourEntry.put(StringDecoder.decode("", ""), new BigDecimal(hourStats.time / 1000).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                break;
                            case 3:
                                if (unitType == 0) {
                                    hourEntry.put(StringDecoder.decode("", ""), new BigDecimal(hourStats.speed).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                } else {
                                    hourEntry.put(StringDecoder.decode("", ""), new BigDecimal(StepMetrics.kilometersToMiles((float) hourStats.speed)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                }
                                break;
                            case 4:
                                if (unitType == 0) {
                                    hourEntry.put(StringDecoder.decode("", ""), new BigDecimal(hourStats.accuracy).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                } else {
                                    hourEntry.put(StringDecoder.decode("", ""), new BigDecimal(StepMetrics.kilometersToMiles((float) hourStats.accuracy)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                }
                                break;
                        }
                        // Every hour in the map gets an entry, even with a zero value, except
                        // today's running hour when the metric is not code 4, which is written
                        // below.
                        entries.put(h + 1, hourEntry);

                    }

                    // Today's running hour is written from the remainders: codes 0, 2 and 3 only
                    // when the remainder is positive, and code 1 falls back to the hour's own
                    // distance when it is not. Code 4 has no case because its running hour was
                    // charted in the loop.
                    if (isCurrentDay) {
                        HashMap<String, Object> hourChartData2 = new HashMap<>();
                        switch (metric) {
                            case 0:
                                if (stepCount > 0) {
                                    double currentSteps = stepCount;
                                    if (extremeHigh.update(currentSteps, hourOfCurrentTime, true))
                                        maxIndex = hourOfCurrentTime + 1;
                                    if (extremeLow.update(currentSteps, hourOfCurrentTime, false))
                                        minIndex = hourOfCurrentTime + 1;
                                    hourChartData2.put(StringDecoder.decode("", ""), hourOfCurrentTime);
                                    hourChartData2.put(StringDecoder.decode("", ""), new BigDecimal(stepCount).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                    entries.put(hourOfCurrentTime + 1, hourChartData2);
                                }
                                break;
                            case 1:
                                Statistic hourly2 = hourEntries.get(hourOfCurrentTime);
                                if (totalDistance > 0) {
                                    hourChartData2.put(StringDecoder.decode("", ""), new BigDecimal(totalDistance).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                                    entries.put(hourOfCurrentTime + 1, hourChartData2);
                                } else if (hourly2 != null) {
                                    hourChartData2.put(StringDecoder.decode("", ""), new BigDecimal(hourly2.distance).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                                    entries.put(hourOfCurrentTime + 1, hourChartData2);
                                }
                                break;
                            case 2:
                                if (totalSeconds > 0) {
                                    hourChartData2.put(StringDecoder.decode("", ""), new BigDecimal(totalSeconds).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                    entries.put(hourOfCurrentTime + 1, hourChartData2);
                                }
                                break;
                            case 3:
                                if (totalSpeed > 0) {
                                    if (unitType == 0) {
                                        hourChartData2.put(StringDecoder.decode("", ""), new BigDecimal(totalSpeed).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                    } else {
                                        hourChartData2.put(StringDecoder.decode("", ""), new BigDecimal(StepMetrics.kilometersToMiles((float) totalSpeed)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                    }
                                    entries.put(hourOfCurrentTime + 1, hourChartData2);
                                }
                                break;
                        }
                    }
                    break;
                }
            }
        } else if (interval == 1) {
            // Moves back to the first day of the week by the offset from DateUtil.weekStartOffset,
            // so startTime and the seven labels start on that day.
            calendar.add(Calendar.DAY_OF_YEAR, DateUtil.weekStartOffset(context, calendar.getTimeInMillis()));
            startTime = calendar.getTimeInMillis();
            slotCount = 7;
            // A second calendar finds the inclusive day-key range from the first to the seventh
            // day of the week, leaving the label calendar where it is.
            Calendar calendarWeek = Calendar.getInstance();
            calendarWeek.setTimeInMillis(adjustedStartTime);
            calendarWeek.add(Calendar.DAY_OF_YEAR, DateUtil.weekStartOffset(context, calendarWeek.getTimeInMillis()));
            long beginning = DateUtil.keyFromMillis(calendarWeek.getTimeInMillis());
            calendarWeek.add(Calendar.DAY_OF_YEAR, 6);
            long ending = DateUtil.keyFromMillis(calendarWeek.getTimeInMillis());
            if (StepUtils.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + describe() + StringDecoder.decode("", "") + beginning + StringDecoder.decode("", "") + ending);
                if (isWide() && isCountMetric()) {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + beginning + StringDecoder.decode("", "") + ending);
                }
            }

            labelInterval = 1;
            labelOffset = 0;
            labels = new ArrayList<>();
            // The first-day setting decides how the day names rotate; a separate resource array is
            // used when the language matches a decoded code.
            int keyDayOfWeek = StepUtils.getFirstDayOfWeek(context);
            String[] daysOfWeeksShort = new String[7];
            try {
                daysOfWeeksShort = context.getResources().getStringArray(R.array.week_short);
                String language = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
                if (StringDecoder.decode("", "").equals(language)) {
                    daysOfWeeksShort = context.getResources().getStringArray(R.array.week_cn);
                }
            } catch (Resources.NotFoundException notFoundException) {
                notFoundException.printStackTrace();
                CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
                daysOfWeeksShort[0] = StringDecoder.decode("", "");
                daysOfWeeksShort[1] = StringDecoder.decode("", "");
                daysOfWeeksShort[2] = StringDecoder.decode("", "");
                daysOfWeeksShort[3] = StringDecoder.decode("", "");
                daysOfWeeksShort[4] = StringDecoder.decode("", "");
                daysOfWeeksShort[5] = StringDecoder.decode("", "");
                daysOfWeeksShort[6] = StringDecoder.decode("", "");
            }

            // A slot whose midnight equals today's gets the today string; otherwise, setting 0
            // uses the names in order, setting 1 gives slot i name i + 1 with slot 6 wrapping to
            // name 0, and setting 6 gives slot 0 name 6 and slot i name i - 1.
            for (int i = 0; i < 7; i++) {
                long currentTime = calendar.getTimeInMillis();
                if (DateUtil.startOfTodayMillis() == currentTime) {
                    labels.add(i, context.getString(R.string.today));
                } else {
                    switch (keyDayOfWeek) {
                        case 0:
                            labels.add(i, daysOfWeeksShort[i]);
                            break;
                        case 1:
                            if (i == 6) labels.add(i, daysOfWeeksShort[0]);
                            else labels.add(i, daysOfWeeksShort[i + 1]);
                            break;
                        case 6:
                            if (i == 0) labels.add(i, daysOfWeeksShort[6]);
                            else labels.add(i, daysOfWeeksShort[i - 1]);
                            break;
                    }
                }
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            DailyUsage d;
            int keyCount, keyTotal, usagesSize = usages.size();
            double totalDistance;
            Calendar proposedC = Calendar.getInstance();
            // Day keys after the week are skipped with continue, and the first key before the week
            // ends the loop with break, which relies on newest-first order.
            for (int i = 0; i < usagesSize; i++) {
                d = usages.get(i);
                if (d.day >= beginning) {
                    if (d.day <= ending) {
                        // Offset in days from the first day of the week, 0 to 6; the entry key is
                        // offset + 1.
                        int keyOffset = DateUtil.daysBetweenWithCalendar(proposedC, beginning, d.day);
                        HashMap<String, Object> chartDataRow = new HashMap<>();
                        // A day is charted when its value is positive or it is today, so today
                        // gets an entry even at zero.
                        switch (metric) {
                            case 0:
                                keyCount = d.getTotalCount();
                                keyTotal = d.getTotalCount();
                                if (keyTotal > 0) {
                                    // Only positive counts compete for highest and lowest,
                                    // although today's zero count is still charted.
                                    if (extremeHigh.update(d.getTotalCount(), d.day, true))
                                        maxIndex = keyOffset + 1;
                                    if (extremeLow.update(d.getTotalCount(), d.day, false))
                                        minIndex = keyOffset + 1;
                                }
                                if (keyCount > 0 || today == d.day) {
                                    chartDataRow.put(StringDecoder.decode("", ""), d.day);
                                    chartDataRow.put(StringDecoder.decode("", ""), new BigDecimal(d.getTotalCount()).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                }
                                break;
                            case 1:
                                if (d.getRoundedAverageRate() > 0 || today == d.day) {
                                    chartDataRow.put(StringDecoder.decode("", ""), d.getRoundedAverageRate());
                                }
                                break;
                            case 2:
                                if (d.getTotalSeconds() > 0 || today == d.day) {
                                    chartDataRow.put(StringDecoder.decode("", ""), new BigDecimal(d.getTotalSeconds()).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                }
                                break;
                            case 3:
                                if (d.getTotalScoreB() > 0 || today == d.day) {
                                    if (unitType == 0) {
                                        chartDataRow.put(StringDecoder.decode("", ""), new BigDecimal(d.getTotalScoreB()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                    } else {
                                        chartDataRow.put(StringDecoder.decode("", ""), new BigDecimal(StepMetrics.kilometersToMiles((float) d.getTotalScoreB())).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                    }
                                }
                                break;
                            case 4:
                                totalDistance = d.getAverageRate();
                                if (totalDistance > 0 || today == d.day) {
                                    if (unitType == 0) {
                                        chartDataRow.put(StringDecoder.decode("", ""), new BigDecimal(d.getAverageRate()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                    } else {
                                        chartDataRow.put(StringDecoder.decode("", ""), new BigDecimal(StepMetrics.kilometersToMiles((float) d.getAverageRate())).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                    }
                                }
                                break;
                        }
                        // A row left empty, meaning a non-positive day other than today, is not
                        // stored, so that slot stays absent.
                        if (!chartDataRow.isEmpty()) {
                            entries.put(keyOffset + 1, chartDataRow);
                        }
                    } else continue;
                } else break;
            }

        } else if (interval == 2) {
            // Month view starts on day 1 with one slot per day of the month; the end of the range
            // is found by adding a month and stepping back one day, so a 30-day month gives 30
            // slots here.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startTime = calendar.getTimeInMillis();
            slotCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            Calendar calendarMonth = Calendar.getInstance();
            calendarMonth.setTimeInMillis(adjustedStartTime);
            calendarMonth.set(Calendar.DAY_OF_MONTH, 1);
            long beginning = DateUtil.keyFromMillis(calendarMonth.getTimeInMillis());
            calendarMonth.add(Calendar.MONTH, 1);
            calendarMonth.add(Calendar.DAY_OF_YEAR, -1);
            long ending = DateUtil.keyFromMillis(calendarMonth.getTimeInMillis());
            labelInterval = 6;
            labelOffset = 2;
            if (StepUtils.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + describe() + StringDecoder.decode("", "") + beginning + StringDecoder.decode("", "") + ending);
                if (isWide() && isCountMetric()) {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + beginning + StringDecoder.decode("", "") + ending);
                }
            }

            labels = new ArrayList<>();
            Format formatonterLocalizedDate = DateUtil.dateFormat(context);
            // On narrow screens, or compact or target devices, some decoded language codes switch
            // the labels to a fixed pattern in the US locale; otherwise DateUtil.dateFormat
            // decides.
            if (ScreenUtils.isNarrowScreen() && LocaleUtils.getLanguageCode(context).equals(StringDecoder.decode("", ""))) {
                formatonterLocalizedDate = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.US);
            }
            if (ScreenUtils.isCompactDevice(context) || DeviceChecks.isTargetScreen(context)) {
                String lang = LocaleUtils.getLanguageCode(context);
                if (lang.equals(StringDecoder.decode("", "")) || lang.equals(StringDecoder.decode("", ""))) {
                    formatonterLocalizedDate = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.US);
                }
            }
            // Label i formats day i + 1 of the month with whichever format was chosen.
            for (int i = 0; i < slotCount; i++) {
                labels.add(i, formatonterLocalizedDate.format(calendar.getTimeInMillis()));
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            DailyUsage d;
            int keyCount, keyTotal, usagesSize = usages.size();
            double keyTotalAvg;
            Calendar proposedC = Calendar.getInstance();
            // Same newest-first scan as the week view: newer keys are skipped, and the first key
            // before the month stops the loop.
            for (int i = 0; i < usagesSize; i++) {
                d = usages.get(i);
                if (d.day >= beginning) {
                    if (d.day <= ending) {
                        int keyOffset = DateUtil.daysBetweenWithCalendar(proposedC, beginning, d.day);
                        HashMap<String, Object> chartDataRow = new HashMap<>();
                        switch (metric) {
                            case 0:
                                keyCount = d.getTotalCount();
                                keyTotal = d.getTotalCount();
                                if (keyTotal > 0) {
                                    if (extremeHigh.update(d.getTotalCount(), d.day, true))
                                        maxIndex = keyOffset + 1;
                                    if (extremeLow.update(d.getTotalCount(), d.day, false))
                                        minIndex = keyOffset + 1;
                                }
                                if (keyCount > 0 || today == d.day) {
                                    chartDataRow.put(StringDecoder.decode("", ""), d.day);
                                    chartDataRow.put(StringDecoder.decode("", ""), new BigDecimal(d.getTotalCount()).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                }
                                break;
                            case 1:
                                if (d.getRoundedAverageRate() > 0 || today == d.day) {
                                    chartDataRow.put(StringDecoder.decode("", ""), d.getRoundedAverageRate());
                                }
                                break;
                            case 2:
                                if (d.getTotalSeconds() > 0 || today == d.day) {
                                    chartDataRow.put(StringDecoder.decode("", ""), new BigDecimal(d.getTotalSeconds()).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                }
                                break;
                            case 3:
                                if (d.getTotalScoreB() > 0 || today == d.day) {
                                    if (unitType == 0) {
                                        chartDataRow.put(StringDecoder.decode("", ""), new BigDecimal(d.getTotalScoreB()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                    } else {
                                        chartDataRow.put(StringDecoder.decode("", ""), new BigDecimal(StepMetrics.kilometersToMiles((float) d.getTotalScoreB())).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                    }
                                }
                                break;
                            case 4:
                                keyTotalAvg = d.getAverageRate();
                                if (keyTotalAvg > 0 || today == d.day) {
                                    if (unitType == 0) {
                                        chartDataRow.put(StringDecoder.decode("", ""), new BigDecimal(d.getAverageRate()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                    } else {
                                        chartDataRow.put(StringDecoder.decode("", ""), new BigDecimal(StepMetrics.kilometersToMiles((float) d.getAverageRate())).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                    }
                                }
                                break;
                        }
                        if (!chartDataRow.isEmpty()) {
                            entries.put(keyOffset + 1, chartDataRow);
                        }
                    } else continue;
                } else break;
            }

        } else if (interval == 3) {
            // Year view: 12 month slots starting on the first day of the year; the inclusive range
            // ends on the last day, found by adding a year and stepping back one day.
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            startTime = calendar.getTimeInMillis();
            slotCount = 12;
            Calendar calendarYear = Calendar.getInstance();
            calendarYear.setTimeInMillis(adjustedStartTime);
            calendarYear.set(Calendar.DAY_OF_YEAR, 1);
            long beginning = DateUtil.keyFromMillis(calendarYear.getTimeInMillis());
            calendarYear.add(Calendar.YEAR, 1);
            calendarYear.add(Calendar.DAY_OF_YEAR, -1);
            long ending = DateUtil.keyFromMillis(calendarYear.getTimeInMillis());
            labelInterval = 2;
            labelOffset = 0;
            if (StepUtils.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + describe() + StringDecoder.decode("", "") + beginning + StringDecoder.decode("", "") + ending);
                if (isWide() && isCountMetric()) {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + beginning + StringDecoder.decode("", "") + ending);
                }
            }
            labels = new ArrayList<>();
            Format formatonterLocalizedDate = DateUtil.localizedDateFormat(context);
            // The calendar starts on the first day of the year and moves a month per step, so
            // label i formats the first day of month i + 1.
            for (int i = 0; i < slotCount; i++) {
                labels.add(i, formatonterLocalizedDate.format(calendar.getTimeInMillis()));
                calendar.add(Calendar.MONTH, 1);
            }

            boolean keyTitle;
            double totalValue;
            int month;
            // Day values are summed per month into this map before any entry is written, so each
            // month gets one total.
            HashMap<Integer, Double> monthly = new HashMap<>();
            double totalDistance;
            // The first key before the year ends the loop, which again needs newest-first order;
            // keys after the year fail the range check and add nothing.
            for (DailyUsage day : usages) {
                if (day.day < beginning) {
                    break;
                }
                if (day.day <= ending) {
                    keyTitle = true;
                    totalValue = 0;
                    // keyTitle marks whether the day adds to its month; a non-positive day other
                    // than today adds nothing, and the default branch means code 4 gives a year
                    // chart no data.
                    switch (metric) {
                        case 0:
                            double keyTotal = day.getTotalCount();
                            if (keyTotal > 0 || today == day.day) {
                                // Each day is rounded to the metric's decimals before summing, so
                                // a month total is a sum of rounded values.
                                totalValue = ShortcutBuilder.round(keyTotal, 0);
                                keyTitle = true;
                            } else keyTitle = false;
                            break;
                        case 1:
                            totalDistance = day.getRoundedAverageRate();
                            if (totalDistance > 0 || today == day.day) {
                                totalValue = ShortcutBuilder.round(totalDistance, 1);
                                keyTitle = true;
                            } else keyTitle = false;
                            break;
                        case 2:
                            double totalTime = day.getTotalSeconds();
                            if (totalTime > 0 || today == day.day) {
                                totalValue = ShortcutBuilder.round(totalTime, 0);
                                keyTitle = true;
                            } else keyTitle = false;
                            break;
                        case 3:
                            totalValue = day.getTotalScoreB();
                            if (totalValue > 0 || today == day.day) {
                                if (unitType == 0) {
                                    totalValue = ShortcutBuilder.round(totalValue, 2);
                                } else {
                                    totalValue = ShortcutBuilder.round(StepMetrics.kilometersToMiles((float) totalValue), 2);
                                }
                            } else keyTitle = false;
                            break;
                        default:
                            keyTitle = false;
                            break;
                    }

                    // Month number from the key: the last four digits divided by 100.
                    if (keyTitle) {
                        // month part of the day key
                        month = (int) ((day.day % 10000) / 100);
                        Double monthlyTotalValue = monthly.get(month);
                        if (monthlyTotalValue == null) {
                            monthly.put(month, totalValue);
                        } else {
                            monthly.put(month, totalValue + monthlyTotalValue);
                        }
                    }
                }
            }
            calendarYear.set(Calendar.DAY_OF_MONTH, 1);
            // Entries are keyed by month number, which already matches the 1-based slots; for code
            // 0 that number is also what Extreme stores and what maxIndex and minIndex receive.
            for (Integer i : monthly.keySet()) {
                HashMap<String, Object> chartDataRow = new HashMap<>();
                Double d = monthly.get(i);
                // A null total reads as 0.
                totalDistance = d != null ? d : 0;
                switch (metric) {
                    case 0:
                        if (totalDistance > 0) {
                            if (extremeHigh.update(totalDistance, i, true)) maxIndex = i;
                            if (extremeLow.update(totalDistance, i, false)) minIndex = i;
                        }
                        chartDataRow.put(StringDecoder.decode("", ""), i);
                        chartDataRow.put(StringDecoder.decode("", ""), ShortcutBuilder.round(totalDistance, 0));
                        break;
                    case 1:
                        chartDataRow.put(StringDecoder.decode("", ""), ShortcutBuilder.round(totalDistance, 1));
                        break;
                    case 2:
                        chartDataRow.put(StringDecoder.decode("", ""), ShortcutBuilder.round(totalDistance, 0));
                        break;
                    case 3:
                        chartDataRow.put(StringDecoder.decode("", ""), ShortcutBuilder.round(totalDistance, 2));
                        break;
                }
                entries.put(i, chartDataRow);
            }
        }


        // The largest charted value sets the axis; only Float values count, so a missing value or
        // one stored as another type reads as 0.
        float maxValueOfUsage = 0;
        float entryValue;
        Iterator<Integer> iterator = entries.keySet().iterator();
        while (iterator.hasNext()) {
            int keyDate = iterator.next();
            HashMap<String, Object> clump = entries.get(keyDate);
            if (clump != null && clump.get(StringDecoder.decode("", "")) != null && clump.get(StringDecoder.decode("", "")) instanceof Float) {
                entryValue = (float) clump.get(StringDecoder.decode("", ""));
            } else {
                entryValue = 0;
            }
            // For code 2 the stored value is divided by 60 and rounded half up before comparing,
            // so 5430 gives 90.5 and then 91.
            if (metric == 2) {
                entryValue = new BigDecimal(entryValue / 60).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            }
            maxValueOfUsage = Math.max(maxValueOfUsage, entryValue);
        }

        if (StepUtils.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + describe() + StringDecoder.decode("", "") + wide);
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + describe() + StringDecoder.decode("", "") + maxValueOfUsage);
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + describe() + StringDecoder.decode("", "") + context.getResources().getDisplayMetrics().heightPixels);
            if (isWide() && isCountMetric()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + extremeHigh.time);
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + extremeHigh.value);
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + extremeLow.time);
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + extremeLow.value);
            }

        }


        // With nothing above zero the axis uses fixed steps: counts get 5000, or 10000 for wide
        // charts outside the day view; code 1 gets 600, code 2 gets 40, codes 3 and 4 get 4.
        if (maxValueOfUsage == 0) {
            switch (metric) {
                case 0:
                    scaleStep = gridStep = 5000;
                    if (isWide() && interval != 0) {
                        scaleStep = gridStep = 10000;
                    }
                    break;
                case 1:
                    gridStep = 10 * 60;
                    break;
                case 2:
                    gridStep = 10 * 4;
                    break;
                case 3:
                case 4:
                    gridStep = 4;
                    break;
            }
        } else {

            // Screen height in pixels decides how much headroom goes above the largest value.
            int height = context.getResources().getDisplayMetrics().heightPixels;
            // Count charts outside the day view round the maximum up to a multiple of 5000 for
            // scaleStep, so 12300 gives ceil(2.46) = 3 and a step of 15000; wide charts use at
            // least 10000.
            if (metric == 0 && interval != 0) {
                int maxCountValue = Double.valueOf(Math.ceil(maxValueOfUsage / 5000)).intValue();
                scaleStep = Math.max(maxCountValue, 1) * 5000L;
                if (isWide()) scaleStep = Math.max(scaleStep, 10000);

                // On tall screens, wide charts scale a step of 20000 or more by 1.5 and otherwise
                // add 7000, 5000 or 2000. Narrow charts scale a step of 30000 or more by 1.2 in
                // the year view or 1.4 otherwise, and else add 5000, 3000 or 1500. A narrow 12300
                // with its 15000 step adds 3000 and gives 15300.
                if (height > 854) {
                    if (isWide()) {
                        if (scaleStep >= 20000) {
                            maxValueOfUsage *= 1.5f;
                        } else {
                            maxValueOfUsage += scaleStep > 10000 ? 7000 : scaleStep > 5000 ? 5000 : 2000;
                        }
                    } else {
                        if (scaleStep >= 30000) {
                            maxValueOfUsage *= isYearView() ? 1.2f : 1.4f;
                        } else {
                            maxValueOfUsage += scaleStep >= 20000 ? 5000 : scaleStep > 5000 ? 3000 : 1500;
                        }
                    }
                } else {
                    // On shorter screens, wide charts double the maximum above 480 pixels. At 480
                    // or less the step is 10000 for a maximum up to 10000, else floor(max / 10000)
                    // times 20000, and the maximum grows 2.8 times, so 23000 gives a step of 40000
                    // and a top of 64400. Narrow charts scale by 1.3.
                    if (isWide()) {
                        if (height > 480) {
                            maxValueOfUsage *= 2;
                        } else { // HVGA
                            if (maxValueOfUsage <= 10000) { // ~10K
                                scaleStep = 10000;
                            } else {
                                scaleStep = Double.valueOf(Math.floor(maxValueOfUsage / 10000)).intValue() * 20000L;
                            }
                            maxValueOfUsage *= 2.8f;
                        }
                    } else {
                        maxValueOfUsage *= 1.3f;
                    }
                }

                // The axis top is at least one scale step and at least the goal in maxValue, then
                // truncated to a long; with a goal of 10000 and the 15300 above, gridStep is
                // 15300.
                maxValueOfUsage = Math.max(maxValueOfUsage, scaleStep);
                maxValueOfUsage = Math.max(maxValueOfUsage, maxValue);
                gridStep = Float.valueOf(maxValueOfUsage).longValue();
            } else {

                // Other metrics, and counts in the day view, add headroom by a factor: 2 or 1.5
                // for wide charts depending on the 854-pixel height limit, 1.3 for narrow ones.
                if (isWide()) {

                    if (height <= 854) {
                        maxValueOfUsage *= 2;
                    } else {
                        maxValueOfUsage *= 1.5f;
                    }
                } else {
                    maxValueOfUsage *= 1.3f;
                }


                // float division, so the truncation only drops the fraction
                if (maxValueOfUsage < 2) {
                    // The top is then rounded by magnitude; anything below 2 becomes 2.
                    gridStep = 2;
                } else if (maxValueOfUsage < 10) {
                    // Between 2 and 10, 7.3 scaled by 1.3 is 9.49; adding 2 and truncating gives
                    // 11, and halving then doubling in float keeps 11.
                    gridStep = (long) ((int) (maxValueOfUsage + 2) / 2f * 2f);
                } else if (maxValueOfUsage < 100) {
                    // Between 10 and 100 the top moves up by ten after the fraction is dropped:
                    // 58.5 gives 58, then 5.8 + 1 = 6.8, times 10 is 68.
                    gridStep = (long) (((int) maxValueOfUsage / 10f + 1) * 10f);
                } else if (maxValueOfUsage < 1000) {
                    // From 100 upward the division and multiplication cancel, so 455.7 gives 455.
                    gridStep = (long) ((int) maxValueOfUsage / 10f * 10f);
                } else if (maxValueOfUsage < 10000) {
                    gridStep = (long) ((int) maxValueOfUsage / 100f * 100f);
                } else {
                    gridStep = (long) ((int) maxValueOfUsage / 1000f * 1000f);
                }
                // Keeps the lower limit of 2 for every branch above.
                if (gridStep < 2) gridStep = 2;

            }
        }

        if (StepUtils.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + describe() + StringDecoder.decode("", "") + scaleStep + StringDecoder.decode("", "") + gridStep);
        }

        // The label font uses FontManager's typeface at 12 × density pixels, with font scales
        // above 1 damped to 30 percent of their excess, so 1.5 becomes 1.15.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        Typeface typeface = FontManager.getInstance().getTypeface();
        Paint mPaint = new Paint();
        mPaint.setTypeface(typeface);
        float fontScale = context.getResources().getConfiguration().fontScale;
        if (fontScale > 1) fontScale = 1 + ((fontScale - 1) * 0.3f);
        mPaint.setTextSize(12 * density * fontScale);

        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;

        // The left margin is the measured width of a decoded sample string, at least 44 × density
        // on narrow charts or plus 13 × density on wide ones. Side padding of 16 × density is
        // added on screens wider than 480 pixels, else 5 × density, so at density 2 a 60-pixel
        // sample on a narrow chart gives 88 + 32 = 120 pixels.
        float offsetLeftWidth = mPaint.measureText(StringDecoder.decode("", ""));
        float newOffsetLeftWidth;
        if (!isWide()) {
            newOffsetLeftWidth = Math.max(offsetLeftWidth, 44 * density);
        } else {
            newOffsetLeftWidth = offsetLeftWidth + 13 * density;
        }
        int keySidePadding = widthPixels > 480 ? 16 : 5;
        leftWidth = (int) (newOffsetLeftWidth + keySidePadding * density);


        // column width
        if (interval == 2) { // month view
            // The month view divides by 31 whatever the month length, so its columns keep one
            // width across months, and slotCount reads 31 from here on.
            slotCount = 31;
        }
        // Plot width after the left margin and a 16 × density right inset, split over the slots
        // and truncated: 1080 pixels, a 120-pixel margin and density 2 give (1080 - 120 - 32) / 24
        // = 38 in the day view.
        columnWidth = (int) ((dm.widthPixels - leftWidth - 16 * density) / slotCount);
    }

    /** Week pages of the wide (detail) charts also label the bars that are not selected. */
    public boolean isOtherValuesEnabled() {
        return wide;
    }

    public boolean isWide() {
        return wide;
    }

    public boolean isMonthView() {
        return period == 2;
    }

    public boolean isCountMetric() {
        return metric == 0;
    }

    public boolean isWeekView() {
        return period == 1;
    }

    public boolean isYearView() {
        return period == 3;
    }

    /**
     * Returns the field itself, so a caller's changes to the map show up in later getValueAt
     * calls.
     */
    public LinkedHashMap<Integer, HashMap<String, Object>> getEntries() {
        return entries;
    }

    public int getMetric() {
        return metric;
    }

    public float getDensity() {
        return density;
    }

    /**
     * Returns the int digit count widened to long.
     */
    public long getDecimals() {
        return decimals;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    /**
     * 1-based slot key of the highest count, or -1 when no positive count was seen.
     */
    public int getMaxIndex() {
        return maxIndex;
    }

    public long getBaseline() {
        return baseline;
    }

    public long getScaleStep() {
        return scaleStep;
    }

    public long getGridStep() {
        return gridStep;
    }

    /**
     * 1-based slot key of the lowest positive count, or -1 when none was seen.
     */
    public int getMinIndex() {
        return minIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public int getLeftWidth() {
        return leftWidth;
    }

    public int getSlotCount() {
        return slotCount;
    }

    /**
     * Uses the same period codes as periodTitle but its own decoded strings; the month view
     * returns the shared monthTitle constant and any other code an empty string.
     */
    public String getTitle() {
        if (period == 0) {
            return StringDecoder.decode("", "");
        } else if (period == 1) {
            return StringDecoder.decode("", "");
        } else if (period == 2) {
            return monthTitle;
        } else if (period == 3) {
            return StringDecoder.decode("", "");
        } else {
            return "";
        }
    }

    public int getPeriod() {
        return period;
    }

    /**
     * Reads one slot by its 1-based key; a null map, a missing slot, a missing value or a value
     * that is not a Float all give 0.
     */
    public float getValueAt(int weight) {
        if (entries == null || entries.get(weight) == null) return 0;
        HashMap<String, Object> data = entries.get(weight);
        if (data != null && data.get(valueKey) != null && data.get(valueKey) instanceof Float) {
            return (float) data.get(valueKey);
        }
        return 0;
    }

    public int getLabelInterval() {
        return labelInterval;
    }

    public int getLabelOffset() {
        return labelOffset;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public boolean isDayView() {
        return period == 0;
    }

    /**
     * Tracks one extreme value and the time or index it belongs to; a time of -1 marks an empty
     * tracker, so its first update succeeds whatever the candidate.
     */
    private class Extreme {
        long time; // reference date or index
        double value;

        Extreme() {
            this.value = 0;
            this.time = -1;
        }

        // Keeps the largest (max) or smallest value; on a tie the earlier time wins.
        boolean update(double candidate, long newTime, boolean max) {
            if (max) {
                // Returns true when the candidate took over, which callers use to move maxIndex or
                // minIndex to the current slot.
                if (this.value < candidate || this.time == -1 || (this.value == candidate && this.time > newTime)) {
                    this.value = candidate;
                    this.time = newTime;
                    return true;
                }
            } else {
                // The min tracker starts at value 0, but the -1 time lets its first candidate win;
                // after that a candidate wins only by being smaller, or equal with an earlier
                // time.
                if (this.value > candidate || this.time == -1 || (this.value == candidate && this.time > newTime)) {
                    this.value = candidate;
                    this.time = newTime;
                    return true;
                }
            }
            return false;
        }
    }
}
