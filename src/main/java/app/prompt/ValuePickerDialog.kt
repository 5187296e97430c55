/*
 * A cancel-guarded bottom sheet with a number wheel for choosing the step goal in 500-step
 * increments. bindContent reads the caller flag and calls setupViews, which fills the wheel,
 * starts it at the saved or current goal, and wires the buttons. Each scroll stores the index in
 * pendingValue, which survives recreation through onSaveInstanceState and onCreateView. Confirming
 * marks the dialog confirmed, dismisses it and writes the goal. onDismiss then logs an event if
 * the dialog was not confirmed, and hands the class name to the hosting activity when the caller
 * flag is set.
 */
package app.prompt

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.StringDecoder
import app.countdown.SafeClickListener
import app.dialog2.SheetDialogFragment
import app.font.FontManager
import listener.StringListener
import app.preload.ResourcePreloader
import app.text.SpanBuilder
import app.tts.TTSHelper
import app.util.AnalyticsReporter
import app.util.LogUtils
import app.util.StepUtils
import app.util.VibrationHelper
import com.peppa.widget.picker.NumberPickerView
import steptracker.stepcounter.pedometer.R

class ValuePickerDialog : SheetDialogFragment() {

    private var picker: NumberPickerView? = null
    private var confirmButton: TextView? = null
    private var closeButton: ImageView? = null
    /**
     * Set from the arguments; it selects the screen name used in analytics, skips the full log on
     * save and makes onDismiss notify the activity.
     */
    private var returnToCaller: Boolean = false
    /**
     * Set only by confirm; onDismiss uses it to tell a confirmed close from any other.
     */
    private var confirmed = false

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * The last wheel index reached while scrolling, or -1 if there is none.
     */
    private var pendingValue: Int = -1

    // picker index of the current goal; entries go in steps of 500
    private val defaultValue: Int by lazy { StepUtils.getGoalSteps(context) / 500 - 1 }

    override fun isDialogCancelable(): Boolean = false

    override fun isCanceledOnTouchOutside(): Boolean = false

    override fun getLayoutRes(): Int = R.layout.dialog_step

    override fun shouldDisableAnimations(): Boolean = false

