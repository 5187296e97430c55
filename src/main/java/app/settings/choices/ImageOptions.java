/*
 * Provides the image-based choice set, with thresholds in spareA and the firstGroup arrays handed
 * to LevelIconSet. A static helper maps a raw value to a level, then picks a base image id from
 * firstGroupIds and an overlay id from firstGroupSteps and merges the two into one bitmap. A
 * second static helper maps a value to a secondGroupIds string id. Instance hooks format labels
 * and value text with abbreviated counts and read stat slot 0. After each refreshLevel, the
 * reached levels are mirrored into the shared static timestampsB array as 1 or 0 flags.
 */
package app.settings.choices;

import android.content.Context;
import android.graphics.Bitmap;

import app.config.AppSettings;
import app.progress.StringIds;
import app.progress.UnitLabelIds;
import app.signal.BitmapSquarer;
import app.signal.LevelIconSet;
import app.signal.TextFormatter;
import scheduling.intervals.IntervalTables;

public class ImageOptions
extends LevelIconSet {
    public ImageOptions(Context context) {
        super(context, IntervalTables.spareA, IntervalTables.firstGroupIds, IntervalTables.firstGroupSteps, IntervalTables.firstGroupSegments);
    }

    public static Bitmap getBitmap(Context context, int value) {
        int[] thresholds = IntervalTables.spareA;
        int level;
        // Values below the first threshold get level 0. Otherwise the loop looks for the half-open
        // interval from spareA[i] up to spareA[i+1] that holds the value, and uses the last level
        // if no interval matches first. For example, with thresholds 0, 10 and 50, a value of 20
        // gives level 1 and a value of 80 gives level 2.
        if (value >= thresholds[0]) {
            level = thresholds.length - 1;
            int i = 0;
            while (i < IntervalTables.spareA.length) {
                int next = i + 1;
                if (i == IntervalTables.spareA.length - 1) {
                    level = i;
                } else if (value >= IntervalTables.spareA[i] && value < IntervalTables.spareA[next]) {
                    level = i;
                    break;
                }
                i = next;
            }
        } else {
            level = 0;
        }
        int baseId = IntervalTables.firstGroupIds[level];
        int stepIndex;
        // The last level uses the last step image. Any other level divides (level + step count -
        // 1) by firstGroupSegments and caps the result at the last step. For example, with 4 steps
        // and 3 segments, level 5 gives (5 + 3) / 3 = 2.
        if (level >= IntervalTables.firstGroupIds.length - 1) {
            stepIndex = IntervalTables.firstGroupSteps.length - 1;
        } else {
            stepIndex = Math.min((level + IntervalTables.firstGroupSteps.length - 1) / IntervalTables.firstGroupSegments, IntervalTables.firstGroupSteps.length - 1);
        }
        int[] ids = new int[]{baseId, IntervalTables.firstGroupSteps[stepIndex]};
        // Either load can come back null, and the branch below handles every combination of null
        // and non-null.
        Bitmap base = AppSettings.getInstance().loadBitmap(context, ids[0]);
        Bitmap overlay = AppSettings.getInstance().loadBitmap(context, ids[1]);
        // Combine both images when present, otherwise square up whichever one loaded
        if (base != null && overlay != null || base == null && overlay == null) {
            if (base != null) {
                return BitmapSquarer.overlayCentered(overlay, base);
            }
            return null;
        }
        // Exactly one image loaded at this point, so the non-null one is made square on its own.
        return BitmapSquarer.makeSquare(base == null ? overlay : base);
    }

    public static int indexForValue(int value) {
        // Scans from the highest threshold down and returns the string id of the first threshold
        // the value reaches. A value below every threshold gets the first id. For example, with
        // thresholds 0, 10 and 50, a value of 12 returns secondGroupIds[1]. secondGroupIds must be
        // at least as long as spareA.
        for (int i = IntervalTables.spareA.length - 1; i >= 0; --i) {
            if (value >= IntervalTables.spareA[i]) {
                return IntervalTables.secondGroupIds[i];
            }
        }
        return IntervalTables.secondGroupIds[0];
    }

    @Override
    protected CharSequence buildLabel(Context context, int labelRes, int index) {
        return TextFormatter.formatPlural(context, UnitLabelIds.imageLabel, context.getString(labelRes), IntervalTables.spareA[index], TextFormatter.abbreviateCount(IntervalTables.spareA[index]));
    }

    @Override
    public CharSequence buildDetail(Context context, float value, int index) {
        if (index <= this.getLabels(context).length - 1) {
            // The detail pairs the abbreviated value with the label stored at the same index.
            return TextFormatter.formatPluralSpans(context, UnitLabelIds.imageDetail, (int)value, TextFormatter.abbreviateCount((int)value), this.getLabels(context)[index]);
        }
        return context.getString(StringIds.imageDetailMax);
    }

    @Override
    protected int mapIndex(int index) {
        return IntervalTables.shortLevelMap[index];
    }

    @Override
    public CharSequence buildValueText(Context context, float value, int mode) {
        // A nonzero mode selects the span formatter, and mode 0 selects the coloured one.
        // buildAltValueText makes the same choice between the styled and tinted variants.
        if (mode != 0) {
            return TextFormatter.formatPluralSpans(context, UnitLabelIds.itemValue, (int)value, TextFormatter.abbreviateCount((int)value), "");
        }
        return TextFormatter.formatPluralColored(context, UnitLabelIds.itemValue, (int)value, TextFormatter.abbreviateCount((int)value), "");
    }

    @Override
    public CharSequence buildAltValueText(Context context, float value, int mode) {
        if (mode != 0) {
            return TextFormatter.formatPluralStyled(context, UnitLabelIds.itemValue, (int)value, TextFormatter.abbreviateCount((int)value), "");
        }
        return TextFormatter.formatPluralTinted(context, UnitLabelIds.itemValue, (int)value, TextFormatter.abbreviateCount((int)value), "");
    }

    @Override
    protected CharSequence buildFormattedLabel(Context context, int labelRes, int index) {
        return context.getString(StringIds.imageFormattedLabel, new Object[]{context.getString(labelRes), context.getString(StringIds.imageFormattedSuffix)});
    }

    @Override
    public double getRawValue() {
        return AppSettings.getInstance().getStatValue(this.appContext.get(), 0);
    }

    @Override
    public int getKeyPrefix() {
        return 1;
    }

    @Override
    public int refreshLevel() {
        // The base result n is computed first. Then flag i is set to 1 for every level up to and
        // including n, and to 0 for the rest. For example, n = 2 with 5 levels gives 1,1,1,0,0.
        // The array is created only once, sized by getLevelCount, and is shared statically, so
        // later calls keep its first length.
        int n = super.refreshLevel();
        if (IntervalTables.timestampsB == null) {
            IntervalTables.timestampsB = new long[this.getLevelCount()];
        }
        for (int i = 0; i < IntervalTables.timestampsB.length; ++i) {
            boolean reached = i <= n;
            IntervalTables.timestampsB[i] = reached ? 1L : 0L;
        }
        return n;
    }

    @Override
    protected void loadLabels(Context context, String[] labels) {
        int n = labels.length;
        int idCount = IntervalTables.secondGroupIds.length;
        for (int i = 0; i < n; ++i) {
            // Slots beyond the length of secondGroupIds are skipped and keep whatever they held
            // before.
            if (i >= idCount) continue;
            labels[i] = context.getString(IntervalTables.secondGroupIds[i]);
        }
    }
}
