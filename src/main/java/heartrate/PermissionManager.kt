/*
 * Reports whether the camera permission is granted, checked against the app-wide appContext rather
 * than a caller's context, and leaves opening the app's settings page to AppSettingsHelper.
 */
package heartrate

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.onboarding.appContext
import heartrate.advice.AppSettingsHelper

/**
 * The camera permission that measuring the heart rate needs.
 */
object PermissionManager {
    @JvmStatic
    fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun openAppSettings(context: Context) {
        AppSettingsHelper.openAppSettings(context)
    }
}
