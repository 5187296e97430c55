/*
 * A bottom-sheet fragment that shows two notice texts with styled spans, an underlined link, a
 * close icon and a submit text. bindContent looks up these views in the layout from getLayoutRes,
 * fills in their text and registers the fragment as the click listener for the three tappable
 * views. onClick then branches on the view id, so its ids must match the ones looked up in
 * bindContent. The link opens MyFeedbackActivity before dismissing, while close and submit only
 * dismiss.
 */
package app.dialog2

import android.content.Context
import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.base.StringDecoder
import app.dialog3.underline
import app.font.FontManager
import app.util.FontSpan
import app.util.TextAutoSize
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity

class FeedbackDialog : SheetDialogFragment(), View.OnClickListener {

    private var closeButton: AppCompatImageView? = null
    private var submitText: AppCompatTextView? = null
    private var firstNoticeText: AppCompatTextView? = null
    private var secondNoticeText: AppCompatTextView? = null
    private var feedbackLink: AppCompatTextView? = null

    /**
     * Starts false for each instance and is set to true by the submit and link branches of
     * onClick, just before dismissal.
     */
    private var feedbackRequested = false


    override fun getLayoutRes(): Int = 2131558747

    override fun bindContent(view: View, ctx: Context) {
        val appCtx = ctx
        closeButton = view.findViewById(2131363294)
        submitText = view.findViewById(2131364318)
        feedbackLink = view.findViewById(2131364386)
        firstNoticeText = view.findViewById(2131363093)
        secondNoticeText = view.findViewById(2131363116)
        // The lambda passes each context, builder and start/end range that processSpans hands it
        // on to applySpans, which styles only that range.
        firstNoticeText?.text = TextAutoSize.processSpans(appCtx, getString(2131886666)) { c, sb, s, e ->
            applySpans(c, sb, s, e)
        }
        secondNoticeText?.text = TextAutoSize.processSpans(appCtx, getString(2131886667)) { c, sb, s, e ->
            applySpansAlt(c, sb, s, e)
        }
        feedbackLink?.text = underline(getString(2131886700))

        // All three views share this one listener, so onClick can tell taps apart only by view id.
        closeButton?.setOnClickListener(this)
        submitText?.setOnClickListener(this)
        feedbackLink?.setOnClickListener(this)
    }

    override fun shouldDisableAnimations(): Boolean {
        return  false
    }

    override fun onClick(v: View?) {
        // A null view has no context to start an activity from, so that tap is ignored.
        val ctx = v?.context ?: return
        when (v.id) {
            2131363294 -> {
                dismissSafely()
            }
            2131364318 -> {
                feedbackRequested = true
                dismissSafely()
            }
            2131364386 -> {
                feedbackRequested = true
                // The activity is started before dismissSafely runs, using the tapped view's
                // context rather than the fragment's.
                MyFeedbackActivity.start(
                    ctx,
                    StringDecoder.decode("", "")
                )
                dismissSafely()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {

        super.onDismiss(dialog)
    }
    /**
     * Puts two spans over the same range: a foreground color from resources and a FontSpan with
     * FontManager's typeface. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge unstyled.
     * For example, s=4 and e=9 style characters 4 through 8.
     */
    private inline fun applySpans(
        ctx: Context,
        sb: SpannableStringBuilder,
        s: Int,
        e: Int
    ) {
        sb.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(ctx, 2131100063)),
            s,
            e,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sb.setSpan(
            FontSpan(FontManager.getInstance().getTypeface(ctx)),
            s,
            e,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Applies the same color and font spans as applySpans, for the second notice text.
     */
    private inline fun applySpansAlt(
        ctx: Context,
        sb: SpannableStringBuilder,
        s: Int,
        e: Int
    ) {
        sb.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(ctx, 2131100063)),
            s,
            e,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sb.setSpan(
            FontSpan(FontManager.getInstance().getTypeface(ctx)),
            s,
            e,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}
