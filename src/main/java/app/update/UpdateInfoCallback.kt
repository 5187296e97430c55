/*
 * Single-method callback for update info requests, where null means nothing was obtained.
 */
package app.update

import com.google.android.play.core.appupdate.AppUpdateInfo

fun interface UpdateInfoCallback {
    fun onUpdateInfoReceived(updateInfo: AppUpdateInfo?)
}
