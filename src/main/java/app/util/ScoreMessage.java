/*
 * Decides whether a step-progress rating prompt may be shown now and builds its text.
 * shouldShowRatingPrompt runs its checks in a fixed order and returns false at the first one that
 * fails. buildMessage takes a score, either a stored override from preferences or today's steps as
 * a percentage of the goal, maps it to one of five levels, and picks one of two string resources
 * for that level at random. It returns the resolved text together with the matching key constant
 * in a MessageResult.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

import app.R;
import app.base.StringDecoder;
import app.config2.FeatureFlags;
import app.config2.DateUtil;
import app.constants.Prefs;

public class ScoreMessage {
    public static final String TAG = StringDecoder.decode("", "");

    private static final String LEVEL1_FIRST = StringDecoder.decode("", "");
    private static final String LEVEL2_FIRST = StringDecoder.decode("", "");

    private static final String LEVEL1_SECOND = StringDecoder.decode("", "");
    private static final String LEVEL2_SECOND = StringDecoder.decode("", "");
    private static final String LEVEL3_FIRST = StringDecoder.decode("", "");

    private static final String LEVEL3_SECOND = StringDecoder.decode("", "");
    private static final String LEVEL4_FIRST = StringDecoder.decode("", "");

    private static final String LEVEL4_SECOND = StringDecoder.decode("", "");
    private static final String LEVEL5_FIRST = StringDecoder.decode("", "");

    private static final String LEVEL5_SECOND = StringDecoder.decode("", "");

    /**
     * Shared by all calls; it chooses between the first and second message of a level.
     */
    private static final Random random = new Random();

    public static boolean shouldShowRatingPrompt(Context context) {

        if (!FeatureFlags.isTodayStepProgressNotifyEnabled(context)) {
            if (StepUtils.isNotRestricted()) {
                Log.i(TAG, StringDecoder.decode("", ""));
            }
            return false;
        }

        // A start time of zero or less sends control to the else branch, which returns false.
        long startTime = StepUtils.getFirstRealDate(context);
        int todaySteps;
        if (startTime > 0) {
            // At least one day must lie between the stored start key and today's key, so the
            // prompt never appears on the first day.
            int days = DateUtil.daysBetweenKeys(startTime,
                    DateUtil.keyFromCalendar(Calendar.getInstance()));
            if (days < 1) {
                if (StepUtils.isNotRestricted()) {
                    Log.i(TAG, StringDecoder.decode("", "") + days);
                }
                return false;
            }
            todaySteps = StepUtils.todaySteps;
            // Fewer than 100 steps today, for example 99, blocks the prompt, while exactly 100
            // passes.
            if (todaySteps < 100) {
                if (StepUtils.isNotRestricted()) {
                    Log.i(TAG, StringDecoder.decode("", "") + todaySteps);
                }
                return false;
            }

            if (!StepUtils.isNotificationEnabled(context)) {
                if (StepUtils.isNotRestricted()) {
                    Log.i(TAG, StringDecoder.decode("", ""));
                }
                return false;
            }
        } else {
            if (StepUtils.isNotRestricted()) {
                Log.i(TAG, StringDecoder.decode("", ""));
            }
            return false;
        }

        if (StepUtils.isNotRestricted()) {
            Log.i(TAG, StringDecoder.decode("", "") + todaySteps);
        }
        return true;
    }

    /**
     * Returns -1 when the context is null, tracking is off, or the stored text is missing or not
     * an integer, because the exception from parseInt is caught. buildMessage treats any negative
     * result as no stored score.
     */
    public static int getStoredScore(Context context) {
        if (context != null && StepUtils.isTrackingEnabled()) {
            try {
                String value = Prefs.companion.getString(context,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                return Integer.parseInt(value);
            } catch (Exception ignored) {
            }
        }

        return -1;
    }

    // 0-29%，30-49%，50-84%，85-99%，100%及以上
    // LEVEL1，LEVEL2，LEVEL3，LEVEL4，LEVEL5
    public static int scoreToLevel(int score) {
        // Negative scores also land in level 1, and 84 is still level 3.
        if (score < 30) {
            return 1;
        } else if (score < 50) {
            return 2;
        } else if (score < 85) {
            return 3;
        } else if (score < 100) {
            return 4;
        }

        return 5;
    }

    public static int toPercent(int todaySteps, int todayStepGoal) {
        // A goal of zero or less returns 0 instead of dividing by zero, which leads to level 1.
        if (todayStepGoal <= 0) {
            return 0;
        }

        // Float division followed by truncation toward zero: 1999 steps against a goal of 2000 is
        // 99.95, which becomes 99 and gives level 4, not 5.
        return (int) (todaySteps * 100f / todayStepGoal);
    }

    public static MessageResult buildMessage(Context context, int todaySteps, int todayStepGoal) {
        int score = getStoredScore(context);
        // A stored score of zero or more takes precedence over the computed percentage; only a
        // negative value falls back to todaySteps and todayStepGoal.
        if (score < 0) {
            score = toPercent(todaySteps, todayStepGoal);
        } else {
            if (StepUtils.isNotRestricted()) {
                Log.e(TAG, StringDecoder.decode("", "") + score);
            }
        }

        int level = scoreToLevel(score);
        boolean isFirst = random.nextBoolean();

        String key;
        int messageRes;
        // scoreToLevel returns only 1 to 5, so cases 1 to 4 plus the default, which handles 5,
        // cover every value.
        switch (level) {
            case 1:
                key = isFirst ? LEVEL1_FIRST : LEVEL1_SECOND;
                messageRes = isFirst ? R.string.score_level1_first : R.string.score_level1_second;
                break;
            case 2:
                key = isFirst ? LEVEL2_FIRST : LEVEL2_SECOND;
                messageRes = isFirst ? R.string.score_level2_first : R.string.score_level2_second;
                break;
            case 3:
                key = isFirst ? LEVEL3_FIRST : LEVEL3_SECOND;
                messageRes = isFirst ? R.string.score_level3_first : R.string.score_level3_second;
                break;
            case 4:
                key = isFirst ? LEVEL4_FIRST : LEVEL4_SECOND;
                messageRes = isFirst ? R.string.score_level4_first : R.string.score_level4_second;
                break;
            default:
                key = isFirst ? LEVEL5_FIRST : LEVEL5_SECOND;
                messageRes = isFirst ? R.string.score_level5_first : R.string.score_level5_second;
                break;
        }

        String message;
        // Only the second level-1 resource takes a format argument; every other resource is loaded
        // without arguments.
        if (messageRes == R.string.score_level1_second) {
            // v lies in [30, 40); for example, a random draw of 0.37 gives 30 + 10 × 0.37 = 33.7
            // before formatting.
            double v = 30d + 10 * Math.random();
            String percent = String.format(StringDecoder.decode("", ""), v);
            // When the formatted text ends with the decoded suffix, its last two characters are
            // cut off before another decoded suffix is appended.
            if (percent.endsWith(StringDecoder.decode("", ""))) {
                percent = percent.substring(0, percent.length() - 2);
            }
            message = context.getString(messageRes, percent + StringDecoder.decode("", ""));
        } else {
            message = context.getString(messageRes);
        }

        if (StepUtils.isNotRestricted()) {
            Log.i(TAG, StringDecoder.decode("", "") + score + StringDecoder.decode("", "")
                    + level + StringDecoder.decode("", "") + isFirst
                    + StringDecoder.decode("", "") + message);
        }

        // The key is the constant of whichever of the ten level and variant pairs was chosen,
        // returned alongside the resolved text.
        return new MessageResult(key, message);
    }

    /**
     * Immutable pair of the chosen variant's constant and the final text; the constructor is
     * package-private, so only code in app.util can create one.
     */
    public static class MessageResult {
        public final String key;
        public final String text;

        MessageResult(String key, String text) {
            this.key = key;
            this.text = text;
        }
    }
}
