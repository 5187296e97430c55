/*
 * Provides a choice set whose thresholds are intervalDays, with the step arrays handed to
 * LevelIconSet and levels translated through stepTable. The current value is stat slot 3, and the
 * key prefix is 3. Every label comes from the entryEnd plural resource, with the threshold as both
 * the quantity and the text. If that lookup fails, the labels are rebuilt from singular or plural
 * fallback strings. The value texts use the same countValue plural resource as CountOptions.
 */
package app.settings.choices;

import android.content.Context;
import android.content.res.Resources;

import app.config.AppSettings;
import app.progress.StringIds;
import app.progress.UnitLabelIds;
import app.signal.LevelIconSet;
import app.signal.TextFormatter;
import scheduling.intervals.IntervalTables;

public class QuantityOptions
extends LevelIconSet {
    public QuantityOptions(Context context) {
        super(context, IntervalTables.intervalDays, IntervalTables.stepCodes, IntervalTables.stepTotal, IntervalTables.stepSegments);
    }

    @Override
    protected CharSequence buildLabel(Context context, int labelRes, int index) {
        // The threshold is given as plain decimal text, not an abbreviated count.
        return TextFormatter.highlightFormatted(context, StringIds.quantityLabelFormat, context.getString(labelRes), String.valueOf(IntervalTables.intervalDays[index]));
    }

    @Override
    public CharSequence buildDetail(Context context, float value, int index) {
        if (index <= this.getLabels(context).length - 1) {
            // The truncated value chooses the plural form, and the label at the same index fills
            // the second slot.
            return TextFormatter.formatPluralSpans(context, UnitLabelIds.quantityDetail, (int)value, String.valueOf((int)value), this.getLabels(context)[index]);
        }
        return context.getString(StringIds.quantityDetailMax);
    }

    @Override
    protected int mapIndex(int index) {
        return IntervalTables.stepTable[index];
    }

    @Override
    public CharSequence buildValueText(Context context, float value, int mode) {
        // A value of 0.9 is truncated to 0 before it chooses the plural form.
        return TextFormatter.formatPluralSpans(context, UnitLabelIds.countValue, (int)value, String.valueOf((int)value), "");
    }

    @Override
    public CharSequence buildAltValueText(Context context, float value, int mode) {
        return TextFormatter.formatPluralStyled(context, UnitLabelIds.countValue, (int)value, String.valueOf((int)value), "");
    }

    @Override
    protected CharSequence buildFormattedLabel(Context context, int labelRes, int index) {
        return context.getString(StringIds.quantityFormattedLabel, new Object[]{context.getString(labelRes), String.valueOf(IntervalTables.intervalDays[index])});
    }

    @Override
    public double getRawValue() {
        return AppSettings.getInstance().getStatValue(this.appContext.get(), 3);
    }

    @Override
    public int getKeyPrefix() {
        return 3;
    }

    @Override
    protected void loadLabels(Context context, String[] labels) {
        try {
            for (int i = 0; i < labels.length; ++i) {
                // Every slot is filled, including the last. This needs intervalDays to be at least
                // as long as labels.
                labels[i] = context.getResources().getQuantityString(IntervalTables.entryEnd, IntervalTables.intervalDays[i], new Object[]{String.valueOf(IntervalTables.intervalDays[i])});
            }
        }
        catch (Resources.NotFoundException notFoundException) {
            // A failure on any entry rebuilds every label from the fallback strings, discarding
            // any already set.
            notFoundException.printStackTrace();
            // Plural resource missing: fall back to plain strings for every entry
            for (int i = 0; i < labels.length; ++i) {
                // Thresholds of 0 or 1 take the singular fallback, and thresholds of 2 or more
                // take the plural one.
                if (IntervalTables.intervalDays[i] < 2) {
                    labels[i] = context.getString(StringIds.singleCountFallback, String.valueOf(IntervalTables.intervalDays[i]));
                    continue;
                }
                labels[i] = context.getString(StringIds.pluralCountFallback, String.valueOf(IntervalTables.intervalDays[i]));
            }
        }
    }
}
