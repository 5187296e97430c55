package ads.interstitial;

import ads2.AdLayoutIds;

/** The layouts a MAX native ad is shown in unless its request names others. */
public final class Defaults {
    public static final int defaultAdLayoutId = AdLayoutIds.layoutAdNative;
    public static final int defaultContainerLayoutId = AdLayoutIds.layoutAdBanner;
    public static final int defaultTypeCode = 0;

    private Defaults() {
    }
}
