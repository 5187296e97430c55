/*
 * Base class for a family of level trackers. Each subclass supplies a raw value (getRawValue) that
 * LevelProgress turns into a reached level, plus per-level labels and text. This class maps levels
 * to icon resources for ImageViews and RemoteViews. A static cache holds five shared instances,
 * rebuilt when the locale changes. announceIfChanged refreshes each cached set and stores the
 * labels of levels newly reached since the last call.
 */
package app.signal;

import app.base.StringDecoder;
import app.progress.LevelProgress;
import app.progress.StringIds;
import app.settings.choices.CountOptions;
import app.settings.choices.ImageOptions;
import app.settings.choices.MilesOptions;
import app.settings.choices.PairedOptions;
import app.settings.choices.QuantityOptions;
import app.settings.choices.StoredFloatOptions;

import app.config.AppSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

import scheduling.intervals.IntervalTables;
import app.util.LocaleUtils;

public abstract class LevelIconSet extends LevelProgress {
    /**
     * Level count last returned by setCurrentValue in refreshLevel; the label setters and
     * getDetail compare indexes against it to tell reached levels from unreached ones.
     */
    public int levelCount;
    /**
     * Reused result array for applyIcons; see the note above its creation there.
     */
    private int[] iconPair;
    /**
     * Per-level labels, loaded once by getLabels and kept for this instance's lifetime.
     */
    private String[] labels;
    /**
     * Shared cache for getIconSets: five slots in a fixed order, with slot 4 varying by layout
     * setting.
     */
    private static LevelIconSet[] cachedSets;

    protected final int[] primaryIcons;
    protected final int[] secondaryIcons;
    /**
     * Number of consecutive levels that share one secondary icon; secondary entry 0 is left for
     * the no-level case, so level n uses entry n / stepSize + 1.
     */
    private final int stepSize;
    /**
     * Highest level whose label has been stored by announceNewLevels; -1 means none yet, so the
     * first announcement starts from level 0.
     */
    public int shownLevel;
    protected WeakReference<Context> appContext;
    /**
     * Locale captured at construction; localeChanged treats a cleared reference as a change, which
     * forces the cache to rebuild.
     */
    private final WeakReference<Locale> locale;

    public LevelIconSet(Context context, int[] thresholds, int[] primaryIcons, int[] secondaryIcons, int stepSize) {
        super(AppSettings.get().preferences(context), thresholds);
        this.shownLevel = -1;
        this.appContext = new WeakReference<>(context.getApplicationContext());
        this.primaryIcons = primaryIcons;
        this.secondaryIcons = secondaryIcons;
        this.stepSize = stepSize;
        this.locale = new WeakReference<>(LocaleUtils.currentLocale(context));
        // Computes levelCount immediately, so a new instance has a level before any caller reads
        // it.
        refreshLevel();
    }

    private static String elementAt(String[] array, int index) {
        if (array == null) return null;
        if (index < 0 || index >= array.length) return null;
        return array[index];
    }

    /**
     * Builds or refreshes the cache first, then returns the first cached set whose class is type
     * or a subclass of it; null when type is null or nothing matches.
     */
    public static <T extends LevelIconSet> T findInstance(Context context, Class<T> type) {
        LevelIconSet[] sets = getIconSets(context);
        if (type == null) return null;
        for (LevelIconSet set : sets) {
            if (set == null) continue;
            if (type.isAssignableFrom(set.getClass())) {
                try { return type.cast(set); } catch (ClassCastException ignored) { return null; }
            }
        }
        return null;
    }

    /** This set's place among getIconSets, or -1 when it is not one of the cached sets. */
    public int getIndex() {
        LevelIconSet[] sets = cachedSets;
        if (sets != null) {
            for (int i = 0; i < sets.length; i++) {
                if (sets[i] == this) return i;
            }
        }
        return -1;
    }

    public static synchronized LevelIconSet getIconSet(Context context, int index) {
        LevelIconSet[] sets = getIconSets(context);
        if (index < 0 || index >= sets.length) return null;
        return sets[index];
    }

