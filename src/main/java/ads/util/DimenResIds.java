/*
 * Holds one fixed integer identifier, assigned once in the static initializer and exposed as a
 * public final field.
 */
package ads.util;

public final class DimenResIds {

    public static final int resId;


    static {
        resId = 2131165273;
    }
}
