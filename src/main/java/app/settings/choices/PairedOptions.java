/*
 * Provides the distance choice set in the stored unit, using spareE thresholds and stat slot 2 as
 * read, with no conversion. The value, detail and label texts always use the single distanceUnit
 * string rather than a unit chosen from the value. The class reports float mode to the base class.
 * Labels come from bandTable: entries equal to distanceBandFormat get the matching spareE
 * threshold inserted, and all other entries are plain strings.
 */
package app.settings.choices;

import android.content.Context;

import app.config.AppSettings;
import app.progress.StringIds;
import app.signal.LevelIconSet;
import app.signal.TextFormatter;
import scheduling.intervals.IntervalTables;

public class PairedOptions
extends LevelIconSet {
    public PairedOptions(Context context) {
        // The constructor arguments match MilesOptions except for the threshold array and the
        // second table, and the segment count is again fixed at 3.
        super(context, IntervalTables.spareE, IntervalTables.emptyLevels, IntervalTables.codeTable, 3);
    }

    @Override
    protected CharSequence buildLabel(Context context, int labelRes, int index) {
        // The threshold and distanceUnit go through valueWithUnit first, and the result is placed
        // into the distance label pattern after the title.
        return TextFormatter.highlightFormatted(context, StringIds.distanceLabelFormat, context.getString(labelRes), context.getString(StringIds.valueWithUnit, String.valueOf(IntervalTables.spareE[index]), context.getString(StringIds.distanceUnit)));
    }

    @Override
    public CharSequence buildDetail(Context context, float value, int index) {
        if (index <= this.getLabels(context).length - 1) {
            // An index within the labels gets the formatted value with the unit plus that label.
            // An index past the end gets the maximum text.
            return TextFormatter.formatSpans(context, StringIds.distanceDetailFormat, context.getString(StringIds.valueWithUnit, TextFormatter.formatNumber(value), context.getString(StringIds.distanceUnit)), this.getLabels(context)[index]);
        }
        return context.getString(StringIds.distanceDetailMax);
    }

    @Override
    protected int mapIndex(int index) {
        return IntervalTables.levelTable[index];
    }

    @Override
    public CharSequence buildValueText(Context context, float value, int mode) {
        // A nonzero mode uses the limited span formatter with a final argument of 1, and mode 0
        // uses the coloured formatter.
        if (mode != 0) {
            return TextFormatter.formatSpansLimited(context, StringIds.distanceValueFormat, TextFormatter.formatNumber(value), context.getString(StringIds.distanceUnit), 1);
        }
        return TextFormatter.formatColored(context, StringIds.distanceValueFormat, TextFormatter.formatNumber(value), context.getString(StringIds.distanceUnit));
    }

    @Override
    public CharSequence buildAltValueText(Context context, float value, int mode) {
        if (mode != 0) {
            return TextFormatter.formatStyled(context, StringIds.distanceValueFormat, TextFormatter.formatNumber(value), context.getString(StringIds.distanceUnit), 1);
        }
        return TextFormatter.formatTinted(context, StringIds.distanceValueFormat, TextFormatter.formatNumber(value), context.getString(StringIds.distanceUnit));
    }

    @Override
    protected CharSequence buildFormattedLabel(Context context, int labelRes, int index) {
        return context.getString(StringIds.distanceFormattedLabel, new Object[]{context.getString(labelRes), context.getString(StringIds.valueWithUnit, String.valueOf(IntervalTables.spareE[index]), context.getString(StringIds.distanceUnit))});
    }

    @Override
    public double getRawValue() {
        // Returns stat slot 2 as stored, whereas MilesOptions scales the same slot.
        return AppSettings.getInstance().getStatValue(this.appContext.get(), 2);
    }

    @Override
    public int getKeyPrefix() {
        // This is the same prefix that MilesOptions returns.
        return 4;
    }

    @Override
    protected boolean isFloatMode() {
        return true;
    }

    @Override
    protected void loadLabels(Context context, String[] labels) {
        int count = labels.length;
        int bandCount = IntervalTables.bandTable.length;
        for (int i = 0; i < count; ++i) {
            // Slots beyond bandTable are skipped and left unchanged.
            if (i >= bandCount) continue;
            // Only the entry whose resource id equals distanceBandFormat receives the threshold as
            // a format argument.
            if (IntervalTables.bandTable[i] == StringIds.distanceBandFormat) {
                labels[i] = context.getString(IntervalTables.bandTable[i], new Object[]{String.valueOf(IntervalTables.spareE[i])});
                continue;
            }
            labels[i] = context.getString(IntervalTables.bandTable[i]);
        }
    }
}
