/*
 * Provides the distance choice set in miles. Thresholds come from spareF, and the current value is
 * stat slot 2 multiplied into miles before it is returned. The class reports float mode to the
 * base class. Every value and detail text pairs the formatNumber output with a unit string that
 * unitFor chooses from the value. Labels come from milesBandTable: entries equal to
 * milesBandFormat get the matching spareF threshold inserted, and every other entry is used as a
 * plain string.
 */
package app.settings.choices;

import android.content.Context;

import app.config.AppSettings;
import app.progress.StringIds;
import app.signal.LevelIconSet;
import app.signal.TextFormatter;
import scheduling.intervals.IntervalTables;

public class MilesOptions
extends LevelIconSet {
    public MilesOptions(Context context) {
        // Unlike the classes that pass a segment table value, this one passes a fixed segment
        // count of 3.
        super(context, IntervalTables.spareF, IntervalTables.emptyBands, IntervalTables.codeTable, 3);
    }

    @Override
    protected CharSequence buildLabel(Context context, int labelRes, int index) {
        // The threshold is formatted through formatCount with the valueWithUnit pattern and then
        // set into the distance label pattern.
        return TextFormatter.highlightFormatted(context, StringIds.distanceLabelFormat, context.getString(labelRes), this.formatCount(context, StringIds.valueWithUnit, IntervalTables.spareF[index]));
    }

    @Override
    public CharSequence buildDetail(Context context, float value, int index) {
        if (index <= this.getLabels(context).length - 1) {
            // An index within the labels gets the formatted value with its unit plus the label at
            // that index. An index past the end gets the maximum text.
            return TextFormatter.formatSpans(context, StringIds.distanceDetailFormat, context.getString(StringIds.valueWithUnit, TextFormatter.formatNumber(value), this.unitFor(context, value)), this.getLabels(context)[index]);
        }
        return context.getString(StringIds.distanceDetailMax);
    }

    @Override
    protected int mapIndex(int index) {
        return IntervalTables.levelTable[index];
    }

    @Override
    public CharSequence buildValueText(Context context, float value, int mode) {
        if (mode != 0) {
            // A nonzero mode uses the limited span formatter with a final argument of 1, and mode
            // 0 uses the coloured formatter. The alternate text below mirrors this with the styled
            // and tinted formatters.
            return TextFormatter.formatSpansLimited(context, StringIds.distanceValueFormat, TextFormatter.formatNumber(value), this.unitFor(context, value), 1);
        }
        return TextFormatter.formatColored(context, StringIds.distanceValueFormat, TextFormatter.formatNumber(value), this.unitFor(context, value));
    }

    @Override
    public CharSequence buildAltValueText(Context context, float value, int mode) {
        if (mode != 0) {
            return TextFormatter.formatStyled(context, StringIds.distanceValueFormat, TextFormatter.formatNumber(value), this.unitFor(context, value), 1);
        }
        return TextFormatter.formatTinted(context, StringIds.distanceValueFormat, TextFormatter.formatNumber(value), this.unitFor(context, value));
    }

    @Override
    protected CharSequence buildFormattedLabel(Context context, int labelRes, int index) {
        return context.getString(StringIds.distanceFormattedLabel, new Object[]{context.getString(labelRes), this.formatCount(context, StringIds.valueWithUnit, IntervalTables.spareF[index])});
    }

    @Override
    public double getRawValue() {
        // The conversion happens here, so every caller of getRawValue sees miles. For example, a
        // stored 10 becomes about 6.21.
        return this.toMiles(AppSettings.getInstance().getStatValue(this.appContext.get(), 2));
    }

    @Override
    public int getKeyPrefix() {
        // MilesOptions and PairedOptions both use prefix 4, and both read stat slot 2.
        return 4;
    }

    // Kilometres to miles
    double toMiles(double d) {
        return d * 0.6213700175285339;
    }

    @Override
    protected boolean isFloatMode() {
        return true;
    }

    @Override
    protected void loadLabels(Context context, String[] labels) {
        int count = labels.length;
        int bandCount = IntervalTables.milesBandTable.length;
        for (int i = 0; i < count; ++i) {
            // Slots beyond milesBandTable are skipped and left unchanged.
            if (i >= bandCount) continue;
            // This compares resource ids: only the format entry takes the threshold as an
            // argument.
            if (IntervalTables.milesBandTable[i] == StringIds.milesBandFormat) {
                labels[i] = context.getString(IntervalTables.milesBandTable[i], new Object[]{String.valueOf(IntervalTables.spareF[i])});
                continue;
            }
            labels[i] = context.getString(IntervalTables.milesBandTable[i]);
        }
    }
}
