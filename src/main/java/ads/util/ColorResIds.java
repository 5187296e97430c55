/*
 * Holds three fixed integer identifiers, assigned once in the static initializer and read as
 * public final fields.
 */
package ads.util;

public final class ColorResIds {

    public static final int primaryResId;

    public static final int secondaryResId;

    public static final int accentResId;


    static {
        primaryResId = 2131951621;
        secondaryResId = 2131951623;
        accentResId = 2131951624;
    }
}
