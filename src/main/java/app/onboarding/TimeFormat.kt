/*
 * Helpers for onboarding. appContext prefers the current activity and otherwise uses the provided
 * context with the app locale applied. The String extensions map a size key to a title resource or
 * a width in dp, with unknown keys falling back to the tablet title and 453 dp. formatDateTime
 * puts either the localized today string or a full date in front of formatTime's output.
 */
package app.onboarding

import steptracker.stepcounter.pedometer.R
import android.content.Context
import android.text.format.DateFormat
import app.base.StringDecoder
import app.context.AppContextProvider
import app.lifecycle2.AppLifecycleObserver
import app.util.LocaleUtils as LanguageUtils
import app.util.StepHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

val appContext: Context
    get() = AppLifecycleObserver.getCurrentActivity() ?: null
        ?: AppContextProvider.provide().apply {
            LanguageUtils.applyLocale(this, true)
        }

fun String.getTitleRes(): Int = when (this) {
    StringDecoder.decode("", "") -> R.string.onboarding_size_phone
    StringDecoder.decode("", "") -> R.string.onboarding_size_foldable
    else -> R.string.onboarding_size_tablet
}

fun String.getSizeDp(): Float = when (this) {
    StringDecoder.decode("", "") -> 268f
    StringDecoder.decode("", "") -> 360f
    else -> 453f
}

fun Long.formatTime(context: Context): String {
    // The 24-hour setting is checked before RTL. Formatting always uses the English locale rather
    // than the app locale.
    val pattern = when {
        DateFormat.is24HourFormat(context) -> StringDecoder.decode("", "")
        LanguageUtils.isRtlLayout(context) -> StringDecoder.decode("", "")
        else -> StringDecoder.decode("", "")
    }
    return SimpleDateFormat(pattern, Locale.ENGLISH).format(this)
}

fun Long.formatDateTime(context: Context): String {
    val locale = StepHelper.getAppLocale(context)
    val today = context.getString(R.string.cpc_today)
    val timeText = Calendar.getInstance().apply { timeInMillis = this@formatDateTime }
    val nowCa = Calendar.getInstance()
    // Matching year and day of year counts as today, using the default time zone.
    val isToday = timeText.get(Calendar.YEAR) == nowCa.get(Calendar.YEAR) &&
            timeText.get(Calendar.DAY_OF_YEAR) == nowCa.get(Calendar.DAY_OF_YEAR)
    val time = formatTime(context)
    if (isToday) {
        return "$today $time"
    }
    val pattern = LanguageUtils.getFullDatePattern(context, locale)
    val date = SimpleDateFormat(pattern, locale).format(this)
    return "$date $time"
}