    override fun bindContent(view: View, ctx: Context) {
        // A missing arguments bundle counts as false.
        returnToCaller = arguments?.getBoolean(StringDecoder.decode("", "")) ?: false
        isCancelable = false
        setupViews(view)
        val viewContext = view.context
        ResourcePreloader.prepare(viewContext)
        TTSHelper.prepare(viewContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This is read before super.onCreateView, so a restored index is already there when the
        // wheel gets its start value.
        pendingValue = savedInstanceState?.getInt(StringDecoder.decode("", ""), -1) ?: -1
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(StringDecoder.decode("", ""), pendingValue)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stopping the wheel and removing its listener keep late scroll events from changing
        // pendingValue or vibrating after dismissal.
        picker?.stopScrolling()
        picker?.setOnValueChangeListenerInScrolling(null)
        cancelPendingCallbacks()
        if (!confirmed) {
            AnalyticsReporter.instance.logEventPair(
                context,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                getScreenName()
            )
        }
        // Only an activity that implements StringListener receives the class name; any other host
        // gets nothing.
        if (returnToCaller) {
            val parent = activity
            val listener = parent as? StringListener
            listener?.onValue(ValuePickerDialog::class.java.simpleName)
        }
    }

    private fun getHandler(): Handler = mainHandler

    private fun getDefaultIndex(): Int = defaultValue

    /**
     * The screen name is also the prefix of the value logged on save, as in name_6000.
     */
    private fun getScreenName(): String = if (returnToCaller) {
        StringDecoder.decode("", "")
    } else {
        StringDecoder.decode("", "")
    }

    /**
     * Entry i shows (i + 1) * 500. A maximum of 20000 gives 40 entries, "500" through "20000".
     * Integer division drops any remainder below 500.
     */
    private fun buildDisplayValues(context: Context): Array<String> {
        val maxSteps = StepUtils.getMaxGoal(context)
        val count = maxSteps / 500
        return Array(count) { i -> ((i + 1) * 500).toString() }
    }

    private fun setupViews(view: View) {
        val ctx = context ?: run {
            dismissSafely()
            return
        }
        AnalyticsReporter.instance.logEventPair(
            ctx,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            getScreenName()
        )
        confirmButton = view.findViewById(R.id.id_dialog_confirm)
        closeButton = view.findViewById(R.id.id_dialog_close)
        val tipView: TextView = view.findViewById(R.id.id_dialog_tips)
        val message = ctx.resources.getString(R.string.step_enable_tips_n_new)
        tipView.text = message
        if (StepUtils.isTrackingEnabled()) {
            tipView.setOnClickListener { onTipClick(it) }
        }
        val textView: TextView = view.findViewById(R.id.logo)
        val label = StringDecoder.decode("", "")
        val linkText = getString(R.string.step_goal_tips_link, label)
        // The two decoded substrings are removed before the label is searched, so the span range
        // matches the text that is shown.
        var processed = linkText.replace(StringDecoder.decode("", ""), "", false)
        processed = processed.replace(StringDecoder.decode("", ""), "", false)
        val startIndex = processed.indexOf(label, 0, false)
        val endIndex = label.length + startIndex
        val spannableString: SpannableStringBuilder = SpanBuilder.from(processed).flags(33).range(startIndex, endIndex).bold().underline()
            .color(ContextCompat.getColor(view.context, R.color.colorAccent))
            .build()
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = spannableString
        textView.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                picker?.let { p ->
                    p.stopScrolling()
                    // Index 11 displays 6000. The jump happens only when the wheel has more than
                    // 12 entries.
                    if (p.maxValue > 11) {
                        p.smoothScrollToValue(11)
                    }
                }
            }
        })

        val nv: NumberPickerView = view.findViewById(R.id.number_picker)
        picker = nv
        isCancelable = true
        val typeface: Typeface = FontManager.getInstance().getTypeface(view.context)
        nv.setContentNormalTextTypeface(typeface)
        nv.setContentSelectedTextTypeface(typeface)
        nv.setMinValue(0)
        // The range is shrunk to one entry before the new labels are set, so the old maximum never
        // exceeds the new array.
        nv.setMaxValue(0)
        val displayValues = buildDisplayValues(ctx)
        nv.setDisplayedValues(displayValues)
        nv.setMaxValue(displayValues.size - 1)
        var valueToSet = pendingValue
        // A missing (-1) or out-of-range restored index falls back to the current goal. For
        // example, a goal of 6000 gives 6000 / 500 - 1 = 11.
        if (valueToSet < 0 || valueToSet > displayValues.size - 1) {
            valueToSet = getDefaultIndex()
        }
        // This clamp also covers a goal below 1000, which yields a negative default index.
        valueToSet = when {
            valueToSet <= 0 -> 0
            valueToSet >= displayValues.size -> displayValues.size - 1
            else -> valueToSet
        }
        nv.setValue(valueToSet)
        nv.setOnValueChangeListenerInScrolling { _, _, newVal ->
            pendingValue = newVal
            VibrationHelper.vibrateFor(view.context, 40L)
        }

        confirmButton?.setOnClickListener { onConfirmClick(it) }
        closeButton?.setOnClickListener { onCloseClick(it) }
    }

    private fun dismissDialog() {
        super.dismissSafely()
    }

    private fun cancelPendingCallbacks() {
        getHandler().removeCallbacksAndMessages(null)
    }

    private fun confirm(context: Context) {
        confirmed = true
        dismissDialog()
        // The save runs after dismissal and still reads the picker view it kept.
        saveValue(context)
    }

    private fun saveValue(ctx: Context) {
        picker?.let {
            val idx = it.value
            // Index 11 saves 6000, the inverse of the mapping in defaultValue.
            val value = (idx + 1) * 500
            // The goal is written even at the default index if the stored goal is not a multiple
            // of 500. For example, 6250 gives default index 11, which maps to 6000 and so differs
            // from 6250.
            if (idx != getDefaultIndex() || isValueChanged(ctx)) {
                if (!returnToCaller) {
                    LogUtils.logFullAlt(
                        ctx,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        value.toString(),
                        null
                    )
                }
                StepUtils.setGoal(ctx, value)
            }
            // This event is logged on every confirm, whether or not the goal was written.
            AnalyticsReporter.instance.logEventPair(
                ctx,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                getScreenName() + "_" + value
            )
        }
    }

    private fun isValueChanged(ctx: Context): Boolean {
        // defaultValue is lazy, so this uses the index computed on its first access, not one
        // computed from the goal read now.
        val defaultValue = (getDefaultIndex() + 1) * 500
        val currentGoal = StepUtils.getGoalSteps(ctx)
        return currentGoal != defaultValue
    }

    private fun onConfirmClick(v: View) {
        confirm(v.context)
    }

    private fun onCloseClick(v: View) {
        // Closing does not set confirmed, so onDismiss logs the unconfirmed event.
        dismissSafely()
    }

    private fun onTipClick(v: View) {
        // The tip listener is attached only when tracking was enabled at setup; the broadcast
        // checks that state again.
        AppUsageTracker.sendBroadcastIfAllowed(v.context)
    }

    companion object {
        @JvmStatic
        fun newInstance(useCaller: Boolean): ValuePickerDialog {
            val dialog = ValuePickerDialog()
            val args = Bundle()
            // newInstance is the only place that supplies the flag bindContent reads; a dialog
            // built without it behaves as if false.
            args.putBoolean(StringDecoder.decode("", ""), useCaller)
            dialog.arguments = args
            return dialog
        }
    }
}
