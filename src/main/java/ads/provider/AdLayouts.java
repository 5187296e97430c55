package ads.provider;

import ads2.AdLayoutIds;

/** The layouts of the native and banner ads of the Vungle and ad-manager providers. */
public final class AdLayouts {
    public static final int nativeAdLayout = AdLayoutIds.layoutAdNative;
    public static final int nativeAdWrapperLayout = AdLayoutIds.layoutAdBanner;
    public static final int bannerLayout = AdLayoutIds.layoutAdBanner;

    private AdLayouts() {
    }
}
