/*
 * Shows a camera-permission dialog and reports the outcome to the host activity through
 * PermissionDialogListener. The factory methods pack the from-settings flag, a flow type and an
 * optional heart-rate suffix into the arguments Bundle. bindContent unpacks those arguments before
 * it wires the confirm button and chooses the message. Flow type 1 shows a highlighted heart-rate
 * message and logs show and allow analytics events, while other values show the plain reason text.
 * In onDismiss, isConfirmed and isDismissedByBack decide whether the activity has already had
 * onPermissionResult from onClick or still gets onFinishRequested.
 */
package app.dialog2

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import steptracker.stepcounter.pedometer.R
import app.base.StringDecoder
import app.config2.FeatureFlags
import app.util.AnalyticsReporter
import app.util.FontSpan
import app.util.TextAutoSize
import app.font.FontManager
import dialogs.PermissionDialogListener

class CameraPermissionDialog : SheetDialogFragment(), View.OnClickListener {
    private var confirmButton: View? = null
    /**
     * Set when the user confirms, which makes onDismiss skip the finish callback. Each onResume
     * clears it again, so only a confirmation made after the latest resume counts.
     */
    private var isConfirmed = false
    /**
     * Records that releasing the Back key closed the dialog, and is passed to onFinishRequested.
     * onClick clears it before dismissing.
     */
    private var isDismissedByBack = false
    private var isFromSettings = false
    private var messageView: AppCompatTextView? = null
    /**
     * A value of 1 selects the heart-rate flow. Any other value, including the default 0, uses the
     * plain message and logs nothing.
     */
    private var flowType = 0
    /**
     * When non-empty, this caller-supplied suffix replaces the feature-flag suffix in analytics
     * event names.
     */
    private var hrFlowSuffix = ""

    companion object Factory {
        private val suffixKey = StringDecoder.decode("", "")

        fun newInstance(fromSettings: Boolean): CameraPermissionDialog {
            return createWithSuffix(fromSettings, 0)
        }

        /**
         * The values go into the arguments Bundle rather than a constructor, so they survive the
         * system recreating the fragment.
         */
        fun createWithSuffix(fromSettings: Boolean, flowType: Int, hrFlowSuffix: String = ""): CameraPermissionDialog {
            val args = Bundle()
            args.putBoolean(StringDecoder.decode("", ""), fromSettings)
            args.putInt(StringDecoder.decode("", ""), flowType)
            args.putString(StringDecoder.decode("", ""), hrFlowSuffix)
            val dialog = CameraPermissionDialog()
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Only flags the Back release. It returns false so the key is not consumed and the dialog
     * still dismisses as usual, after which onDismiss reads the flag.
     */
    private fun onDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            isDismissedByBack = true
        }
        return false
    }

    /**
     * A suffix passed by the caller wins whatever the flag says. Only an empty hrFlowSuffix falls
     * back to FeatureFlags.isVariantEnabled.
     */
    private fun buildFlowSuffix(context: Context): String {
        if (hrFlowSuffix.length > 0) {
            return hrFlowSuffix
        }
        return if (FeatureFlags.isVariantEnabled(context)) StringDecoder.decode("", "") else StringDecoder.decode("", "")
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_camera_permission
    }

    /**
     * All three arguments are read first, so flowType and hrFlowSuffix are in place before onClick
     * or buildFlowSuffix use them. A missing Bundle yields false, 0 and an empty suffix.
     */
    override fun bindContent(view: View, ctx: Context) {
        val args = arguments
        isFromSettings = args?.getBoolean(StringDecoder.decode("", ""), false) ?: false
        val typeArgs = arguments
        flowType = typeArgs?.getInt(StringDecoder.decode("", ""), 0) ?: 0
        val hrArgs = arguments
        hrFlowSuffix = hrArgs?.getString(suffixKey, "") ?: ""
        confirmButton = view.findViewById(R.id.camera_permission_confirm)
        messageView = view.findViewById(R.id.camera_permission_text)
        confirmButton?.setOnClickListener(this)
        if (flowType == 1) {
            // Heart-rate flow: message with a highlighted span
            val rawMessage = getString(R.string.heartrate_camera_permission)
            val applier = HighlightSpanApplier(ctx)
            val spannable = TextAutoSize.processSpans(ctx, rawMessage, applier)
            messageView?.text = spannable
            val abSuffix = FeatureFlags.getAbGroupSuffix(ctx)
            // The name is the fixed prefix, then the group suffix, then the flow suffix. For
            // example, group "_a" and flow "_x" give heartrate_camera_show_a_x.
            val eventName = "heartrate_camera_show" + abSuffix + buildFlowSuffix(ctx)
            AnalyticsReporter.logEvent(ctx, StringDecoder.decode("", ""), eventName)
        } else {
            // Normal flow: keep default message
            messageView?.text = getString(R.string.camera_permission_reason)
        }
        // Set after binding so that Back releases can be told apart from other ways of dismissing
        // the dialog.
        dialog?.setOnKeyListener { dialog, keyCode, event -> onDialogKey(dialog, keyCode, event) }
    }

    override fun shouldDisableAnimations(): Boolean {
        return false
    }

    /**
     * Marks the dialog confirmed before dismissSafely, so onDismiss sends no finish request. No
     * listener callback is sent from here.
     */
    fun confirmPermission() {
        isConfirmed = true
        dismissSafely()
    }

    override fun onResume() {
        super.onResume()
        isConfirmed = false
    }

    /**
     * isConfirmed is set before dismiss so onDismiss does not also send onFinishRequested. In flow
     * 1, a missing context returns early, which skips both the callback and the dismissal.
     */
    override fun onClick(view: View?) {
        if (view != null && view == confirmButton) {
            if (flowType == 1) {
                val context = context ?: return
                val abSuffix = FeatureFlags.getAbGroupSuffix(context)
                val eventName = "heartrate_camera_allow" + abSuffix + buildFlowSuffix(context)
                AnalyticsReporter.logEvent(context, StringDecoder.decode("", ""), eventName)
            }
            isConfirmed = true
            val callback = activity
            // If the host activity does not implement the listener, the cast gives null and no
            // callback is made, but the dialog still dismisses.
            val listener = callback as? PermissionDialogListener
            listener?.onPermissionResult(isFromSettings)
            isDismissedByBack = false
            dismiss()
        }
    }

    /**
     * Runs on every dismissal. Any close that is not preceded by confirmation reports
     * onFinishRequested, along with whether Back caused it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!isConfirmed) {
            val callback = activity
            val listener = callback as? PermissionDialogListener
            listener?.onFinishRequested(isDismissedByBack)
        }
    }

    /**
     * Applies two spans to each range it is given: the main_red colour, resolved through the
     * stored context, and a FontSpan with FontManager's font for the callback's context. The
     * exclusive-exclusive flags leave text inserted at either edge unstyled.
     */
    private class HighlightSpanApplier(private val ctx: Context) : TextAutoSize.SpanCallback {
        override fun onSpan(context: Context, spannable: SpannableStringBuilder?, start: Int, end: Int) {
            spannable?.setSpan(ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.main_red)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable?.setSpan(FontSpan(FontManager.getInstance().getFont(context)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