    /**
     * Both static accessors are synchronized on the class, so cache checks and rebuilds run one at
     * a time. Slots 0 to 3 survive a layout switch; only slot 4 is replaced when its kind no
     * longer matches the alt setting.
     */
    public static synchronized LevelIconSet[] getIconSets(Context context) {
        boolean alt = AppSettings.get().isAltLayout(context, "");

        // Rebuild the cache when it is malformed or was built for another locale.
        LevelIconSet[] sets = cachedSets;
        if (sets != null) {
            if (sets.length != 5) {
                sets = null;
            } else {
                LevelIconSet first = sets[0];
                boolean regenerate = false;
                if (first == null || first.localeChanged(LocaleUtils.currentLocale(context))) {
                    regenerate = true;
                }
                if (regenerate) sets = null;
            }
        }

        if (sets == null) {
            sets = new LevelIconSet[5];
            sets[0] = new StoredFloatOptions(context);
            sets[1] = new ImageOptions(context);
            sets[2] = new CountOptions(context);
            sets[3] = new QuantityOptions(context);
            if (alt) {
                sets[4] = new PairedOptions(context);
            } else {
                sets[4] = new MilesOptions(context);
            }
        } else if (alt) {
            if (!(sets[4] instanceof PairedOptions)) {
                sets[4] = new PairedOptions(context);
            }
        } else {
            if (!(sets[4] instanceof MilesOptions)) {
                sets[4] = new MilesOptions(context);
            }
        }

        cachedSets = sets;
        return sets;
    }

    // Stores the label of every level reached since the last announcement.
    private static void announceNewLevels(Context context, LevelIconSet set, String stateKey, String[] labels) {
        int previous = set.shownLevel;
        int current = set.getCurrentLevel();
        if (previous != current) {
            for (int i = 0; i <= current; i++) {
                if (i > previous) {
                    String label = elementAt(labels, i);
                    if (label != null) {
                        AppSettings.get().storeLabel(context, stateKey, label);
                    }
                }
            }
            set.shownLevel = current;
        }
    }

    /**
     * Refreshes every cached set, even after a change is found, and returns true if any set's
     * level count moved. Each set is paired with its own state key and label table; PairedOptions
     * and MilesOptions share labelsD.
     */
    public static synchronized boolean announceIfChanged(Context context) {
        boolean changed = false;
        LevelIconSet[] sets = getIconSets(context);
        for (LevelIconSet set : sets) {
            int before = set.levelCount;
            int after = set.refreshLevel();
            if (!changed && before != after) changed = true;

            String key = null;
            String[] labels = null;
            if (set instanceof StoredFloatOptions) {
                key = StringDecoder.decode("", "");
                labels = IntervalTables.labelsA;
            } else if (set instanceof ImageOptions) {
                key = StringDecoder.decode("", "");
                labels = IntervalTables.labelsB;
            } else if (set instanceof CountOptions) {
                key = StringDecoder.decode("", "");
                labels = IntervalTables.labelsC;
            } else if (set instanceof PairedOptions) {
                key = StringDecoder.decode("", "");
                labels = IntervalTables.labelsD;
            } else if (set instanceof MilesOptions) {
                key = StringDecoder.decode("", "");
                labels = IntervalTables.labelsD;
            }

            if (key != null && labels != null) {
                announceNewLevels(context, set, key, labels);
            }
        }
        return changed;
    }

    // Packs the index into the upper bits and the level into the low byte.
    public static int packPair(int index, int level) {
        // E.g. index 3, level 5 gives 0x305 (773); the mask keeps only 0 to 255, so level 256
        // packs as 0 and -1 as 255.
        return ((index << 8) | (level & 0xFF));
    }

    public boolean isAvailable(String key) {
        return tryUnlock(key, false, null);
    }

    /**
     * Differs from isAvailable only in passing true as the second argument to tryUnlock.
     */
    public boolean isAvailableStrict(String key) {
        return tryUnlock(key, true, null);
    }

