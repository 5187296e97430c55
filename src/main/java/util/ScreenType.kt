package util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Kinds of screen that get a looser layout.
 */
object ScreenType {
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /** A device with a hinge sensor folds. */
    @JvmStatic
    fun isFoldable(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)
}
