package config;

import android.content.Context;

/** Layout choices of the Today cards that depend on the screen. */
public final class UiConfig {
    private UiConfig() {
    }

    /** Screens shorter than 600dp leave the steps card no room for its instructions icon. */
    public static boolean shouldHideIcon(Context context) {
        return context.getResources().getConfiguration().screenHeightDp < 600;
    }
}