    public boolean persistSettings(int currentLevel, int levelCount, SharedPreferences.Editor editor) {
        String[] keys = new String[]{
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        };
        boolean modified = false;
        // The non-short-circuit |= makes tryUnlockTo run for all three keys, even after an earlier
        // one reports a change.
        for (String key : keys) {
            modified |= tryUnlockTo(key, currentLevel, levelCount, editor);
        }
        return modified;
    }

    public int getCurrentLevel() {
        return getMaxLevel(null);
    }

    public int[] setIconsFor(ImageView primaryIconView, ImageView secondaryIconView, int level) {
        int imageIndex;
        int textIndex;
        // A negative level selects entry 0 of both icon arrays; a real level picks its secondary
        // icon through stepSize.
        if (level >= 0) {
            imageIndex = level;
            textIndex = -1;
        } else {
            imageIndex = 0;
            textIndex = 0;
        }
        return applyIcons(primaryIconView, secondaryIconView, imageIndex, textIndex);
    }

    /**
     * The primary view receives the secondary resource and the secondary view the primary one. An
     * imageIndex outside primaryIcons leaves both ids at 0, which clears both views. E.g. stepSize
     * 5, imageIndex 12 and no textIndex gives secondary entry 3.
     */
    public int[] applyIcons(ImageView primaryView, ImageView secondaryView, int imageIndex, int textIndex) {
        int primaryRes = 0;
        int secondaryRes = 0;
        if (imageIndex >= 0 && imageIndex < primaryIcons.length) {
            primaryRes = primaryIcons[imageIndex];

            if (secondaryIcons != null) {
                int idx;
                if (textIndex >= 0) {
                    idx = textIndex;
                } else {
                    idx = (imageIndex / stepSize) + 1;
                }
                if (idx >= 0 && idx < secondaryIcons.length) {
                    secondaryRes = secondaryIcons[idx];
                }
            }
        }

        // The returned pair is only filled in when the array is first created.
        if (iconPair == null || iconPair.length < 2) {
            iconPair = new int[]{primaryRes, secondaryRes};
        }

        if (primaryView != null) {
            if (secondaryRes > 0) {
                primaryView.setImageResource(secondaryRes);
            } else {
                primaryView.setImageDrawable(null);
            }
        }

        if (secondaryView != null) {
            if (primaryRes > 0) {
                secondaryView.setImageResource(primaryRes);
            } else {
                secondaryView.setImageDrawable(null);
            }
        }

        return iconPair;
    }

    /**
     * Same level-to-icon mapping as applyIcons, applied to a RemoteViews. A view id of 0 skips
     * that view, and highRes sends a bitmap loaded through AppSettings instead of a resource id.
     * Returns true if at least one view got an image. An exception thrown while setting the views
     * is swallowed, and the result reflects only what was set before it.
     */
    public boolean updateRemoteIcons(Context context, RemoteViews views, int primaryViewId, int secondaryViewId, int level, boolean highRes) {
        if (context == null || views == null) return false;

        int primaryRes = 0;
        int secondaryRes = 0;

        if (level < 0) {
            primaryRes = primaryIcons[0];
            if (secondaryIcons != null) secondaryRes = secondaryIcons[0];
        } else if (level >= primaryIcons.length) {
            primaryRes = 0;
            secondaryRes = 0;
        } else {
            primaryRes = primaryIcons[level];
            if (secondaryIcons != null) {
                int entry = (level / stepSize) + 1;
                secondaryRes = secondaryIcons[entry];
            } else {
                secondaryRes = 0;
            }
        }

        boolean applied = false;
        try {
            if (primaryViewId != 0) {
                if (secondaryRes > 0) {
                    if (!highRes) {
                        views.setImageViewResource(primaryViewId, secondaryRes);
                    } else {
                        views.setImageViewBitmap(primaryViewId, AppSettings.get().loadBitmap(context, secondaryRes));
                    }
                    applied = true;
                } else {
                    views.setImageViewBitmap(primaryViewId, null);
                }
            }

            if (secondaryViewId != 0) {
                if (primaryRes > 0) {
                    if (!highRes) {
                        views.setImageViewResource(secondaryViewId, primaryRes);
                    } else {
                        views.setImageViewBitmap(secondaryViewId, AppSettings.get().loadBitmap(context, primaryRes));
                    }
                    applied = true;
                } else {
                    views.setImageViewBitmap(secondaryViewId, null);
                }
            }
        } catch (Exception ignored) {}

        return applied;
    }

