package qi;

import android.content.res.Resources;

/** Density-independent sizes in pixels, for code without a context at hand. */
public class Dimens {
    public static float dp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
