/*
 * Holds one fixed integer that SdkInitializer passes to Resources.getInteger as a resource id.
 */
package ads.util;

public final class LayoutResIds {

    public static final int resId;


    static {
        resId = 2131427336;
    }
}
