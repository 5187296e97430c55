/*
 * Shows a promotion sheet that cannot be cancelled. Tapping the title launches the billing screen,
 * the close icon dismisses the sheet, and a looping ripple is drawn around the title. bindContent
 * finds the views, styles the description, wires both buttons and posts startRipple. startRipple
 * keeps one AnimatorSet in animatorSet, and that set restarts itself from its end listener.
 * hideRipple, called from onDismiss, cancels the set and clears the field, which ends the loop.
 * The host activity hears about taps only when it implements PlanOffListener.
 */
package app.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.animation.AnimatorListener
import app.base.StringDecoder
import app.countdown.SafeClickListener
import app.deviceinfo.NetworkChannelInfo
import app.dialog2.SheetDialogFragment
import app.util.AnalyticsReporter
import app.util.AppSettings
import app.util.FontSpan
import app.util.TextAutoSize
import app.font.FontManager
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.billing.plan.PlanOffBillingTransparentActivity
import steptracker.stepcounter.pedometer.view.PauseRippleView

class PlanOffDialogFragment : SheetDialogFragment(), DialogInterface.OnKeyListener {
    private var closeButton: AppCompatImageView? = null
    private var subtitleView: AppCompatTextView? = null
    private var titleView: AppCompatTextView? = null
    private var descriptionView: AppCompatTextView? = null
    private var rippleView: PauseRippleView? = null
    /**
     * Holds the looping ripple animation; while it is non-null the end listener keeps restarting
     * it, and hideRipple sets it to null to stop the loop.
     */
    private var animatorSet: AnimatorSet? = null

    companion object {
        fun create(): PlanOffDialogFragment {
            return PlanOffDialogFragment()
        }
    }

    /**
     * This override, isCanceledOnTouchOutside returning false and onKey consuming every key
     * together leave the two buttons, each calling dismissSafely, as the only way to close the
     * sheet.
     */
    override fun isCancelable(): Boolean {
        return false
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun shouldDisableAnimations(): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_plan_off_dialog
    }

