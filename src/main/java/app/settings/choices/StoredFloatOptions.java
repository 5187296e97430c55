/*
 * Provides a choice set with spareB thresholds and spareG, and passes no segment table (null and
 * 0) to the base class. Labels are 1-based position strings. Each level's title label appends a
 * weight read from the shared static IntervalTables.weights array. loadTable fills that array from
 * preferences, from the configured text, or from built-in defaults, so labels show loaded weights
 * only if it has run first. tryUnlock refuses while no level is counted. In nonzero mode, the
 * value text names the label at levelCount + 1.
 */
package app.settings.choices;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

import app.base.StringDecoder;
import app.config.AppSettings;
import app.progress.StringIds;
import app.progress.UnitLabelIds;
import app.signal.LevelIconSet;
import app.signal.TextFormatter;
import app.signal.VersionCodes;
import scheduling.intervals.IntervalTables;

public class StoredFloatOptions
extends LevelIconSet {
    public StoredFloatOptions(Context context) {
        super(context, IntervalTables.spareB, IntervalTables.spareG, null, 0);
    }

    @Override
    protected CharSequence buildLabel(Context context, int labelRes, int index) {
        String title = context.getString(labelRes);
        String label = this.getLabels(context)[index];
        // Index 0 never shows a weight and uses the no-weight suffix. Higher indices read
        // weights[index], which must exist.
        if (index > 0) {
            // Without a locale the weight uses Float.toString. With a locale it is formatted to
            // one decimal place.
            String weight = String.valueOf(IntervalTables.weights[index]) + StringDecoder.decode("", "");
            Locale locale = AppSettings.getInstance().getLocale();
            if (locale != null) {
                weight = TextFormatter.formatDecimal(locale, IntervalTables.weights[index], 1) + StringDecoder.decode("", "");
            }
            // The joined title, label and weight text goes to applyHighlight along with the label
            // and weight strings on their own.
            return TextFormatter.applyHighlight(context, context.getString(StringIds.storedLabelFormat, title, label) + " " + context.getString(StringIds.storedWeightSuffix, weight), label, weight);
        }
        return TextFormatter.applyHighlight(context, context.getString(StringIds.storedLabelFormat, title, label) + " " + context.getString(StringIds.storedNoWeightSuffix), label, "");
    }

    @Override
    public CharSequence buildDetail(Context context, float value, int index) {
        if (index <= this.getLabels(context).length - 1) {
            return TextFormatter.formatPluralSpans(context, UnitLabelIds.storedDetail, (int)value, TextFormatter.abbreviateCount((int)value), this.getLabels(context)[index]);
        }
        return context.getString(StringIds.storedDetailMax);
    }

    @Override
    protected int mapIndex(int index) {
        return IntervalTables.levelMap[index];
    }

    @Override
    public CharSequence buildValueText(Context context, float value, int mode) {
        if (mode != 0) {
            // A zero value or the last level shows the maximum text. Any other value produces the
            // detail plural with the label at levelCount + 1.
            if (value != 0.0f && !this.isLast()) {
                return TextFormatter.formatPluralSpans(context, UnitLabelIds.storedDetail, (int)value, TextFormatter.abbreviateCount((int)value), this.getLabels(context)[this.levelCount + 1]);
            }
            return context.getString(StringIds.storedDetailMax);
        }
        // Mode 0 ignores the level and shows only the coloured item count.
        return TextFormatter.formatPluralColored(context, UnitLabelIds.itemValue, (int)value, TextFormatter.abbreviateCount((int)value), "");
    }

    @Override
    public CharSequence buildAltValueText(Context context, float value, int mode) {
        if (mode != 0) {
            if (value != 0.0f && !this.isLast()) {
                return TextFormatter.formatPluralStyled(context, UnitLabelIds.storedDetail, (int)value, TextFormatter.abbreviateCount((int)value), this.getLabels(context)[this.levelCount + 1]);
            }
            return context.getString(StringIds.storedDetailMax);
        }
        return TextFormatter.formatPluralTinted(context, UnitLabelIds.itemValue, (int)value, TextFormatter.abbreviateCount((int)value), "");
    }

    @Override
    protected CharSequence buildFormattedLabel(Context context, int labelRes, int index) {
        return context.getString(StringIds.storedFormattedLabel, new Object[]{context.getString(labelRes)});
    }

    @Override
    public double getRawValue() {
        return AppSettings.getInstance().getStatValue(this.appContext.get(), 1);
    }

    @Override
    public boolean tryUnlock(String key, boolean value, SharedPreferences.Editor editor) {
        // With no level counted, it returns false without calling the base or touching the editor.
        if (this.levelCount == 0) {
            return false;
        }
        return super.tryUnlock(key, value, editor);
    }

    @Override
    public int getKeyPrefix() {
        return 0;
    }

    /*
     * Loads the weight table, from preferences when it was stored by the current
     * version, otherwise from the settings; falls back to the built-in defaults.
     */
    public void loadTable(SharedPreferences.Editor editor) {
        // The table key comes from keyFor, and the version key is derived from it.
        String key = this.keyFor(StringDecoder.decode("", ""));
        SharedPreferences prefs = this.prefs;
        String versionKey = key + StringDecoder.decode("", "");
        boolean ownEditor = false;
        // A stored version of 0 means nothing was saved. Only an exact match with the current
        // version lets the stored table be used, and that path never re-saves.
        int storedVersion = prefs.getInt(versionKey, 0);
        int currentVersion = VersionCodes.current();
        String table = "";
        boolean save;
        if (storedVersion != 0 && storedVersion == currentVersion) {
            table = this.prefs.getString(key, "");
            save = false;
        } else {
            // The configured text is adopted and marked for saving only when it is empty or
            // contains the decoded string. Any other configured value is ignored, which leaves the
            // table empty and leads to the defaults below. An empty configured value is still
            // saved together with the version.
            String configured = AppSettings.getInstance().getWeightsConfig();
            if (TextUtils.isEmpty(configured) || configured.contains(StringDecoder.decode("", ""))) {
                table = configured;
                save = true;
            } else {
                save = false;
            }
        }
        if (!TextUtils.isEmpty(table)) {
            // Parsing writes into the existing array in place, so a list shorter than the array
            // leaves the later weights as they were. Parts beyond the array's length are ignored.
            String[] parts = table.split(StringDecoder.decode("", ""));
            int n;
            if (parts != null && (n = parts.length) > 0) {
                for (int i = 0; i < n; ++i) {
                    if (i >= IntervalTables.weights.length) continue;
                    try {
                        IntervalTables.weights[i] = Float.parseFloat(parts[i]);
                    }
                    catch (Exception exception) {
                        // One unparsable part replaces the shared array with the defaults,
                        // discards the values parsed so far, and cancels the save.
                        IntervalTables.weights = new float[]{0.0f, 42.4f, 47.1f, 52.6f, 56.1f, 63.5f, 70.8f, 72.8f, 76.2f, 82.4f, 83.9f, 86.6f, 87.7f, 91.8f, 92.4f, 95.5f, 97.6f, 98.8f};
                        save = false;
                        break;
                    }
                }
            } else {
                IntervalTables.weights = new float[]{0.0f, 42.4f, 47.1f, 52.6f, 56.1f, 63.5f, 70.8f, 72.8f, 76.2f, 82.4f, 83.9f, 86.6f, 87.7f, 91.8f, 92.4f, 95.5f, 97.6f, 98.8f};
            }
        } else {
            IntervalTables.weights = new float[]{0.0f, 42.4f, 47.1f, 52.6f, 56.1f, 63.5f, 70.8f, 72.8f, 76.2f, 82.4f, 83.9f, 86.6f, 87.7f, 91.8f, 92.4f, 95.5f, 97.6f, 98.8f};
        }
        // The version and the table are written together. A caller-supplied editor is left for the
        // caller to commit, while an editor created here is applied at once.
        if (save) {
            if (editor == null) {
                editor = this.prefs.edit();
                ownEditor = true;
            }
            editor.putInt(key + StringDecoder.decode("", ""), currentVersion).putString(key, table);
            if (ownEditor) {
                editor.apply();
            }
        }
    }

    @Override
    protected void loadLabels(Context context, String[] labels) {
        // Each label is its 1-based position put into defaultCount, so index 0 gets "1".
        for (int i = 0; i < labels.length; ++i) {
            labels[i] = context.getString(IntervalTables.defaultCount, new Object[]{String.valueOf(i + 1)});
        }
    }
}
