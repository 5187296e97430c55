package unnamed;

import android.graphics.Color;

/** The explore pages' style settings: the background colour of their cards (white). */
public class ExploreParser {
    private static final ExploreParser instance = new ExploreParser();

    public int cardBackgroundColor = Color.WHITE;

    public static ExploreParser getInstance() {
        return instance;
    }
}