    override fun bindContent(view: View, ctx: Context) {
        // Logs an event each time the content is bound, then records through AppSettings that the
        // promotion has been shown.
        AnalyticsReporter
            .logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        AppSettings.markPlanPromotionShown(ctx)
        closeButton = view.findViewById(R.id.icClose)
        subtitleView = view.findViewById(R.id.tvSubTitle)
        titleView = view.findViewById(R.id.tvTitle)
        descriptionView = view.findViewById(R.id.tvDesc)
        rippleView = view.findViewById(R.id.rippleFog)
        subtitleView?.setText(ctx.getString(R.string.pop_health_title))
        titleView?.setText(ctx.getString(R.string.vip))
        val description = ctx.getString(R.string.pop_health_desc)
        // processSpans returns a styled version of the description and calls this lambda with a
        // builder and a start..end range. Each range gets the app typeface and main_color. Flag 33
        // is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not styled.
        val styledDescription = TextAutoSize.processSpans(ctx, description) { context, builder, start, end ->
            builder.setSpan(FontSpan(FontManager.getInstance().getTypeface(context)), start, end, 33)
            builder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_color)),
                start,
                end,
                33
            )
        }
        descriptionView?.setText(styledDescription)
        titleView?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                // The host is notified only if it implements PlanOffListener; any other activity
                // is skipped silently and the purchase flow below still runs.
                val listener = activity as? PlanOffListener
                listener?.onPurchaseClicked()
                // When the fragment is detached, activity is null and nothing is logged or
                // launched, but the sheet is still dismissed below.
                activity?.let { activity ->
                    val context = ctx
                    AnalyticsReporter.logEvent(
                        context,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    )
                    // Stores a value in the shared NetworkChannelInfo.extraInfo field before the
                    // billing activity is launched.
                    NetworkChannelInfo.extraInfo = StringDecoder.decode("", "")
                    val intent = Intent(
                        activity,
                        PlanOffBillingTransparentActivity::class.java
                    )
                    startActivity(intent)
                    // Uses fade_in for both the entering and the exiting transition.
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_in)
                }
                dismissSafely()
            }
        })
        closeButton?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                // Same optional host callback as the title tap, followed by a log event and
                // dismissal.
                val listener = activity as? PlanOffListener
                listener?.onCloseClicked()
                AnalyticsReporter
                    .logEvent(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                dismissSafely()
            }
        })
        // Posting defers the ripple until after bindContent returns, so the title normally has
        // measured sizes to size the ripple from.
        titleView?.post {
            startRipple()
        }
    }

    // Pulses the ripple around the title and restarts it after each run until the dialog is dismissed.
    private fun startRipple() {
        val currentTitle = titleView ?: return
        if (context == null) return
        val currentRipple = rippleView ?: return
        val currentAnimator = animatorSet
        // Builds a new set only when none exists or the existing one has stopped, so a repeated
        // call cannot stack a second loop.
        if (currentAnimator == null || !currentAnimator.isRunning) {
            val textHeight = currentTitle.measuredHeight
            val textWidth = currentTitle.measuredWidth
            currentRipple.setAnchorSize(textWidth.toFloat(), textHeight.toFloat())
            // The ripple is enlarged around the title: a 300 by 40 pixel title gives a ripple 300
            // × 1.14 = 342 wide and 40 × 1.58 = 63.2, truncated to 63, high.
            val rippleHeight = (textHeight * 1.58f).toInt()
            val rippleWidth = (textWidth * 1.14f).toInt()
            currentRipple.getLayoutParams().height = rippleHeight
            currentRipple.getLayoutParams().width = rippleWidth
            currentRipple.requestLayout()
            // Resets alpha, scale, visibility and progress so every fresh start begins from the
            // same state.
            currentRipple.setAlpha(0.3f)
            currentRipple.setScaleX(1.0f)
            currentRipple.setScaleY(1.0f)
            currentRipple.setVisibility(View.VISIBLE)
            currentRipple.setProgress(0.0f)
            // Animates the property whose name StringDecoder supplies from 0 up to 0.30 and back
            // to 0, over the same 1150 ms as the progress run.
            val propertyAnim = ObjectAnimator.ofFloat(
                currentRipple,
                StringDecoder.decode("", ""),
                *floatArrayOf(0.0f, 0.30f, 0.0f)
            )
            propertyAnim.setDuration(1150L)
            val progressAnim = ValueAnimator.ofFloat(*floatArrayOf(0.0f, 100.0f))
            progressAnim.setDuration(1150L)
            // Feeds the 0..100 animated value into the ripple view's progress on each frame.
            progressAnim.addUpdateListener { animation ->
                if (rippleView == null) return@addUpdateListener
                currentRipple.setProgress(animation.getAnimatedValue() as Float)
            }
            // Only the first run waits 800 ms; restarts use 80 ms.
            this.animatorSet = AnimatorSet().apply { startDelay = 800L }
            animatorSet?.setInterpolator(DecelerateInterpolator())
            animatorSet?.addListener(object : AnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (rippleView == null) return
                    // The restart is posted rather than run inside onAnimationEnd. By the time it
                    // runs, hideRipple may have cleared animatorSet, and in that case the ripple
                    // is hidden instead of restarted.
                    currentRipple.post {
                        if (animatorSet != null) {
                            animatorSet?.startDelay = 80L
                            animatorSet?.start()
                        } else {
                            hideRipple()
                        }
                    }
                }
            })
            animatorSet?.playTogether(propertyAnim, progressAnim)
            animatorSet?.start()
        }
    }


    /**
     * Setting animatorSet to null makes any pending posted restart see null and hide the ripple
     * instead of starting again.
     */
    private fun hideRipple() {
        animatorSet?.cancel()
        animatorSet = null
        rippleView?.visibility = View.GONE
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops the ripple loop whenever the dialog goes away, whichever button closed it.
        hideRipple()
    }

    // Consumes every key, so the back key cannot close the dialog.
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Routes the dialog's key events to onKey.
        dialog.setOnKeyListener(this)
        return dialog
    }

    /**
     * Optional callbacks for the host activity; each fires before the matching click does its own
     * logging and dismissal.
     */
    interface PlanOffListener {
        fun onPurchaseClicked()
        fun onCloseClicked()
    }
}
