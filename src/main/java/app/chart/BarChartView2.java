/*
 * Draws an overlay for a column chart: a rounded callout bubble above the selected slot showing
 * its value, unit, time range and an optional tag, an arrow and a thin line down toward that
 * slot's bar top, and optionally small value labels above the other slots. The constructor reads
 * geometry and entries from ChartData, caches font metrics, and precomputes the largest value and
 * a shrink factor for the small labels. onDraw lays out the bubble on every frame. When the bubble
 * has to be clamped to fit above the tallest value, it switches to text sizes proportional to the
 * bubble height. One Paint is shared by every measurement and draw, so each step sets the typeface
 * and size right before it measures or draws. A selection change through setSelectIndex starts a
 * Timer task that raises the drawing alpha and posts invalidate through the Handler until the
 * bubble is fully opaque.
 */
package app.chart;

import app.base.StringDecoder;
import app.config2.DateUtil;
import app.font.FontManager;
import app.config.DensityUtils;
import app.util.LocaleUtils;
import app.util.StepHelper;
import app.util.StepUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BarChartView2 extends View {
    /**
     * Created by startAnimation and cancelled either by the fade task when alpha reaches 255 or by
     * onDetachedFromWindow.
     */
    private Timer animTimer;
    /**
     * Opacity from 0 to 255 used for the bubble, arrow, text and connector line. The fade task
     * raises it on the Timer thread, and onDraw reads it on the UI thread.
     */
    private int alpha;
    /**
     * Non-null only while a fade is running. isAnimating and setSelectIndex test it, and the task
     * nulls it once alpha reaches 255.
     */
    private AlphaFadeTask animTask;
    private Handler handler;
    /**
     * Key into dataMap of the slot whose bubble is drawn. onDraw places slot n centered at (n -
     * 0.5) * columnWidth, so keys are treated as 1-based positions.
     */
    private int selectedIndex;
    /**
     * Reused on every frame for the bubble rectangle, which avoids allocating during onDraw.
     */
    private RectF barRect;
    /**
     * Cleared and refilled on each frame with the formatted value; unitText and timeText are
     * reused the same way.
     */
    private StringBuffer valueText;
    private StringBuffer unitText;

    private Typeface smallTypeface;
    private Typeface numberTypeface;
    /**
     * Reused path for the triangular arrow under the bubble. It is reset before it is rebuilt on
     * each frame.
     */
    private Path markerPath;
    private ChartData settings;
    private Context context;
    /**
     * Slot index to entry map; each entry's numeric value is read under the key returned by
     * StringDecoder.decode. Iteration follows LinkedHashMap insertion order.
     */
    private LinkedHashMap<Integer,HashMap<String,Object>> dataMap;
    /**
     * Top of the value scale, read from settings.getGridStep(). A value equal to it maps to
     * topPadding, and zero maps to chartBottom.
     */
    private float maxValue;
    /**
     * Read from settings.getMaxValue(). onDraw only compares it with maxValue to decide whether
     * the top padding must grow.
     */
    private float minValue;
    private int columnWidth;
    private int measuredHeight;
    private float density;
    /**
     * Width of the whole view: columnWidth times the slot count. onMeasure reports it, and the
     * bubble and arrow are clamped to it.
     */
    private int totalWidth;

    private Typeface bigTypeface;
    private Typeface boldTypeface;

    private Paint.FontMetrics fontMetrics;
    /**
     * Three quarters of the rounded-up 12dp line height of the big typeface; half of it becomes
     * the default top padding of the plot.
     */
    private float labelLineHeight;
    private float fontHeight;
    private float labelGap;
    /**
     * True when the baseline setting is positive and the largest value is at least 6000. It widens
     * the space kept free above the tallest value in onDraw.
     */
    private boolean hasNewRecord;
    private int otherColor;

    private StringBuffer timeText;
    /**
     * Scratch list rebuilt on each frame with every key except the selected one.
     */
    private ArrayList<Integer> otherIndices;
    /**
     * Font scale for the small labels of the other slots. It stays 1 unless the widest label
     * exceeds 80% of a column.
     */
    private float selectedScale = 1.0f;
    private boolean showOthers = false;

    /**
     * Unit format mode from StepUtils.getUnitType2. It chooses between the unit strings for
     * metrics 3 and 4.
     */
    private int timeFormatMode;
    /**
     * Shared by all measuring and drawing. Every helper overwrites its typeface and size, so the
     * state left by an earlier step must never be relied on.
     */
    private Paint paint = new Paint();
    private long baseTime;

    /**
     * System font scale. It divides sizes in toScaledPixels and multiplies the bubble's base
     * height, so larger system fonts get a taller bubble.
     */
    private float fontScale = 1.0F;

    /**
     * Largest entry value, divided by 60 for metric 2. It sets the level above which a
     * non-highlighted bubble has to fit.
     */
    private float maxDataValue;
    /**
     * Metrics of the 20dp big, 14dp bold and 12dp small fonts, cached in the constructor. They
     * give line heights and baselines when the bubble is not height-limited.
     */
    private Paint.FontMetricsInt bigMetrics;
    private Paint.FontMetricsInt mediumMetrics;
    private Paint.FontMetricsInt smallMetrics;
    private Typeface labelTypeface;

    public BarChartView2(Context context, ChartData settings) {
        super(context);
        this.handler = new Handler();
        this.barRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        this.valueText = new StringBuffer();
        this.unitText = new StringBuffer();
        this.timeText = new StringBuffer();
        this.markerPath = new Path();
        this.otherIndices = new ArrayList<Integer>();
        this.context = context;
        this.settings = settings;
        // Geometry and entries are copied once here. Later changes to settings' scalar values are
        // not picked up, although the entry map is held by reference.
        this.dataMap = settings.getEntries();
        this.maxValue = settings.getGridStep();
        this.minValue = settings.getMaxValue();
        this.columnWidth = settings.getColumnWidth();
        this.density = settings.getDensity();
        this.baseTime = settings.getStartTime();
        // Evaluated once, so a unit setting changed while the view exists does not affect it.
        this.timeFormatMode = StepUtils.getUnitType2(context);
        // For example, a columnWidth of 40 with 24 slots gives a 960px view.
        this.totalWidth = this.columnWidth * settings.getSlotCount();
        this.bigTypeface = FontManager.getInstance().getLargeTypeface(context);
        this.smallTypeface = FontManager.getInstance().getSmallTypeface(context);
        this.numberTypeface = FontManager.getInstance().getNumberTypeface(context);
        try {
            this.boldTypeface = Typeface.create(this.bigTypeface, 2);
        } catch (Throwable th) {
            // Typeface.create with style 2 asks for the ITALIC variant. The fallback uses the same
            // style on the default typeface if the loaded face fails.
            this.boldTypeface = Typeface.create(Typeface.DEFAULT, 2);
        }
        this.labelTypeface = FontManager.getInstance().getNumberTypeface(context);
        this.alpha = 0;
        this.maxDataValue = 0.0f;
        // Scans every entry for the largest Float value. Entries whose value is missing or not a
        // Float are skipped.
        for (HashMap<String, Object> entrys : this.dataMap.values()) {
            Object metricValue = entrys.get(StringDecoder.decode("", ""));
            if (metricValue instanceof Float) {
                Float valF = (Float) metricValue;
                if (valF > this.maxDataValue) {
                    this.maxDataValue = valF;
                }
            }
        }
        if (this.settings.getMetric() == 2) {
            // Metric 2 values are stored so that dividing by 60 gives the displayed magnitude, and
            // the maximum is kept on that same scale.
            this.maxDataValue /= 60.0f;
        }
        this.hasNewRecord = this.settings.getBaseline() > 0 && this.maxDataValue >= 6000.0f;
        this.otherColor = ContextCompat.getColor(context, 2131099859);
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration != null) {
            this.fontScale = configuration.fontScale;
            // Guards against a zero or negative scale, which would later divide by zero in
            // toScaledPixels.
            if (this.fontScale <= 0.0f) {
                this.fontScale = 1F;
            }
        }
        // Each apply call overwrites the shared paint, so the metrics must be read right after the
        // matching font is set. The order big, bold, small matches the three cached fields.
        applyBigFont();
        this.bigMetrics = this.paint.getFontMetricsInt();
        applyBoldFont();
        this.mediumMetrics = this.paint.getFontMetricsInt();
        applySmallFont();
        this.smallMetrics = this.paint.getFontMetricsInt();
        // Leaves the paint on the big typeface at 12dp. The next two lines then switch it to the
        // 11dp label font used for measuring.
        initMetrics();
        this.paint.setTypeface(this.numberTypeface);
        this.paint.setTextSize(toScaledPixels(11.0f, true));
        // widest value label decides how much the labels of the other bars are shrunk
        float maxDataWidth = 0.0f;
        for (HashMap<String, Object> entry : this.dataMap.values()) {
            float value = getValue(entry);
            if (this.settings.getMetric() == 2) {
                value /= 60F;
            }
            // Only positive values are measured, matching onDraw, which draws labels only for
            // positive values.
            if (value > 0.0f) {
                String label;
                if (this.settings.getMetric() == 2) {
                    // Formats the raw value divided by 60, not the already divided value, so the
                    // label matches the one drawn in onDraw.
                    label = DateUtil.formatMinutesSecondsPlain(getValue(entry) / 60F, true);
                } else {
                    if (this.settings.getDecimals() == 0) {
                        label = String.valueOf(getValue(entry).intValue());
                    } else {
                        if (this.settings.getMetric() == 1) {
                            label = StepHelper.formatDecimal1(context, value);
                        } else {
                            label = StepHelper.formatDecimal2(context, value);
                        }
                    }
                }
                float currentWidth = this.paint.measureText(label);
                if (currentWidth > maxDataWidth) {
                    maxDataWidth = currentWidth;
                }
            }
        }
        float maxAllowedWidth = this.columnWidth * 0.8f;
        if (maxDataWidth > maxAllowedWidth && maxDataWidth > 0.0f) {
            // For example, a 40px column allows 32px. If the widest label is 48px, the scale is 32
            // / 48 ≈ 0.67, and every other-slot label is drawn at that fraction of 11dp.
            this.selectedScale = maxAllowedWidth / maxDataWidth;
        }
    }


    private int toPixels(float dp) {
        return toScaledPixels(dp, false);
    }

    /**
     * Converts dp to pixels with DensityUtils.dpToPx. When applyScale is true, it divides by
     * fontScale to cancel the system font enlargement: 33px at fontScale 1.3 becomes 25 after
     * truncation.
     */
    private int toScaledPixels(float dp, boolean applyScale) {
        int pixels = DensityUtils.dpToPx(dp, this.context);
        return !applyScale ? pixels : (int) (((float) pixels) / this.fontScale);
    }

    /**
     * Width of a column's bar. Week view uses 60% of the column. Otherwise a fixed 8dp is used,
     * unless that leaves 2dp or less of margin, in which case half the column is used. At density
     * 3, a 30px column gives 30 - 24 = 6 ≤ 6, so 15px; a 40px column gives 24px.
     */
    private float getCylinderWidth() {
        if (this.settings.isWeekView()) {
            return ((float) this.columnWidth) * 0.6f;
        }
        float narrowWidth = 8.0f * this.density;
        if (!(this.columnWidth - narrowWidth <= this.density * 2.0f)) {
            return narrowWidth;
        }
        return ((float) this.columnWidth) * 0.5f;
    }

    private int getMaxActiveTimeTxtRes() {
        return 2131886873;
    }

    private int getMinLeisureTimeTxtRes() {
        return 2131886874;
    }

    /**
     * Height reserved for a badge under the bubble. Period 1 uses 80% of the bar width but at
     * least 20dp; period 2 uses the bar width divided by 0.8; other periods reserve nothing. At
     * density 3 with a 24px bar, period 1 yields max(19, 60) = 60.
     */
    private int getNewRecordBitmapHeight() {
        float barHeight = getCylinderWidth();
        switch (this.settings.getPeriod()) {
            case 1:
                return Math.max((int) (barHeight * 0.8), (int) (this.density * 20.0f));
            case 2:
                return (int) ((barHeight) / 0.8f);
            default:
                return 0;
        }
    }

    private void applySmallFont() {
        setSmallFontSize(toPixels(12.0f));
    }

    private void setSmallFontSize(int textSize) {
        // The null checks only skip the change, so the paint then keeps whatever typeface and size
        // it already had.
        if (this.paint != null && this.context != null) {
            this.paint.setTypeface(this.smallTypeface);
            this.paint.setTextSize(textSize);
        }
    }

    private void applyBoldFont() {
        setBoldFontSize(toPixels(14.0f));
    }

    private void setBoldFontSize(int textSize) {
        if (this.paint != null && this.context != null) {
            this.paint.setTypeface(this.boldTypeface);
            this.paint.setTextSize(textSize);
        }
    }

    private void applyBoldSmallFont() {
        setBoldFontSize(toPixels(12.0f));
    }

    private void applyLabelFont() {
        setLabelFontSize(toPixels(14.0f));
    }

    private void setLabelFontSize(int textSize) {
        if (this.paint != null && this.context != null) {
            this.paint.setTypeface(this.labelTypeface);
            this.paint.setTextSize(textSize);
        }
    }

    private void applyBigFont() {
        setBigFontSize(toPixels(20.0f));
    }

    private void setBigFontSize(int textSize) {
        if (this.paint != null && this.context != null) {
            this.paint.setTypeface(this.bigTypeface);
            this.paint.setTextSize(textSize);
        }
    }

    /**
     * Returns 0 for a null map, a missing value or a non-Float value, so callers can compare with
     * 0 without null checks.
     */
    private Float getValue(HashMap<String, Object> map) {
        if (map == null) {
            return Float.valueOf(0.0f);
        }
        Object metricValue = map.get(StringDecoder.decode("", ""));
        return metricValue != null && (metricValue instanceof Float) ? (Float) metricValue : Float.valueOf(0.0f);
    }

    /**
     * Uses the big typeface at 12dp, not 20dp. For example, ascent -30 and descent 8 give a height
     * of 38 and a labelLineHeight of 28.5. fontHeight from top to bottom is what chartBottom
     * leaves free below the plot.
     */
    private void initMetrics() {
        this.paint.setTypeface(this.bigTypeface);
        this.paint.setTextSize(toPixels(12.0f));
        this.fontMetrics = this.paint.getFontMetrics();
        this.labelLineHeight = (float) (Math.ceil(this.fontMetrics.descent - this.fontMetrics.ascent) * 3.0 / 4.0);
        this.fontHeight = this.fontMetrics.bottom - this.fontMetrics.top;
        this.labelGap = 7.0f * this.density;
    }

    /**
     * Restarts the fade from fully transparent. The task runs immediately and then every 2 ms,
     * each run adding 2 to alpha, so 128 runs reach 255.
     */
    private void startAnimation() {
        this.animTimer = new Timer();
        this.animTask = new AlphaFadeTask();
        this.alpha = 0;
        this.animTimer.schedule(this.animTask, 0L, 2L);
    }

    public int getSelectIndex() {
        return this.selectedIndex;
    }

    /**
     * Cancels the timer and the task so that no more invalidate posts are queued after the view
     * leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.animTimer != null) {
            this.animTimer.cancel();
            this.animTimer = null;
        }
        if (this.animTask != null) {
            this.animTask.cancel();
            this.animTask = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Resets the paint state left by the previous frame; the dashed-path and stroke settings
        // must not carry over.
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setPathEffect(null);
        this.paint.setTypeface(this.smallTypeface);
        float topPadding = this.labelLineHeight / 2.0F;
        float chartBottom = this.measuredHeight - this.density * 12.0F - this.fontHeight;
        // The distance in pixels from the top of the scale down to the minValue level is (maxValue
        // - minValue) * valueStep. If that is within labelGap, the top padding is widened to
        // labelGap + 1 so the top never crowds the first label.
        if (this.maxValue >= this.minValue && (this.maxValue - this.minValue) * (chartBottom - topPadding) / this.maxValue <= this.labelGap) {
            topPadding = this.labelGap + 1.0F;
        }
        // Pixels per value unit. For example, chartBottom 300, topPadding 10 and maxValue 10000
        // give 0.029, so a value of 5000 sits at y = 155.
        float valueStep = (chartBottom - topPadding) / this.maxValue;
        float cylinderQuarter = getCylinderWidth() / 4.0F;
        if (this.dataMap.containsKey(this.selectedIndex)) {
            int selected = this.selectedIndex;
            // For example, index 3 with a 40px column centers at 100px. Indices that fall outside
            // 0..totalWidth draw no bubble.
            float centerX = (selected - 0.5F) * this.columnWidth;
            if (centerX <= this.totalWidth && centerX >= 0.0F) {
                HashMap<String, Object> entry = this.dataMap.get(selected);
                float value = getValue(entry);
                if (this.settings.getMetric() == 2) {
                    value = getValue(entry) / 60.0F;
                }
                // A zero, missing or non-Float value draws no bubble, arrow or line for the
                // selection.
                if (value > 0.0F) {
                    float barTop = (this.maxValue - value) * valueStep + topPadding;
                    float lineGap = this.density * 4.0F;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(this.baseTime);
                    // Period 0 treats slots as hours of baseTime's day (Calendar field 11 is
                    // HOUR_OF_DAY). Year view adds months (field 2), and other periods add days
                    // (field 6, DAY_OF_YEAR).
                    if (this.settings.getPeriod() == 0) {
                        calendar.set(11, this.selectedIndex - 1);
                    } else if (this.settings.isYearView()) {
                        calendar.add(2, this.selectedIndex - 1);
                    } else {
                        calendar.add(6, this.selectedIndex - 1);
                        // When the selected day is the baseline day with a value of at least 6000,
                        // the connector line stops higher by the badge height plus 2dp so that it
                        // does not run into the badge.
                        if (DateUtil.keyFromCalendar(calendar) == this.settings.getBaseline() && value >= 6000.0F) {
                            lineGap = lineGap + getNewRecordBitmapHeight() + this.density * 2.0F;
                        }
                    }
                    // Uses the calendar as the branch above left it, so in hour or month views the
                    // key is built from the shifted hour or month.
                    boolean highlight = DateUtil.keyFromCalendar(calendar) == this.settings.getBaseline() && value >= 6000.0F;
                    boolean isMax = this.settings.getMaxIndex() == this.selectedIndex;
                    boolean isMin = this.settings.getMinIndex() == this.selectedIndex;
                    boolean showRectTitle = highlight || isMax || isMin;
                    // The y of the largest value; bubbles without the highlight must fit above it
                    // so that they never cover a bar.
                    float bigNumBaseY = (this.maxValue - this.maxDataValue) * valueStep + topPadding;
                    float availableHeight;
                    float baseHeight;
                    // A highlighted bubble only has to clear its own bar by 30dp. Other bubbles
                    // clear the tallest value by 30dp when a record exists, otherwise by 12dp.
                    if (highlight) {
                        availableHeight = barTop - this.density * 30.0F;
                        baseHeight = this.density * 71.0F;
                    } else if (!isMax && !isMin) {
                        availableHeight = bigNumBaseY - (this.hasNewRecord ? this.density * 30.0F : this.density * 12.0F);
                        baseHeight = this.density * 54.0F;
                    } else {
                        availableHeight = bigNumBaseY - (this.hasNewRecord ? this.density * 30.0F : this.density * 12.0F);
                        baseHeight = this.density * 68.0F;
                    }
                    float rectHeight = this.fontScale * baseHeight;
                    // The bubble never gets shorter than 30dp, even when there is less space than
                    // that above the bars.
                    float maxRectHeight = Math.max(availableHeight, this.density * 30.0F);
                    // when the bubble does not fit, text sizes follow its clamped height
                    boolean isLimitTop = rectHeight > maxRectHeight;
                    // At density 3 and fontScale 1, an untagged bubble wants 162px. If bigNumBaseY
                    // is 120 with no record, 84px are available, raised to the 90px floor;
                    // rectHeight becomes 90 and isLimitTop is true.
                    rectHeight = Math.min(rectHeight, maxRectHeight);
                    this.valueText.setLength(0);
                    this.unitText.setLength(0);
                    if (this.settings.getMetric() == 2) {
                        if (this.settings.getPeriod() == 0) {
                            // Period 0 formats the raw value as a localized duration; other
                            // periods divide by 60 and format minutes and seconds. Metric 2 gets
                            // no unit text.
                            this.valueText.append(DateUtil.formatDurationLocalized(this.context, getValue(entry).floatValue()));
                        } else {
                            this.valueText.append(DateUtil.formatMinutesSeconds(this.context, getValue(entry).floatValue() / 60F, true));
                        }
                    } else {
                        if (this.settings.getDecimals() == 0) {
                            if (this.settings.isCountMetric()) {
                                this.valueText.append(StepUtils.formatNumber(this.context, value));
                            } else {
                                this.valueText.append(String.valueOf(getValue(entry).intValue()));
                            }
                        } else if (this.settings.getMetric() == 1) {
                            this.valueText.append(StepHelper.formatDecimal1(this.context, value));
                        } else {
                            this.valueText.append(StepHelper.formatDecimal2(this.context, value));
                        }

                        // The space stays at the end of the value text, so it is included in
                        // valueWidth and separates the value from the unit drawn right after it.
                        this.valueText.append(" ");
                        int metric = this.settings.getMetric();
                        // Unit selection by metric: 0 uses a count label for the integer value, 1
                        // a fixed string, 3 a fixed string or a locale label depending on
                        // timeFormatMode, 4 one of two strings depending on timeFormatMode. Any
                        // other metric leaves unitText empty.
                        if (metric != 0) {
                            if (metric != 1) {
                                if (metric != 3) {
                                    if (metric == 4) {
                                        if (this.timeFormatMode == 0) {
                                            this.unitText.append(this.context.getString(2131887675));
                                        } else {
                                            this.unitText.append(this.context.getString(2131887681));
                                        }
                                    }
                                } else {
                                    if (this.timeFormatMode == 0) {
                                        this.unitText.append(this.context.getString(2131887674));
                                    } else {
                                        this.unitText.append(LocaleUtils.getUnitLabel(this.context, getValue(entry).floatValue()));
                                    }
                                }
                            } else {
                                this.unitText.append(this.context.getString(2131886786));
                            }
                        } else {
                            this.unitText.append(LocaleUtils.getCountLabel(this.context, getValue(entry).intValue()));
                        }
                    }

                    this.timeText.setLength(0);
                    // Hourly slots show a range: the slot start, the decoded separator, then the
                    // start plus one hour minus one second. This mutates the calendar, which is
                    // not read again afterwards.
                    if (this.settings.getPeriod() == 0) {
                        Format fmt = DateUtil.timeOfDayFormat(this.context);
                        this.timeText.append(fmt.format(calendar.getTimeInMillis()));
                        this.timeText.append(StringDecoder.decode("", ""));
                        calendar.add(11, 1);
                        calendar.add(13, -1);
                        this.timeText.append(fmt.format(calendar.getTimeInMillis()));
                    } else if (this.settings.isYearView()) {
                        Format fmt2 = DateUtil.weekdayFormat(this.context);
                        this.timeText.append(fmt2.format(calendar.getTimeInMillis()));
                    } else {
                        Format dateFormat = DateUtil.dateFormat(this.context);
                        this.timeText.append(dateFormat.format(calendar.getTimeInMillis()));
                    }

                    String tagText;
                    // Priority is highlight, then maximum, then minimum. Only one tag is shown
                    // even when several apply.
                    if (highlight) {
                        tagText = this.context.getString(2131886938);
                    } else if (isMax) {
                        tagText = this.context.getString(getMaxActiveTimeTxtRes());
                    } else if (isMin) {
                        tagText = this.context.getString(getMinLeisureTimeTxtRes());
                    } else {
                        tagText = "";
                    }

                    float timeTextSize;
                    float valueWidth;
                    float tagTextSize;
                    float unitWidth;
                    float unitTextSize;
                    float valueTextSize;
                    float tagWidth;
                    float timeWidth;
                    // Without a height limit, fixed dp sizes are used: 20 for the value, 14 for
                    // the unit, 12 for the time, and 14 or 12 for the tag.
                    if (!isLimitTop) {
                        applyBigFont();
                        valueTextSize = this.paint.getTextSize();
                        valueWidth = this.paint.measureText(this.valueText.toString());
                        if (this.unitText.length() > 0) {
                            applyLabelFont();
                            unitTextSize = this.paint.getTextSize();
                            unitWidth = this.paint.measureText(this.unitText.toString());
                        } else {
                            unitTextSize = 0.0F;
                            unitWidth = 0.0F;
                        }
                        applySmallFont();
                        timeTextSize = this.paint.getTextSize();
                        timeWidth = this.paint.measureText(this.timeText.toString());
                        if (showRectTitle) {
                            if (highlight) {
                                applyBoldFont();
                            } else {
                                applyBoldSmallFont();
                            }
                            tagTextSize = this.paint.getTextSize();
                            tagWidth = this.paint.measureText(tagText);
                            if (isMax || isMin) {
                                // A max or min tag wider than the view minus 20dp is scaled down
                                // proportionally. For example, with 300px available, a 320px-wide
                                // tag at 36px text becomes (300 / 320) * 36 = 33.75px.
                                if (tagWidth + this.density * 20.0F > this.totalWidth) {
                                    tagTextSize = (this.totalWidth - this.density * 20.0F) / tagWidth * tagTextSize;
                                    this.paint.setTextSize(tagTextSize);
                                    tagWidth = this.paint.measureText(tagText);
                                }
                            }
                        } else {
                            tagWidth = 0.0F;
                            tagTextSize = 0.0F;
                        }
                    } else if (showRectTitle) {
                        // With a height limit and a tag, sizes are 24%, 34% and 20% of the bubble
                        // height for tag, value and time. The unit reuses the tag size.
                        float tagSize = rectHeight * 0.24F;
                        float valueSize = rectHeight * 0.34F;
                        float timeSize = rectHeight * 0.2F;
                        if (highlight) {
                            setBoldFontSize((int) tagSize);
                        } else {
                            applyBoldSmallFont();
                            // applyBoldSmallFont only selects the typeface here; its size is
                            // overridden right away with the proportional tag size.
                            this.paint.setTextSize(tagSize);
                        }
                        tagTextSize = this.paint.getTextSize();
                        tagWidth = this.paint.measureText(tagText);
                        if (isMax || isMin) {
                            if (tagWidth + this.density * 20.0F > this.totalWidth) {
                                tagTextSize = (this.totalWidth - this.density * 20.0F) / tagWidth * tagTextSize;
                                this.paint.setTextSize(tagTextSize);
                                tagWidth = this.paint.measureText(tagText);
                            }
                        }
                        setBigFontSize((int) valueSize);
                        valueTextSize = this.paint.getTextSize();
                        valueWidth = this.paint.measureText(this.valueText.toString());
                        if (this.unitText.length() > 0) {
                            setLabelFontSize((int) tagSize);
                            unitTextSize = this.paint.getTextSize();
                            unitWidth = this.paint.measureText(this.unitText.toString());
                        } else {
                            unitWidth = 0.0F;
                            unitTextSize = 0.0F;
                        }
                        setSmallFontSize((int) timeSize);
                        timeTextSize = this.paint.getTextSize();
                        timeWidth = this.paint.measureText(this.timeText.toString());
                    } else {
                        // With a height limit and no tag, the value takes 43%, the unit 28% and
                        // the time 30% of the bubble height. For example, a 90px bubble gives 38,
                        // 25 and 27px after truncation.
                        float unitSize = 0.28F * rectHeight;
                        float timeSize = rectHeight * 0.3F;
                        setBigFontSize((int) (rectHeight * 0.43F));
                        valueTextSize = this.paint.getTextSize();
                        valueWidth = this.paint.measureText(this.valueText.toString());
                        if (this.unitText.length() > 0) {
                            setLabelFontSize((int) unitSize);
                            unitTextSize = this.paint.getTextSize();
                            unitWidth = this.paint.measureText(this.unitText.toString());
                        } else {
                            unitWidth = 0.0F;
                            unitTextSize = 0.0F;
                        }
                        setSmallFontSize((int) timeSize);
                        timeTextSize = this.paint.getTextSize();
                        timeWidth = this.paint.measureText(this.timeText.toString());
                        tagWidth = 0.0F;
                        tagTextSize = 0.0F;
                    }

                    float textRowWidth = valueWidth + unitWidth;
                    // Value and unit are shrunk together so the whole row fits within the view
                    // minus 20dp of padding, keeping the ratio between their sizes.
                    if (textRowWidth > this.totalWidth - this.density * 20.0F && textRowWidth > 0.0F) {
                        float shrink = (this.totalWidth - this.density * 20.0F) / textRowWidth;
                        valueTextSize *= shrink;
                        unitTextSize = shrink * unitTextSize;
                        applyBigFont();
                        this.paint.setTextSize(valueTextSize);
                        valueWidth = this.paint.measureText(this.valueText.toString());
                        if (this.unitText.length() > 0) {
                            applyLabelFont();
                            this.paint.setTextSize(unitTextSize);
                            unitWidth = this.paint.measureText(this.unitText.toString());
                        }
                    }

                    float valueRowWidth = valueWidth + unitWidth;
                    float contentWidth = Math.max(Math.max(this.density * 50.0F, valueRowWidth), timeWidth);
                    if (showRectTitle) {
                        contentWidth = Math.max(contentWidth, tagWidth);
                    }
                    // The bubble is at least 130dp wide, or the content plus 20dp if that is
                    // wider, but never wider than the view.
                    float rectWidth = Math.min((float) this.totalWidth, Math.max(this.density * 130.0F, contentWidth + this.density * 20.0F));
                    float cornerRadius = this.density * 8.0F;
                    float arrowHeight = 6.0F * this.density;
                    float halfRectWidth = rectWidth / 2.0F;
                    float arrowWidth = this.density * 8.0F;
                    // Centers the bubble on the slot, then clamps it inside the view. With
                    // totalWidth 600, rectWidth 390 and centerX 45, the left edge becomes
                    // max(-150, 0) = 0.
                    float rectLeft = Math.min(Math.max(centerX - halfRectWidth, 0.0F), this.totalWidth - rectWidth);
                    int bigHeight = this.bigMetrics.descent - this.bigMetrics.ascent;
                    int mediumHeight = this.mediumMetrics.descent - this.mediumMetrics.ascent;
                    int smallHeight = this.smallMetrics.descent - this.smallMetrics.ascent;
                    this.barRect.set(rectLeft, 0.0F, rectLeft + rectWidth, rectHeight);
                    if (highlight) {
                        // Both colors carry the fade alpha, so the bubble appears gradually after
                        // a selection change.
                        this.paint.setColor(Color.argb(this.alpha, 255, 116, 56));
                    } else {
                        this.paint.setColor(Color.argb(this.alpha, 43, 187, 103));
                    }
                    canvas.drawRoundRect(this.barRect, cornerRadius, cornerRadius, this.paint);
                    this.paint.setColor(Color.argb(this.alpha, 255, 255, 255));

                    float freeHeight;
                    if (showRectTitle) {
                        // Vertical space left after the text lines, using the cached metric
                        // heights or the proportional sizes. It is split evenly above and below,
                        // and 8dp margins are used when it is not positive.
                        freeHeight = rectHeight - (isLimitTop ? rectHeight * 0.24F + rectHeight * 0.34F + rectHeight * 0.2F : mediumHeight + bigHeight + smallHeight);
                    } else {
                        freeHeight = rectHeight - (isLimitTop ? rectHeight * 0.43F + rectHeight * 0.3F : bigHeight + smallHeight);
                    }
                    float topMargin = freeHeight > 0.0F ? freeHeight * 0.5F : this.density * 8.0F;
                    float bottomMargin = freeHeight > 0.0F ? freeHeight * 0.5F : this.density * 8.0F;

                    if (showRectTitle) {
                        if (highlight) {
                            applyBoldFont();
                        } else {
                            applyBoldSmallFont();
                        }
                        this.paint.setTextSize(tagTextSize);
                        // With a height limit, 0.82 of the font size stands in for the ascent, so
                        // the baseline sits that far below the top margin.
                        float tagBaseline = (isLimitTop ? rectHeight * 0.24F * 0.82F : -this.mediumMetrics.ascent) + topMargin;
                        float rectCenterX = rectLeft + halfRectWidth;
                        canvas.drawText(tagText, rectCenterX - tagWidth / 2.0F, tagBaseline, this.paint);
                        applyBigFont();
                        this.paint.setTextSize(valueTextSize);
                        float valueLeft = rectCenterX - valueRowWidth / 2.0F;
                        float valueBaseline;
                        if (isLimitTop) {
                            // The extra density pixel pushes the value line one dp further below
                            // the tag.
                            valueBaseline = topMargin + rectHeight * 0.24F + rectHeight * 0.34F * 0.82F + this.density;
                        } else {
                            valueBaseline = topMargin + mediumHeight - this.bigMetrics.ascent;
                        }
                        canvas.drawText(this.valueText.toString(), valueLeft, valueBaseline, this.paint);
                        if (this.unitText.length() > 0) {
                            applyLabelFont();
                            this.paint.setTextSize(unitTextSize);
                            canvas.drawText(this.unitText.toString(), valueLeft + valueWidth, valueBaseline, this.paint);
                        }
                        applySmallFont();
                        this.paint.setTextSize(timeTextSize);
                        // Measured up from the bubble bottom. With a height limit, 18% of the time
                        // font size stands in for the descent.
                        float timeBaseline = rectHeight - (isLimitTop ? rectHeight * 0.2F * 0.18F : this.smallMetrics.descent) - bottomMargin;
                        canvas.drawText(this.timeText.toString(), rectCenterX - timeWidth / 2.0F, timeBaseline, this.paint);
                    } else {
                        float maxTextWidth = rectWidth - this.density * 20.0F;
                        // A second shrink against the bubble's inner width, applied only when the
                        // fixed dp sizes were used.
                        if (!isLimitTop && valueRowWidth > maxTextWidth && valueRowWidth > 0.0F) {
                            float shrink = maxTextWidth / valueRowWidth;
                            valueTextSize *= shrink;
                            unitTextSize *= shrink;
                            applyBigFont();
                            this.paint.setTextSize(valueTextSize);
                            valueWidth = this.paint.measureText(this.valueText.toString());
                            if (this.unitText.length() > 0) {
                                applyLabelFont();
                                this.paint.setTextSize(unitTextSize);
                                unitWidth = this.paint.measureText(this.unitText.toString());
                            }
                        }
                        if (!isLimitTop) {
                            // recompute the vertical margins from the actual text heights
                            applyBigFont();
                            this.paint.setTextSize(valueTextSize);
                            Paint.FontMetricsInt valueMetrics = this.paint.getFontMetricsInt();
                            applySmallFont();
                            this.paint.setTextSize(timeTextSize);
                            Paint.FontMetricsInt timeMetrics = this.paint.getFontMetricsInt();
                            // Uses metrics at the sizes actually drawn, so shrunken text is
                            // centered correctly instead of relying on the cached full-size
                            // metrics.
                            float freeSpace = rectHeight - (valueMetrics.descent - valueMetrics.ascent)
                                    - (timeMetrics.descent - timeMetrics.ascent);
                            if (freeSpace > 0.0F) {
                                topMargin = freeSpace * 0.5F;
                            } else {
                                topMargin = this.density * 8.0F;
                            }
                            if (freeSpace > 0.0F) {
                                bottomMargin = freeSpace * 0.5F;
                            } else {
                                bottomMargin = this.density * 8.0F;
                            }
                        }
                        float rectCenterX = rectLeft + halfRectWidth;
                        float valueLeft = rectCenterX - (valueWidth + unitWidth) / 2.0F;
                        float valueBaseline = (isLimitTop ? rectHeight * 0.43F * 0.82F : -this.bigMetrics.ascent) + topMargin;
                        applyBigFont();
                        this.paint.setTextSize(valueTextSize);
                        canvas.drawText(this.valueText.toString(), valueLeft, valueBaseline, this.paint);
                        if (this.unitText.length() > 0) {
                            applyLabelFont();
                            this.paint.setTextSize(unitTextSize);
                            canvas.drawText(this.unitText.toString(), valueLeft + valueWidth, valueBaseline, this.paint);
                        }
                        applySmallFont();
                        this.paint.setTextSize(timeTextSize);
                        // The time text is shrunk separately so that it fits the inner width even
                        // when the value row already fits.
                        if (timeWidth > maxTextWidth && timeWidth > 0.0F) {
                            this.paint.setTextSize(timeTextSize * (maxTextWidth / timeWidth));
                            timeWidth = this.paint.measureText(this.timeText.toString());
                        }
                        float timeBaseline = rectHeight - (isLimitTop ? rectHeight * 0.3F * 0.18F : this.smallMetrics.descent) - bottomMargin;
                        canvas.drawText(this.timeText.toString(), rectCenterX - timeWidth / 2.0F, timeBaseline, this.paint);
                    }

                    // arrow under the bubble pointing at the selected bar
                    this.markerPath.reset();
                    float halfArrowWidth = arrowWidth / 2.0F;
                    // Keeps the arrow base on the straight part of the bubble's bottom edge, away
                    // from the rounded corners. The tip still points at the unclamped centerX.
                    float arrowCenterX = Math.min(Math.max(centerX, cornerRadius + halfArrowWidth), this.totalWidth - cornerRadius - halfArrowWidth);
                    float arrowLeft = arrowCenterX - halfArrowWidth;
                    // Starting one pixel inside the bubble avoids a visible seam between the
                    // bubble and the arrow.
                    float arrowTop = rectHeight - 1.0F;
                    this.markerPath.moveTo(arrowLeft, arrowTop);
                    this.markerPath.lineTo(arrowCenterX + halfArrowWidth, arrowTop);
                    float arrowBottom = rectHeight + arrowHeight;
                    this.markerPath.lineTo(centerX, arrowBottom);
                    this.markerPath.lineTo(arrowLeft, arrowTop);
                    if (highlight) {
                        this.paint.setColor(Color.argb(this.alpha, 255, 116, 56));
                    } else {
                        this.paint.setColor(Color.argb(this.alpha, 43, 187, 103));
                    }
                    canvas.drawPath(this.markerPath, this.paint);
                    this.paint.setStrokeWidth(this.density * 1.0F);
                    float lineStart = arrowBottom - 1.0F;
                    // The line ends above the lower of the bar top and a level half a bar width
                    // above the chart bottom, minus lineGap. It is skipped when it would have zero
                    // or negative length.
                    float lineEnd = Math.min(chartBottom - cylinderQuarter * 2.0F, barTop) - lineGap;
                    if (lineStart < lineEnd) {
                        canvas.drawLine(centerX, lineStart, centerX, lineEnd, this.paint);
                    }
                }
            }
        }
        // Labels for the other slots are shown only when the settings enable them, the period is 1
        // and enableOtherValues has been called.
        if (this.settings.isOtherValuesEnabled() && this.settings.getPeriod() == 1 && this.showOthers) {
            if (this.otherIndices == null) {
                this.otherIndices = new ArrayList<>();
            }
            this.otherIndices.clear();
            for (Integer index : this.dataMap.keySet()) {
                if (index.intValue() != this.selectedIndex) {
                    this.otherIndices.add(index);
                }
            }
            this.paint.setTypeface(this.numberTypeface);
            // The same 11dp label font that was measured in the constructor, scaled by
            // selectedScale so that the widest label fits 80% of a column.
            this.paint.setTextSize(toScaledPixels(11.0F, true) * this.selectedScale);
            this.paint.setColor(this.otherColor);
            // The count is also bounded by the slot count, so at most slotCount labels are drawn
            // even if the map has more keys.
            for (int i = 0; i < this.otherIndices.size() && i < this.settings.getSlotCount(); i++) {
                Integer index = this.otherIndices.get(i);
                int position = index;
                HashMap<String, Object> entry = this.dataMap.get(index);
                float value = getValue(entry);
                if (this.settings.getMetric() == 2) {
                    value = getValue(entry) / 60.0F;
                }
                if (value > 0.0F) {
                    float x = (position - 0.5F) * this.columnWidth;
                    // getGridStep() is where maxValue was read from in the constructor. The label
                    // sits at the value's y, but no lower than half a bar width above the chart
                    // bottom, and is drawn 4dp above that point.
                    float y = Math.min(chartBottom - cylinderQuarter * 2.0F, topPadding + (this.settings.getGridStep() - value) * valueStep);
                    String label;
                    if (this.settings.getMetric() == 2) {
                        label = DateUtil.formatMinutesSecondsPlain(getValue(entry) / 60.0F, true);
                    } else if (this.settings.getDecimals() == 0) {
                        label = String.valueOf(getValue(entry).intValue());
                    } else if (this.settings.getMetric() == 1) {
                        label = StepHelper.formatDecimal1(this.context, value);
                    } else {
                        label = StepHelper.formatDecimal2(this.context, value);
                    }
                    canvas.drawText(label, x - this.paint.measureText(label) / 2.0F, y - this.density * 4.0F, this.paint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height follows the measure spec; the width is always totalWidth, so the view
        // scrolls or is clipped by its parent rather than stretched.
        this.measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(this.totalWidth, this.measuredHeight);
    }

    public boolean isAnimating() {
        // Reports true from startAnimation until the fade task reaches 255 or the view is
        // detached.
        return this.animTask != null;
    }

    public void enableOtherValues() {
        this.showOthers = true;
        invalidate();
    }

    public void setSelectIndex(int selected) {
        // A change counts only when the index is not -1 and differs from the current one. Indices
        // missing from dataMap are ignored entirely.
        boolean selectIndexChanged = (selected == -1 || this.selectedIndex == selected) ? false : true;
        if (this.dataMap.containsKey(selected)) {
            this.selectedIndex = selected;
            // During a fade the new index is stored but no fade is restarted; the running fade
            // simply continues for the new slot.
            if (this.animTask != null) {
                return;
            }
            if (selectIndexChanged) {
                startAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Setting the index and full alpha first makes setSelectIndex see no change, so the bubble is
     * redrawn at once at full opacity without a fade.
     */
    public void selectAndReveal(int selected) {
        if (selected != -1 && this.selectedIndex != selected && this.dataMap.containsKey(selected)) {
            this.selectedIndex = selected;
            this.alpha = 255;
        }
        setSelectIndex(selected);
    }

    /**
     * Runs on the Timer thread. It only changes alpha and posts invalidate to the Handler, so all
     * drawing stays on the UI thread.
     */
    private class AlphaFadeTask extends TimerTask {
        private AlphaFadeTask() {
        }

        @Override
        public void run() {
            BarChartView2.this.alpha = BarChartView2.this.alpha + 2;
            // Clamping turns the last step from 254 to 256 into exactly 255, which the equality
            // check below depends on.
            BarChartView2.this.alpha = Math.min(BarChartView2.this.alpha, 255);
            if (BarChartView2.this.alpha == 255) {
                if (BarChartView2.this.animTimer != null) {
                    BarChartView2.this.animTimer.cancel();
                }
                // Clearing the task here makes isAnimating false and lets the next selection
                // change start a new fade.
                BarChartView2.this.animTask = null;
            }
            if (BarChartView2.this.handler != null) {
                // Posts invalidate on every tick, including the last one, so the final frame is
                // drawn at alpha 255.
                BarChartView2.this.handler.post(BarChartView2.this::invalidate);
            }
        }
    }

}
