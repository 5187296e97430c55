/*
 * Hands out three typefaces that are built lazily from the system sans-serif families and cached
 * on the single shared instance. Every role getter delegates to getRegular, getMedium or getBold,
 * so changing a role's weight means changing its one delegating line. The three base getters are
 * synchronized on the instance, so concurrent first calls create each face only once.
 * getPrimaryColor does not touch the faces; it reads the theme colour that goes with text set in
 * the emphasis face.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

/**
 * The app's typefaces, made once from the system font families and shared. Screens ask for them
 * by role (title, number, label ...); each role maps to one of the three weights below.
 */
public class FontManager {

    public static final FontManager instance = new FontManager();

    /**
     * Each stays null until its matching getter first runs, and that getter returns the same
     * object on every later call.
     */
    private Typeface regular;
    private Typeface medium;
    private Typeface bold;

    public static FontManager getInstance() {
        return instance;
    }

    public synchronized Typeface getRegular() {
        if (regular == null) {
            regular = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return regular;
    }

    public synchronized Typeface getMedium() {
        if (medium == null) {
            medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return medium;
    }

    public synchronized Typeface getBold() {
        if (bold == null) {
            // Bold is a style on the base family, not a separate family name as medium is.
            bold = Typeface.create("sans-serif", Typeface.BOLD);
        }
        return bold;
    }

    /** The emphasis face: highlighted words, numbers and buttons. */
    public Typeface getTypeface() {
        return getBold();
    }

    /**
     * The context is never read here or in the other role getters, so any value, null included,
     * gives the same face.
     */
    public Typeface getTypeface(Context context) {
        return getBold();
    }

    public Typeface getFont(Context context) {
        return getTypeface(context);
    }

    public Typeface typefaceFor(Context context) {
        return getTypeface(context);
    }

    public Typeface loadTypeface(Context context) {
        return getTypeface(context);
    }

    public Typeface getBoldTypeface(Context context) {
        return getBold();
    }

    public Typeface getTitleTypeface(Context context) {
        return getBold();
    }

    public Typeface getLargeTypeface(Context context) {
        return getBold();
    }

    public Typeface getNumberTypeface(Context context) {
        return getBold();
    }

    public Typeface getValueTypeface(Context context) {
        return getBold();
    }

    public Typeface getSelectedTypeface(Context context) {
        return getBold();
    }

    public Typeface getAccentTypeface(Context context) {
        return getBold();
    }

    public Typeface getMediumTypeface(Context context) {
        return getMedium();
    }

    public Typeface getAsapSemiBoldTypeface(Context context) {
        return getMedium();
    }

    public Typeface getPrimaryTypeface(Context context) {
        return getMedium();
    }

    public Typeface getRegularTypeface(Context context) {
        return getRegular();
    }

    public Typeface getNormalTypeface(Context context) {
        return getRegular();
    }

    public Typeface getSmallTypeface(Context context) {
        return getRegular();
    }

    public Typeface getSecondaryTypeface(Context context) {
        return getRegular();
    }

    public Typeface getBodyTypeface(Context context) {
        return getRegular();
    }

    public Typeface getLabelTypeface(Context context) {
        return getRegular();
    }

    public Typeface getDefaultTypeface() {
        return getRegular();
    }

    /** The theme's colorPrimary, which goes with the emphasis face in highlighted text. */
    public int getPrimaryColor(Context context) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so value.data holds the final colour; a null context,
        // or a theme that does not resolve colorPrimary, falls through to the constant below.
        if (context != null && context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)) {
            return value.data;
        }
        // The fixed colour returned when no theme colour can be read.
        return 0xFF3F51B5;
    }
}
