package util;

import android.content.Context;

/** Where the cards stand in the Today list. */
public final class HomeCardUtils {
    private HomeCardUtils() {
    }

    /** The steps card always comes before the week card, so the week card is the second row. */
    public static boolean hasCardAboveWeek(Context context) {
        return true;
    }
}
