/*
 * Supplies the count-based choice set to LevelIconSet by passing it the spareC thresholds and
 * three other IntervalTables arrays, then overriding the hooks that turn a threshold or the
 * current value into labels, detail lines and value text. The current value is read from
 * AppSettings stat slot 4, and level indices are translated through groupEntries. Stored values
 * are written as entries of spareD and read back by a linear search over that array. Every label
 * except the last comes from a plural resource, with fixed strings for thresholds 1 and 3, and the
 * final label is always a fixed string.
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

public class CountOptions
extends LevelIconSet {
    public CountOptions(Context context) {
        super(context, IntervalTables.spareC, IntervalTables.emptyEntries, IntervalTables.groupCodes, IntervalTables.groupSegments);
    }

    @Override
    protected CharSequence buildLabel(Context context, int labelRes, int index) {
        // The threshold is passed twice: once as the plural quantity that chooses the grammatical
        // form, and once as the text put into the pattern.
        return TextFormatter.formatPlural(context, UnitLabelIds.countLabel, context.getString(labelRes), IntervalTables.spareC[index], String.valueOf(IntervalTables.spareC[index]));
    }

    @Override
    public CharSequence buildDetail(Context context, float value, int index) {
        // Any index up to the last label slot gets a detail built from the value and that index's
        // threshold. An index past the labels gets the fixed maximum text. The float is truncated,
        // so a value of 2.9 shows as 2.
        if (index <= this.getLabels(context).length - 1) {
            return TextFormatter.formatPluralSpans(context, UnitLabelIds.countDetail, (int)value, String.valueOf((int)value), String.valueOf(IntervalTables.spareC[index]));
        }
        return context.getString(StringIds.countDetailMax);
    }

    @Override
    protected int mapIndex(int index) {
        // The index must lie within groupEntries.
        return IntervalTables.groupEntries[index];
    }

    @Override
    public CharSequence buildValueText(Context context, float value, int mode) {
        return TextFormatter.formatPluralSpans(context, UnitLabelIds.countValue, (int)value, String.valueOf((int)value), "");
    }

    @Override
    public CharSequence buildAltValueText(Context context, float value, int mode) {
        return TextFormatter.formatPluralStyled(context, UnitLabelIds.countValue, (int)value, String.valueOf((int)value), "");
    }

    @Override
    protected CharSequence buildFormattedLabel(Context context, int labelRes, int index) {
        return context.getString(StringIds.countFormattedLabel, new Object[]{context.getString(labelRes)});
    }

    @Override
    public double getRawValue() {
        // Reads the raw number from stat slot 4, using the context held by the base class.
        return AppSettings.getInstance().getStatValue(this.appContext.get(), 4);
    }

    @Override
    public int getKeyPrefix() {
        return 2;
    }

    @Override
    protected int toStored(int value) {
        // This is the inverse of encodeValue. It returns the position of the first spareD entry
        // equal to value, so a duplicate resolves to its lowest index, and it returns -1 when
        // nothing matches.
        for (int i = 0; i < IntervalTables.spareD.length; ++i) {
            if (IntervalTables.spareD[i] != value) continue;
            return i;
        }
        return -1;
    }

    @Override
    protected int encodeValue(int index) {
        return IntervalTables.spareD[index];
    }

    @Override
    protected void loadLabels(Context context, String[] labels) {
        try {
            // The loop stops one short of the end because the final slot is filled separately
            // after both loops.
            for (int i = 0; i < labels.length - 1; ++i) {
                if (IntervalTables.spareC[i] == 1) {
                    labels[i] = context.getResources().getString(StringIds.countOneLabel);
                    continue;
                }
                if (IntervalTables.spareC[i] == 3) {
                    labels[i] = context.getResources().getString(StringIds.countThreeLabel);
                    continue;
                }
                labels[i] = context.getResources().getQuantityString(IntervalTables.entryStart, IntervalTables.spareC[i], new Object[]{String.valueOf(IntervalTables.spareC[i])});
            }
        }
        catch (Resources.NotFoundException notFoundException) {
            // A failure on any entry rebuilds the whole array, so labels already taken from the
            // plural resource are overwritten with the fallback strings.
            notFoundException.printStackTrace();
            // Plural resource missing: fall back to plain strings for every entry
            for (int i = 0; i < labels.length - 1; ++i) {
                if (IntervalTables.spareC[i] == 1) {
                    labels[i] = context.getResources().getString(StringIds.countOneLabel);
                    continue;
                }
                if (IntervalTables.spareC[i] == 3) {
                    labels[i] = context.getResources().getString(StringIds.countThreeLabel);
                    continue;
                }
                labels[i] = context.getResources().getString(StringIds.pluralCountFallback, new Object[]{String.valueOf(IntervalTables.spareC[i])});
            }
        }
        // This runs after either path, so the last label is set even when the fallback loop ran.
        labels[labels.length - 1] = context.getResources().getString(StringIds.countLastLabel);
    }
}
