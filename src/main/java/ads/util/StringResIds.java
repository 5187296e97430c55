/*
 * Holds four fixed integer identifiers, assigned once in the static initializer and exposed as
 * public final fields for other code.
 */
package ads.util;

public final class StringResIds {

    public static final int titleResId;

    public static final int messageResId;

    public static final int positiveResId;

    public static final int negativeResId;


    static {
        titleResId = 2131886166;
        messageResId = 2131886169;
        positiveResId = 2131886170;
        negativeResId = 2131887044;
    }
}
