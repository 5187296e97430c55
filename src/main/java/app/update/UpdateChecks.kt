package app.update

import app.base.StringDecoder

object UpdateChecks {

    fun isImmediateAllowed(updateInfo: Y6.a_2): Boolean =
        updateInfo.d(0)

    fun isFlexibleAllowed(updateInfo: Y6.a_2): Boolean =
        updateInfo.d(1)

    fun isDownloaded(updateInfo: Y6.a_2): Boolean =
        updateInfo.c() == 11

    fun isUpdateAllowed(updateInfo: Y6.a_2): Boolean =
        updateInfo.g() == 2 &&
            (isFlexibleAllowed(updateInfo) || isImmediateAllowed(updateInfo))

    fun describeUpdateInfo(info: Y6.a_2?): String = buildString {
        if (info == null) {
            append(StringDecoder.decode("", ""))
            return@buildString
        }
        append(StringDecoder.decode("", ""))
        append(describeAvailability(info.g()))
        append(StringDecoder.decode("", ""))
        append(info.a())
        append(StringDecoder.decode("", ""))
        append(info.h())
        append(StringDecoder.decode("", ""))
        append(info.d(1))
        append(StringDecoder.decode("", ""))
        append(info.d(0))
        append(StringDecoder.decode("", ""))
        append(describeInstallStatus(info.c()))
        append(StringDecoder.decode("", ""))
        append(info.b())
        append("/")
        append(info.f())
    }

    fun isDownloading(updateInfo: Y6.a_2): Boolean =
        updateInfo.c() == 2

    fun isInstalling(updateInfo: Y6.a_2): Boolean =
        updateInfo.c() == 3

    fun isPending(updateInfo: Y6.a_2): Boolean =
        updateInfo.c() == 1

    fun isUpdateAvailable(updateInfo: Y6.a_2): Boolean =
        updateInfo.g() == 2

    private fun describeAvailability(value: Int): String = when (value) {
        1 -> StringDecoder.decode("", "")
        2 -> StringDecoder.decode("", "")
        3 -> StringDecoder.decode("", "")
        else -> StringDecoder.decode("", "")
    }

    private fun describeInstallStatus(value: Int): String = when (value) {
        1 -> StringDecoder.decode("", "")
        2 -> StringDecoder.decode("", "")
        3 -> StringDecoder.decode("", "")
        4 -> StringDecoder.decode("", "")
        5 -> StringDecoder.decode("", "")
        6 -> StringDecoder.decode("", "")
        10 -> StringDecoder.decode("", "")
        11 -> StringDecoder.decode("", "")
        else -> StringDecoder.decode("", "")
    }
}
