/*
 * Shows a one-button contact prompt in a sheet dialog whose message changes with a secondary flag,
 * and reports the prompt's use to analytics. The factory stores the secondary and silent flags in
 * the fragment arguments, and bindContent reads them back, fills the shared layout and wires the
 * three click targets. A tap on the action button sets isConfirmed, sends a local broadcast
 * carrying the secondary flag and logs an event, then dismisses. onDismiss reads isConfirmed so
 * the same close is not logged a second time. The silent flag suppresses every analytics event and
 * the broadcast.
 */
package app.dialog4

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.StringDecoder
import app.dialog2.SheetDialogFragment
import app.lifecycle2.AppLifecycleObserver
import app.util.AnalyticsReporter
import steptracker.stepcounter.pedometer.R

class ConsentDialogFragment : SheetDialogFragment() {

    private var titleView: AppCompatTextView? = null
    private var messageView: AppCompatTextView? = null
    private var iconView: AppCompatImageView? = null
    private var footerView: AppCompatTextView? = null
    private var actionButton: AppCompatTextView? = null
    private var negativeButton: AppCompatTextView? = null
    private var closeIcon: AppCompatImageView? = null
    private var isSecondary: Boolean = false
    private var isSilent: Boolean = false
    /**
     * Set only by the action button and read in onDismiss; it must be true before dismissSafely
     * runs, otherwise a confirmed close would also log the dismissal event.
     */
    private var isConfirmed = false

    companion object Factory {

        /**
         * Shorthand for createWithOptions with isSilent false, so this dialog reports its show,
         * action and dismiss events.
         */
        fun create(isSecondary: Boolean): ConsentDialogFragment {
            return createWithOptions(isSecondary = isSecondary, isSilent = false)
        }

        fun createWithOptions(isSecondary: Boolean, isSilent: Boolean): ConsentDialogFragment {
            return ConsentDialogFragment().apply {
                // The flags travel in the arguments Bundle rather than in fields, so they come
                // back when the fragment is recreated from saved state.
                arguments = Bundle().apply {
                    putBoolean(StringDecoder.decode("", ""), isSecondary)
                    putBoolean(StringDecoder.decode("", ""), isSilent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be applied before the dialog is built, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.DialogFragmentTheme)
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_rate4
    }

    override fun bindContent(view: View, ctx: Context) {
        // With no arguments both flags fall back to false, giving the primary, reporting variant.
        isSecondary = arguments?.getBoolean(StringDecoder.decode("", "")) ?: false
        isSilent = arguments?.getBoolean(StringDecoder.decode("", "")) ?: false

        titleView = view.findViewById(R.id.title)
        messageView = view.findViewById(R.id.body)
        actionButton = view.findViewById(R.id.confirm)
        negativeButton = view.findViewById(R.id.negative)
        closeIcon = view.findViewById(R.id.close_icon)
        iconView = view.findViewById(R.id.icon)
        footerView = view.findViewById(R.id.footer)

        // This prompt does not use the shared layout's footer line, so it is hidden.
        if (footerView != null) footerView?.visibility = View.GONE

        if (actionButton != null) actionButton?.setText(R.string.contact)
        if (iconView != null) iconView?.setImageResource(R.drawable.ic_launcher_mail)
        if (titleView != null) titleView?.setText(R.string.fb_shortest_title)

        // Example: createWithOptions(true, false) shows the register text here, while isSecondary
        // false shows the like-app question.
        if (messageView != null) messageView?.setText(
            getFormattedString(
                ctx, if (isSecondary) {
                    R.string.res_0x7f100061_ab_register_text
                } else {
                    R.string.res_0x7f1000b2_ab_you_like_app_question
                }
            )
        )

        if (negativeButton != null) negativeButton?.setOnClickListener { this.onCloseClick(it) }
        if (closeIcon != null) closeIcon?.setOnClickListener { this.onIconClick(it) }
        // ctx is captured at bind time and passed to the click handler for its analytics call.
        if (actionButton != null) actionButton?.setOnClickListener { this.onActionClick(ctx, it) }

        if (!isSilent) {
            AnalyticsReporter.logEvent(
                ctx,
                StringDecoder.decode("", ""),
                if (isSecondary) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            )
        }
    }

    override fun shouldDisableAnimations(): Boolean {
        return false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Only dismissals that did not come from the action button are reported here
        context?.let {
            // A started-activity count of zero means no activity is started, so a dismissal at
            // that point is not logged.
            if (!isConfirmed && AppLifecycleObserver.getStartedActivityCount() > 0 && !isSilent) {
                AnalyticsReporter.logEvent(
                    it,
                    StringDecoder.decode("", ""),
                    if (isSecondary) StringDecoder.decode("", "") else StringDecoder.decode("", "")
                )
            }
        }
    }

    private fun onCloseClick(view: View) {
        dismissSafely()
    }

    private fun onIconClick(view: View) {
        dismissSafely()
    }

    private fun onActionClick(ctx: Context, view: View) {
        isConfirmed = true
        val ctx2 = context
        // context is read again at click time. If the fragment is no longer attached, it is null
        // and neither the broadcast nor the event is sent, but the dialog still closes below.
        if (ctx2 != null && !isSilent) {
            LocalBroadcastManager.getInstance(ctx2).sendBroadcast(
                Intent(StringDecoder.decode("", "")).apply {
                    this.putExtra(StringDecoder.decode("", ""), isSecondary)
                }
            )
            AnalyticsReporter.logEvent(
                ctx,
                StringDecoder.decode("", ""),
                if (isSecondary) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            )
        }
        // Dismissal comes last so that onDismiss sees isConfirmed already set.
        dismissSafely()
    }
}
