/*
 * Holds default settings for a native ad adapter: package-visible fields with starting values and
 * public key constants. getSourceName builds a label from a fixed prefix and getSuffix of
 * adUnitId. Nothing here assigns adUnitId, so it stays null unless package code sets it.
 */
package ads2;

import app.base.StringDecoder;

import ads.base.AdAdapterBase;

public class NativeAdSettings extends AdAdapterBase {

    private static final String TAG = StringDecoder.decode("", "");

    String adUnitId;
    int adUnitIdKey = 1;
    int layoutResId = AdLayoutIds.layoutAdCard;
    boolean cacheEnabled = false;
    float aspectRatio = 1.7758986F;
    public static final String titleKey = StringDecoder.decode("", "");
    public static final String bodyKey = StringDecoder.decode("", "");
    public static final String ctaKey = StringDecoder.decode("", "");
    public static final String iconKey = StringDecoder.decode("", "");
    public static final String mediaKey = StringDecoder.decode("", "");
    public static final String ratingKey = StringDecoder.decode("", "");
    public static final String priceKey = StringDecoder.decode("", "");

    @Override
    public String getSourceName() {
        // The label includes whatever getSuffix returns for the current adUnitId, including when
        // it is null.
        return StringDecoder.decode("", "") + getSuffix(adUnitId);
    }
}