    protected String formatCount(Context context, int formatId, int count) {
        String unit = context.getString(StringIds.pluralOther);
        // Any count other than exactly 1, including 0, takes the pluralOther unit; the count
        // string and unit are the two format arguments.
        String chosen = count == 1 ? context.getString(StringIds.pluralOne) : unit;
        return context.getString(formatId, String.valueOf(count), chosen);
    }

    protected String unitFor(Context context, float value) {
        String plural = context.getString(StringIds.pluralOther);
        // Exact float comparison: only 1.0f gets the singular form, so 0.99f or 1.01f take the
        // plural.
        if (value == 1.0f) {
            plural = context.getString(StringIds.pluralOne);
        }
        return plural;
    }

    /**
     * Normally shows the next level to reach (current + 1) and returns getValueAt(current). At the
     * last index it shows the current level instead. For a StoredFloatOptions set at that point,
     * it shows an access-dependent label and the formatted last weight, then returns -1.
     */
    public float updateViews(ImageView primaryIconView, ImageView secondaryIconView, TextView labelView, TextView altLabelView, TextView availabilityTextView) {
        int current = getCurrentLevel();
        int textIndex = current + 1;
        boolean fallback = false;
        if (isLastIndex(current)) {
            textIndex = current;
            fallback = this instanceof StoredFloatOptions;
        }

        setIconsFor(primaryIconView, secondaryIconView, textIndex);

        if (!fallback) {
            setLabelFor(labelView, textIndex);
            setAltLabelText(altLabelView, textIndex, 0);
            return getValueAt(current);
        } else {
            if (labelView != null) {
                Context context = labelView.getContext();
                boolean available = AppSettings.get().hasAccess(context);
                if (!available) {
                    labelView.setText(context.getString(StringIds.unavailableLabel));
                } else {
                    labelView.setText(context.getString(StringIds.availableLabel));
                }
            }

            if (availabilityTextView != null) {
                Context context = availabilityTextView.getContext();
                float threshold = IntervalTables.weights[IntervalTables.weights.length - 1];
                availabilityTextView.setText(AppSettings.get().formatValue(context, threshold, true));
            }
            return -1.0f;
        }
    }

    public boolean localeChanged(Locale newLocale) {
        Locale stored = locale.get();
        if (stored == null) return true;
        return !stored.equals(newLocale);
    }

    /**
     * Feeds the subclass's raw value to setCurrentValue and caches the resulting count in
     * levelCount, which announceIfChanged compares before and after.
     */
    public int refreshLevel() {
        double rate = getRawValue();
        levelCount = setCurrentValue(rate);
        return levelCount;
    }

    protected abstract void loadLabels(Context context, String[] destination);
    protected abstract CharSequence buildFormattedLabel(Context context, int index, int level);
    protected abstract CharSequence buildLabel(Context context, int index, int level);
    protected abstract int mapIndex(int level);
    public abstract CharSequence buildDetail(Context context, float remaining, int level);
    public abstract CharSequence buildValueText(Context context, float remaining, int level);
    public abstract CharSequence buildAltValueText(Context context, float remaining, int level);

    /**
     * The index is bounds-checked against the lazily loaded labels. The text is built from the
     * indexTable entry that mapIndex selects for it.
     */
    public CharSequence getLabel(Context context, int index) {
        String[] labels = getLabels(context);
        if (index < 0 || index >= labels.length) return null;
        return buildLabel(context, IntervalTables.indexTable[mapIndex(index)], index);
    }

