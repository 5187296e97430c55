/*
 * Shows styled toasts for the app's messages and keeps at most one of them tracked, so the next
 * message can cancel it. Each show method first cancels the tracked toast through dismissCurrent,
 * then builds and shows a new one through createToast. Unless its type is 101, it records the new
 * toast in currentToast with a type code in currentType. cancelToast reads those two fields to
 * decide whether to act, then resets both along with the shared ToastHolder showing flag. Every
 * show method ignores a null context and prints and swallows exceptions.
 */
package app.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.base.StringDecoder
import app.config.DensityUtils
import java.lang.ref.SoftReference
import steptracker.stepcounter.pedometer.R
import toast.ToastFactory
import toast.ToastHolder

object ToastHelper {
    /** The object itself, for callers that read `ToastHelper.instance`. */
    @JvmField
    val instance = this

    /**
     * Held softly, so the toast may be reclaimed. cancelToast then has nothing to cancel but still
     * resets the tracking state.
     */
    private var currentToast: SoftReference<Toast>? = null
    /**
     * 0 means nothing is tracked. The show methods store 1 from showStatus, 2 from showDuration, 3
     * from showWarning, 4 from showCountingState, 100 from showText and 102 from showNotice.
     */
    private var currentType = 0

    /**
     * Builds the toast view and shows it at once, so callers get a toast that is already on
     * screen. A true ok picks the success background and default icon, otherwise the warning ones.
     */
    fun createToast(
        ctx: Context,
        ok: Boolean,
        iconRes: Int = -1,
        content: CharSequence
    ): Toast {
        val view = LayoutInflater.from(ctx).inflate(R.layout.cmp_simple_toast, null)
        view.findViewById<View?>(R.id.toast_layout)?.setBackgroundResource(
            if (ok) {
                R.drawable.bg_toast_success
            } else {
                R.drawable.bg_toast_warn
            }
        )
        val scaledWidth = DensityUtils.getScaleFactor(ctx)
        // The root layout's width is taken directly from that factor, as pixels.
        view.findViewById<View>(R.id.toast_layout_root).layoutParams.width = scaledWidth
        view.findViewById<TextView>(R.id.message).text = content
        val iconView = view.findViewById<ImageView>(R.id.icon)
        // -1 picks the default icon for the state, 0 hides the icon
        if (iconRes != -1) {
            if (iconRes != 0) {
                iconView.setImageResource(iconRes)
            } else {
                iconView.visibility = View.GONE
            }
        } else if (ok) {
            iconView.setImageResource(R.drawable.toast_success)
        } else {
            iconView.setImageResource(R.drawable.toast_warn)
        }
        // The toast is made from the application context. ToastHolder is marked as showing for
        // every toast built here, whether it gets tracked or not.
        return ToastFactory.create(ctx.applicationContext).let { toast ->
            toast.view = view
            toast.duration = Toast.LENGTH_SHORT
            toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, ctx.resources.getDimensionPixelOffset(R.dimen.toast_top_offset))
            toast.show()
            ToastHolder.INSTANCE.setShowing(true)
            toast
        }
    }

    // A requested type of 0 cancels whatever toast is tracked
    fun cancelToast(requestedType: Int) {
        // Acts only while a toast is tracked and the request is 0 or names the tracked type. For
        // example, with type 3 tracked, cancelToast(1) does nothing and cancelToast(3) cancels it.
        if (currentType != 0 && (requestedType == 0 || requestedType == currentType)) {
            try {
                currentToast?.get()?.cancel()
                ToastHolder.INSTANCE.setShowing(false)
                currentToast?.clear()
                currentToast = null
                currentType = 0
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called by every show method before it builds its own toast, so a new message replaces any
     * tracked one.
     */
    private fun dismissCurrent() {
        cancelToast(0)
    }

    fun cancelNonSticky() {
        if (currentType != 101) {
            cancelToast(0)
        }
    }

    fun showNotice(context: Context?) {
        if (context != null) {
            try {
                dismissCurrent()
                currentToast = SoftReference(createToast(context, false, content = context.getString(R.string.check_internet)))
                currentType = 102
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun showStatus(context: Context?, isDone: Boolean) {
        if (context != null) {
            try {
                dismissCurrent()
                // A saved state gets the success icon on the success background. A failure gets
                // the error icon on the warning background.
                val icon = if (isDone) R.drawable.toast_success else R.drawable.error_stroke_white
                val content = if (isDone) {
                    context.getString(R.string.msg_saved)
                } else {
                    context.getString(R.string.msg_error)
                }
                currentToast = SoftReference(createToast(context, isDone, icon, content))
                currentType = 1
                // Logs one of two analytics events depending on the result, after the toast is
                // already shown.
                if (isDone) {
                    AnalyticsReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                } else {
                    AnalyticsReporter.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun showWarning(context: Context?) {
        if (context != null) {
            try {
                dismissCurrent()
                currentToast = SoftReference(createToast(context, false, content = context.getString(R.string.warn_edit_header)))
                currentType = 3
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun showEmpty(context: Context?) {
        // With a null context nothing is shown, because showTextWithType ignores it.
        showText(context, context?.getString(R.string.no_data) ?: "")
    }

    /**
     * isLarge is passed to createToast as its ok flag, so true gives the success background and
     * icon.
     */
    fun showText(context: Context?, txt: CharSequence, isLarge: Boolean = false) {
        showTextWithType(context, txt, isLarge, 100)
    }

    fun showTextWithType(context: Context?, txt: CharSequence, isLarge: Boolean, toastType: Int) {
        if (context != null) {
            try {
                dismissCurrent()
                // A type 101 toast still cancels the tracked one first. Because it is not
                // recorded, no later call can cancel it.
                val toast = createToast(context, isLarge, content = txt)
                // Toasts of type 101 are shown but not tracked
                if (toastType != 101) {
                    currentToast = SoftReference(toast)
                    currentType = toastType
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun showDuration(context: Context?) {
        if (context != null) {
            try {
                dismissCurrent()
                val cupIndex = StepUtils.getWaterCupIndex(context, null)
                val unitIndex: Long = StepUtils.getWaterCupUnit(context, null)
                // Formats the factor for the stored cup and unit to two decimals. Unit index 0
                // takes the imperial label and any other index the metric one, and the number and
                // label are joined as the message argument.
                val cupSize = StepUtils.formatNumber(StepUtils.getCalorieFactor(context, cupIndex, unitIndex), 2)
                val unitLabel = if (unitIndex == 0L) {
                    context.getString(R.string.length_unit_imperial)
                } else {
                    context.getString(R.string.length_unit_metric)
                }
                val messageText = context.getString(R.string.saved_a_break, "$cupSize $unitLabel")
                currentToast = SoftReference(createToast(context, true, R.drawable.ic_product, messageText))
                currentType = 2
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Tells the user that step counting was started (true) or paused (false). */
    fun showCountingState(context: Context?, counting: Boolean) {
        if (context != null) {
            // Started uses the success styling and paused uses the warning styling; both are
            // tracked as type 4.
            showTextWithType(context, context.getString(if (counting) R.string.toast_counting_started else R.string.toast_counting_paused), counting, 4)
        }
    }

    fun showHeartRateUnavailable(context: Context?) {
        showText(context, context?.getString(R.string.toast_hr_unavailable) ?: "")
    }
}
