/*
 * Decides whether a reminder prompt is due and builds it with a message taken from string
 * resources. Progress per level lives in one preferences int, read through 3-bit fields with
 * indices 0 to 5. create picks the field after the highest nonzero one and shows at most one
 * prompt per day. It remembers that index in a static shared with clearPending, which writes 3
 * into it.
 */
package app.timeline2;

import app.base.StringDecoder;
import app.config2.DateUtil;
import app.config2.FeatureFlags;
import app.util.StepHelper;
import app.util.StepPrefs;
import app.util.StepUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class ReminderPrompt {
    public final int kind;
    public final String message;
    public final int iconId;
    private final int level;
    private final int count;
    private static Integer pendingLevel;

    private static int[] iconIds = {2131886671, 2131887301};
    private static int[] messageIds = {2131886880, 2131886879, 2131886875, 2131886876, 2131886877, 2131886878, 2131887035};

    /**
     * Message index: with count 0 it is 1 when level is 10 to 19, else 0. Otherwise it is 1 +
     * count, wrapping to 0 past the array, so count 2 gives 3 and count 6 gives 0.
     */
    private ReminderPrompt(Context ctx, int level, int count, int kind) {
        this.level = level;
        this.count = count;
        this.kind = kind;
        this.iconId = iconIds[kind];
        int idx = 1;
        if (count == 0) {
            idx = level / 10 == 1 ? 1 : 0;
        } else {
            idx += count;
        }
        int[] ids = messageIds;
        if (idx >= ids.length) idx = 0;
        this.message = ctx.getString(ids[idx]);
    }
    private static String prefsKey(int level) {
        return StringDecoder.decode("", "") + level;
    }
    private static int findLevel(Context c, int level) {
        String key = prefsKey(level);
        int value = StepUtils.syncInt(c, key, null, 0);
        for (int i = 5; i >= 0; i--) {
            if (StepHelper.extractBits(value, i, 3) > 0) {
                return i;
            }
        }
        return -1;
    }
    public static ReminderPrompt create(Context c, int level, int pageType, List<Session> sessions) {
        if (!FeatureFlags.isAlwaysOnSecondary(c)) {
            return null;
        }
        int nextIdx = findLevel(c, level) + 1;
        // Slot is 1 unless no field is set yet (nextIdx 0); it picks the icon.
        int slot = nextIdx != 0 ? 1 : 0;
        if (nextIdx > 5) nextIdx = -1;
        if (nextIdx == 5) {
            int[] info = StepHelper.computePageInfo(c, pageType, sessions);
            if (info[0] - 1 != StepUtils.countSetBits(info[3])) {
                nextIdx = -1;
            }
        }
        if (nextIdx >= 0) {
            long today = DateUtil.todayKey();
            long stored = StepPrefs.getStoredTimestamp(c);
            long knownDate = StepUtils.getOrSetLong(c, StringDecoder.decode("", ""), null, 0L);
            // && binds before ||, so the prompt is suppressed either when a nonzero stored
            // timestamp equals today or when the stored date equals today.
            if (stored != 0 && today == stored || today == knownDate) {
                nextIdx = -1;
            }
        }
        if (nextIdx < 0) return null;
        pendingLevel = nextIdx;
        return new ReminderPrompt(c, level, nextIdx, slot);
    }
    /**
     * Returns without writing when the field already holds value; otherwise stores the new int and
     * today's key in one apply.
     */
    public static void saveCount(Context ctx, int level, int count, int value) {
        String key = prefsKey(level);
        SharedPreferences sp = StepUtils.getConfigPreferences(ctx);
        int old = sp.getInt(key, 0);
        int updated = StepHelper.setBitField(old, count, value, 3);
        if (updated == old) return;
        long now = DateUtil.todayKey();
        sp.edit().putInt(key, updated).putLong(StringDecoder.decode("", ""), now).apply();
    }
    /**
     * Index 5 is never written and stays pending; the level argument picks the preferences key.
     */
    public static void clearPending(Context c, int level) {
        if (pendingLevel != null && pendingLevel != 5) {
            saveCount(c, level, pendingLevel, 3);
            pendingLevel = null;
        }
    }
    /**
     * The level argument is written as the field value; the key comes from the level this prompt
     * was built with.
     */
    public void recordShown(Context c, int level) {
        saveCount(c, this.level, count, level);
    }
}
