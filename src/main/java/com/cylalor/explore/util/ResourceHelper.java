package com.cylalor.explore.util;

import android.content.ContentResolver;
import android.content.Context;

/** Addresses of the app's own resources, for code that loads images by address. */
public class ResourceHelper {

    /** e.g. "android.resource://<package>/2131231001" for a drawable id. */
    public static String getResourceUri(Context context, int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId;
    }
}