    public CharSequence getFormattedLabel(Context context, int index) {
        String[] labels = getLabels(context);
        if (index < 0 || index >= labels.length) return null;
        return buildFormattedLabel(context, IntervalTables.indexTable[mapIndex(index)], index);
    }

    public int computeLevel() {
        double steps = getRawValue();
        return computeLevelFor(steps);
    }

    /**
     * Computes a level for an arbitrary value without changing stored state, unlike refreshLevel.
     */
    public int computeLevelFor(double value) {
        return indexForValue(value);
    }

    public float getCurrentValue() {
        int level = getCurrentLevel();
        return getValueAt(level);
    }

    public float getValueAt(int index) {
        // Offset by one: the value reported for level index is the progress toward level index +
        // 1.
        return getProgress(index + 1, true);
    }

    /**
     * Only unreached levels (index > levelCount) get text built from getRemaining; a reached level
     * sets null and clears the view. E.g. with levelCount 2, index 3 gets text and index 2 is
     * cleared. An out-of-range index leaves the view untouched.
     */
    public void setLabelText(TextView labelView, int index, int extraInt) {
        Context context = null;
        CharSequence text = null;
        if (labelView != null) context = labelView.getContext();
        if (context != null) {
            String[] labels = getLabels(context);
            if (index >= 0 && index < labels.length) {
                if (index >= levelCount + 1) {
                    text = buildValueText(labelView.getContext(), (float) getRemaining(index), extraInt);
                }
                labelView.setText(text);
            }
        }
    }

    public void setAltLabelText(TextView altLabelView, int index, int extraInt) {
        Context context = null;
        CharSequence text = null;
        if (altLabelView != null) context = altLabelView.getContext();
        if (context != null) {
            String[] labels = getLabels(context);
            if (index >= 0 && index < labels.length) {
                if (index >= levelCount + 1) {
                    text = buildAltValueText(altLabelView.getContext(), (float) getRemaining(index), extraInt);
                }
                altLabelView.setText(text);
            }
        }
    }

    public void setLabelFor(TextView labelView, int index) {
        if (labelView != null) {
            CharSequence label = getPlainLabel(labelView.getContext(), index);
            labelView.setText(label);
        }
    }

    /**
     * Loads labels on first use, sized by getLevelCount, and returns the same array afterwards. A
     * locale change is handled by getIconSets creating new instances, not by reloading here.
     */
    public final String[] getLabels(Context context) {
        if (labels == null) {
            labels = new String[getLevelCount()];
            loadLabels(context, labels);
        }
        return labels;
    }

    public CharSequence getDetail(Context context, int index) {
        CharSequence result = null;
        // Levels not yet reached get detail text built for the following level; e.g. levelCount 2
        // and index 2 pass level 3 and getRemaining(3). Reached levels return null.
        if (index >= levelCount) {
            int index2 = index + 1;

            result = buildDetail(context, (float) getRemaining(index2), index2);
        }
        return result;
    }

    public CharSequence getPlainLabel(Context context, int index) {
        String[] labels = getLabels(context);
        if (index < 0 || index >= labels.length) return null;
        return labels[index];
    }

    public int getIconRes(int index, boolean primary) {
        int[] icons = primary ? primaryIcons : secondaryIcons;
        if (icons == null || icons.length <= 0) return 0;

        // Secondary lookups map a level through stepSize; a negative index is left as is and then
        // falls back to entry 0.
        if (!primary) {
            if (index >= 0) {
                index = (index / stepSize) + 1;
            }
        }

        if (index >= 0 && index < icons.length) {
            return icons[index];
        }

        // Any index outside the array falls back to the first icon rather than 0.
        return icons[0];
    }

    /**
     * Subclass-supplied input that refreshLevel and computeLevel convert into a level.
     */
    public abstract double getRawValue();
}
