package wh;

import android.content.Context;

import bj.ActivityLauncher;

/** Hands out the splash ad source and tells whether a splash ad may show now. */
public class AdLoader {
    private static final AdSource source = new AdSource();

    public static AdSource getAdSource(Context context) {
        return source;
    }

    /** Never for an ad-free user, and never while the source is switched off. */
    public static boolean canShowSplashAd(Context context) {
        return !source.disabled && !ActivityLauncher.isAdFree(context);
    }
}
