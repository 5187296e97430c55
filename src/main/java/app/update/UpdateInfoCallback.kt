package app.update

fun interface UpdateInfoCallback {
    fun onUpdateInfoReceived(updateInfo: Y6.a_2?)
}
