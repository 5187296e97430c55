/*
 * Holds four fixed integer ids, each assigned once in a static initializer; layoutAdCard is given
 * the same value as layoutAdBanner.
 */
package ads2;

public final class AdLayoutIds {
    public static final int layoutAdBanner;
    public static final int layoutAdNative;
    public static final int layoutAdInterstitial;
    public static final int layoutAdCard;

    static {
        layoutAdBanner = 2131558499;
        layoutAdNative = 2131558500;
        layoutAdInterstitial = 2131558501;
        layoutAdCard = 2131558499;
    }
}
