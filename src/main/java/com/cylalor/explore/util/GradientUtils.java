package com.cylalor.explore.util;

import android.graphics.drawable.GradientDrawable;

/** Gradients laid over explore covers. */
public class GradientUtils {

    /** A top-to-bottom gradient through the colours; one colour gives a plain fill, none gives null. */
    public static GradientDrawable createGradient(int[] colors) {
        if (colors == null || colors.length == 0) {
            return null;
        }
        int[] stops = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, stops);
    }
}
