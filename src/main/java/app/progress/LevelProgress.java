/*
 * Maps a numeric value onto an ascending table of thresholds and keeps the highest level unlocked
 * per name in SharedPreferences. setCurrentValue fixes currentValue and currentLevel, which
 * getProgress, getRemaining, tryUnlock and getUnlockTime then read, so it should run before them;
 * until then currentLevel is 0. The unlock methods compare the stored level with a requested or
 * current level and write the higher one through a caller's editor or their own. For one
 * particular name they also stamp each newly reached level via recordTimestamp. Subclasses supply
 * getKeyPrefix and may override toStored, encodeValue and isFloatMode.
 */
package app.progress;

import app.base.StringDecoder;

import app.signal.TextFormatter;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class LevelProgress {
    private int currentLevel;
    private double currentValue;
    private int pendingLevel = 0;
    protected final int[] thresholds;
    protected final SharedPreferences prefs;

    public LevelProgress(SharedPreferences prefs, int[] thresholds) {
        this.prefs = prefs;
        this.thresholds = thresholds;
    }

    public boolean isLast() {
        return this.currentLevel == this.thresholds.length - 1;
    }

    public boolean isLastIndex(int index) {
        return index >= this.thresholds.length - 1;
    }

    /**
     * A null or empty name is replaced by a fixed suffix, so keyFor(null) and keyFor("") give the
     * same key; the subclass prefix number sits between a fixed head and the suffix.
     */
    protected String keyFor(String name) {
        String suffix = name;
        if (TextUtils.isEmpty(name)) {
            suffix = StringDecoder.decode("", "");
        }

        StringBuilder builder = new StringBuilder();
        builder.append(StringDecoder.decode("", ""));
        builder.append(this.getKeyPrefix());
        builder.append(suffix);
        return builder.toString();
    }

    private String buildKey(String name, int level) {
        StringBuilder builder = new StringBuilder();
        builder.append(this.keyFor(name));
        builder.append(StringDecoder.decode("", ""));
        builder.append(level);
        return builder.toString();
    }

    /**
     * Hook applied to every stored int read back; identity here, so a missing key still yields -1.
     */
    protected int toStored(int value) {
        return value;
    }

    protected int encodeValue(int value) {
        return value;
    }

    protected boolean isFloatMode() {
        return false;
    }

    // Index of the highest threshold the value reaches, or -1 if it reaches none.
    public int indexForValue(double value) {
        // Scans down from the top entry and stops at the first threshold the value reaches, which
        // relies on the thresholds being ascending. With thresholds {0,100,500} and value 250,
        // 250<500 gives 1 and the loop then stops at 100; a value of -5 falls below all three and
        // gives -1.
        int index = this.thresholds.length - 1;
        // Float mode compares the value after narrowing it to float, so doubles just under a
        // threshold can round up and count as reaching it.
        if (this.isFloatMode()) {
            for (int i = this.thresholds.length - 1; i >= 0 && (float) value < this.thresholds[i]; --i) {
                index = i - 1;
            }
            return index;
        }

        for (int i = this.thresholds.length - 1; i >= 0 && value < this.thresholds[i]; --i) {
            index = i - 1;
        }
        return index;
    }

    /**
     * Subtracts through the decimal strings of both floats to avoid binary error: 0.3f minus 0.1f
     * becomes BigDecimal 0.3 minus 0.1, giving 0.2.
     */
    private float subtractFloats(float minuend, float subtrahend) {
        StringBuilder first = new StringBuilder();
        first.append("");
        first.append(minuend);
        BigDecimal left = new BigDecimal(first.toString());
        StringBuilder second = new StringBuilder();
        second.append("");
        second.append(subtrahend);
        BigDecimal right = new BigDecimal(second.toString());
        return left.subtract(right).floatValue();
    }

    /**
     * Truncates toward zero at one decimal place: 12.37 becomes 12.3 and -1.25 becomes -1.2.
     */
    private float roundDown(float value) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(value);
        return (new BigDecimal(builder.toString())).setScale(1, RoundingMode.DOWN).floatValue();
    }

    public double getRemaining(int level) {
        // A negative level means the level after the current one, and an index past the table is
        // clamped to the last entry.
        int index = level;
        if (level < 0) {
            index = this.currentLevel + 1;
        }

        int[] thresholds = this.thresholds;
        if (index > thresholds.length - 1) {
            index = thresholds.length - 1;
        }

        // With thresholds {0,100,500}, currentLevel 1, currentValue 250.47 and level -1, this is
        // 500 minus 250.4, giving 249.6; a value past the target gives 0.
        float remaining = this.subtractFloats(thresholds[index], this.roundDown((float) this.currentValue));
        return remaining < 0.0F ? 0.0D : (double) remaining;
    }

    public int setCurrentValue(double value) {
        this.currentValue = value;
        int level = this.indexForValue(value);
        this.currentLevel = level;
        return level;
    }

    public float getProgress(int level, boolean fromZero) {
        // As in getRemaining, a negative level selects currentLevel + 1, but here an index beyond
        // the table returns -1 instead of clamping.
        int index = level;
        if (level < 0) {
            index = this.currentLevel + 1;
        }

        int[] thresholds = this.thresholds;
        if (index > thresholds.length - 1) {
            return -1.0F;
        } else {
            int target = thresholds[index];
            double missing = (double) target - this.currentValue;
            if (missing <= 0.0D) {
                return 1.0F;
            } else {
                double missingShare;
                // Unless fromZero is set, the fraction is measured from the current level's
                // threshold. For thresholds {0,100,500}, value 250 and target 500, it is 1 -
                // 250/400 = 0.375; measured from zero it is 1 - 250/500 = 0.5.
                if (!fromZero && this.currentLevel >= 0) {
                    missingShare = missing / (double) (target - thresholds[this.currentLevel]);
                } else {
                    missingShare = missing / (double) target;
                }

                return (float) (1.0D - missingShare);
            }
        }
    }

    protected void recordTimestamp(int level, long time, boolean force) {
        // The first time stored for a level is kept: a positive stored time is only logged unless
        // force is set; 0 counts as absent.
        String key = this.getTimeKey(this.encodeValue(level));
        long stored = this.prefs.getLong(key, 0L);
        if (stored > 0L && !force) {
            StringBuilder message = new StringBuilder();
            message.append(StringDecoder.decode("", ""));
            message.append(stored);
            TextFormatter.debug(message.toString());
        } else {
            SharedPreferences preferences = this.prefs;
            android.content.SharedPreferences.Editor editor = preferences.edit();
            editor = editor.putLong(key, time);
            editor.apply();
            StringBuilder message = new StringBuilder();
            message.append(StringDecoder.decode("", ""));
            message.append(key);
            message.append(StringDecoder.decode("", ""));
            message.append(time);
            message.append(StringDecoder.decode("", ""));
            message.append(force);
            TextFormatter.debug(message.toString());
        }

    }

    public boolean tryUnlockTo(String name, int level, int limit, android.content.SharedPreferences.Editor editor) {
        String key = this.keyFor(name);
        // A missing key reads as -1. The request fails if the stored level already reaches level,
        // or if limit is non-negative and the stored level has reached it.
        int stored = this.toStored(this.prefs.getInt(key, -1));
        if (stored >= level) {
            return false;
        } else if (limit >= 0 && stored >= limit) {
            return false;
        } else {
            boolean ownEditor;
            // A supplied editor is only filled, never applied, so the caller must apply or commit
            // it; only an editor made here is applied.
            if (editor == null) {
                ownEditor = true;
                editor = this.prefs.edit();
            } else {
                ownEditor = false;
            }

            editor = editor.putInt(key, this.encodeValue(level));
            if (ownEditor) {
                editor.apply();
            }

            long now = System.currentTimeMillis();
            if (StringDecoder.decode("", "").equals(name)) {
                // Every level from one above the old stored level up to the new one gets the same
                // timestamp. recordTimestamp writes through its own editor, independent of the one
                // passed in.
                for (int reached = stored + 1; reached <= level; ++reached) {
                    this.recordTimestamp(reached, now, false);
                }
            }

            return true;
        }
    }

    /**
     * Same as tryUnlockTo without the limit check.
     */
    public boolean unlockTo(String name, int level, android.content.SharedPreferences.Editor editor) {
        String key = this.keyFor(name);
        int stored = this.toStored(this.prefs.getInt(key, -1));
        if (stored >= level) {
            return false;
        } else {
            boolean ownEditor;
            if (editor == null) {
                ownEditor = true;
                editor = this.prefs.edit();
            } else {
                ownEditor = false;
            }

            editor = editor.putInt(key, this.encodeValue(level));
            if (ownEditor) {
                editor.apply();
            }

            long now = System.currentTimeMillis();
            if (StringDecoder.decode("", "").equals(name)) {
                for (int reached = stored + 1; reached <= level; ++reached) {
                    this.recordTimestamp(reached, now, false);
                }
            }

            return true;
        }
    }

    public boolean tryUnlock(String name, boolean save, android.content.SharedPreferences.Editor editor) {
        int level = this.currentLevel;
        if (level >= 0) {
            int[] thresholds = this.thresholds;
            if (level < thresholds.length) {
                String key = this.keyFor(name);
                level = this.toStored(this.prefs.getInt(key, -1));
                // The result is true whenever currentLevel is above the stored level, even when
                // save is false and nothing is written.
                if (level >= this.currentLevel) {
                    return false;
                } else {
                    if (save) {
                        boolean ownEditor;
                        if (editor == null) {
                            ownEditor = true;
                            editor = this.prefs.edit();
                        } else {
                            ownEditor = false;
                        }

                        long now = System.currentTimeMillis();
                        // The unlock time goes under the level key plus a suffix, the pair
                        // getUnlockTime reads back.
                        editor = editor.putInt(key, this.encodeValue(this.currentLevel)).putLong(key + StringDecoder.decode("", ""), now);
                        if (ownEditor) {
                            editor.apply();
                        }

                        if (StringDecoder.decode("", "").equals(name)) {
                            // Reuses level, now holding the old stored value, as the loop counter
                            // from stored+1 up to currentLevel.
                            for (level = level + 1; level <= this.currentLevel; ++level) {
                                this.recordTimestamp(level, now, false);
                            }
                        }
                    }

                    return true;
                }
            }
        }

        return false;
    }

    public int getStoredLevel(String name) {
        name = this.keyFor(name);
        int stored = this.toStored(this.prefs.getInt(name, -1));
        int[] thresholds = this.thresholds;
        // Clamps a stored level above the table to the last index; a missing key stays -1.
        stored = stored > thresholds.length - 1 ? thresholds.length - 1 : stored;
        return stored;
    }

    public int getMaxLevel(String name) {
        return Math.max(this.getStoredLevel(name), this.currentLevel);
    }

    public long getUnlockTime() {
        int level = this.currentLevel;
        if (level >= 0) {
            int[] thresholds = this.thresholds;
            if (level < thresholds.length) {
                String key = this.keyFor((String) null);
                // Reads the default (null-name) key and returns its saved time only when the
                // stored level equals currentLevel; otherwise 0.
                return this.toStored(this.prefs.getInt(key, -1)) == this.currentLevel ? this.prefs.getLong(key + StringDecoder.decode("", ""), 0L) : 0L;
            }
        }

        return 0L;
    }

    public String getTimeKey(int level) {
        StringBuilder builder = new StringBuilder();
        // Time keys are built from a fixed name plus the level, then a fixed suffix.
        builder.append(this.buildKey(StringDecoder.decode("", ""), level));
        builder.append(StringDecoder.decode("", ""));
        return builder.toString();
    }

    public int getLevelCount() {
        return this.thresholds.length;
    }

    public abstract int getKeyPrefix();
}
