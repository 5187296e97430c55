/*
 * Shows the onboarding page: a title, a subtitle and four stat rows that start invisible and then
 * fade, slide and shrink into place. onViewCreated caches the views, hides them and posts
 * runEntrance. If the fragment is still attached, runEntrance resizes everything through
 * ScreenScaler and then queues staggered animations on a main-thread Handler. The pending
 * runnables, running animators and cached views are shared state that onDestroyView tears down,
 * and every delayed runnable checks isReady again before animating.
 */
package app.onboarding

import steptracker.stepcounter.pedometer.R
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.StringDecoder
import app.util.TextAutoSize
import steptracker.stepcounter.pedometer.hr.view.MaskImageView

class OnboardingFragment : Fragment() {

    /**
     * Set only when ScreenScaler reports scaling enabled. onDone is called right after the
     * entrance is queued and again when the view is destroyed, and then the reference is dropped.
     */
    private var doneCallback: DoneCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        doneCallback?.onDone()
        doneCallback = null
        // Dropping queued runnables and cancelling animators keeps delayed animations off the
        // views of a destroyed layout.
        handler.removeCallbacksAndMessages(null)
        firstLabel?.animate()?.cancel()
        secondLabel?.animate()?.cancel()
        itemViews.forEach { it?.animate()?.cancel() }
        firstLabel = null
        secondLabel = null
        itemViews = emptyList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstLabel = view.findViewById(R.id.onboarding_first)
        secondLabel = view.findViewById(R.id.onboarding_second)
        // The list order sets the timing, because entry i uses STAGGER_DELAYS[i]. A missing id
        // gives a null entry, which is skipped later.
        itemViews = listOf(R.id.onboarding_step, R.id.onboarding_distance, R.id.onboarding_calorie, R.id.onboarding_heart_rate)
            .mapIndexed { _, id -> view.findViewById<View>(id) }
        firstLabel?.alpha = 0f
        secondLabel?.alpha = 0f
        itemViews.forEach { it?.alpha = 0f }
        // Only screens that are not near square get the 0.54 to 0.7 mask fade band. Near-square
        // screens keep the layout's values.
        if (!TextAutoSize.isNearSquareScreen(requireContext())) {
            view.findViewById<MaskImageView>(R.id.mask)?.apply {
                fadeStart = 0.54f
                fadeEnd = 0.7f
            }
        }
        val scaler = ScreenScaler(requireActivity())
        if (scaler.isScalingEnabled()) {
            doneCallback = DoneCallback(view)
        }
        // Posting moves sizing and animation out of onViewCreated and into a later main-thread
        // pass.
        view.post { runEntrance(view, scaler) }
    }

    private fun applySizes(view: View, scaler: ScreenScaler) {
        scaler.applyTextBlockLayout(
            root = view.findViewById(R.id.text_block),
            media = view.findViewById(R.id.media_block),
            first = view.findViewById(R.id.onboarding_first),
            second = view.findViewById(R.id.onboarding_second),
            firstSp = 28f,
            secondSp = 14f,
            firstTopPct = 52f,
            adaptToMedia = true,
            bottomFirst = 22f,
            bottomSecondary = 58f,
        )
        scaler.fitTextHeight(view.findViewById<TextView>(R.id.onboarding_first))
        // The arguments after the view are icon size, horizontal padding, vertical padding, value
        // text size, label text size, text start margin and label top margin.
        scaleChildRow(scaler, view.findViewById(R.id.onboarding_step), 32f, 16f, 15f, 16f, 14f, 12f, 4f)
        scaleChildRow(scaler, view.findViewById(R.id.onboarding_distance), 32f, 16f, 12f, 16f, 14f, 12f, 4f)
        scaleChildRow(scaler, view.findViewById(R.id.onboarding_calorie), 24f, 12f, 14f, 12f, 10f, 8f, 2f)
        scaleChildRow(scaler, view.findViewById(R.id.onboarding_heart_rate), 24f, 12f, 14f, 12f, 10f, 8f, 2f)
        scaler.setMargins(view.findViewById(R.id.onboarding_distance), topDp = 8f)
        scaler.setMargins(view.findViewById(R.id.onboarding_calorie), topDp = 8f)
        scaler.setMargins(view.findViewById(R.id.onboarding_heart_rate), topDp = 8f)
    }

    /**
     * Every deferred callback checks this, because the fragment may be detached or leaving by the
     * time the callback runs.
     */
    private val isReady get() = isAdded && !isRemoving && activity != null

    private fun runEntrance(view: View, scaler: ScreenScaler) {
        if (!isReady) return
        applySizes(view, scaler)
        animateIn()
        doneCallback?.onDone()
    }

    private fun scaleChildRow(
        scaler: ScreenScaler,
        child: View?,
        iconDp: Float,
        horizontalPaddingDp: Float,
        verticalPaddingDp: Float,
        valueSp: Float,
        labelSp: Float,
        textStartDp: Float,
        labelTopDp: Float,
    ) {
        // Expects the icon at child 0 and a text group at child 1 that holds the value and then
        // the label. Any other shape stops scaling at the first mismatch.
        val row = child as? ViewGroup ?: return
        scaler.setPaddings(row, horizontalPaddingDp, verticalPaddingDp, horizontalPaddingDp, verticalPaddingDp)
        scaler.setSize(row.getChildAt(0), iconDp, iconDp)
        val text = row.getChildAt(1) as? ViewGroup ?: return
        scaler.setMargins(text, startDp = textStartDp)
        scaler.setTextSizeDp(text.getChildAt(0) as? TextView, valueSp)
        val label = text.getChildAt(1) as? TextView
        scaler.setTextSizeDp(label, labelSp)
        scaler.setMargins(label, topDp = labelTopDp)
    }

    private var firstLabel: View? = null
    private var secondLabel: View? = null
    private var itemViews: List<View?> = emptyList()
    private val handler = Handler(Looper.getMainLooper())
    private val interpolator = AccelerateDecelerateInterpolator()

    private fun animateIn() {
        // Offsets scale with screen width against a 720 px reference. A 1080 px wide screen gives
        // 1.5, so the labels start 105 px below their final place and the rows start 57 px below.
        val density = resources.displayMetrics.widthPixels / 720f
        val labelOffset = 70f * density
        val stepOffset = 38f * density
        // An explicit false shows everything in its final state at once. A missing bundle or key
        // animates.
        if (arguments?.getBoolean(StringDecoder.decode("", ""), true) == false) {
            firstLabel?.alpha = 1f
            secondLabel?.alpha = 1f
            itemViews.forEach { view ->
                view?.alpha = 1f
                view?.scaleX = 1f
                view?.scaleY = 1f
                view?.translationY = 0f
            }
            return
        }
        firstLabel?.translationY = labelOffset
        secondLabel?.translationY = labelOffset
        // The title and subtitle share the first delay with the step row, so all three start at
        // 330 ms.
        handler.postDelayed({ animateFirstLabels() }, STAGGER_DELAYS[0])
        itemViews.forEachIndexed { index, view ->
            if (view != null) {
                view.translationY = stepOffset
                view.scaleX = 1.1f
                view.scaleY = 1.1f
                view.alpha = 0f
                handler.postDelayed({ animateItem(view) }, STAGGER_DELAYS[index])
            }
        }
    }

    private fun animateFirstLabels() {
        if (!isReady) return
        firstLabel?.animate()?.translationY(0f)?.alpha(1f)?.setDuration(420)?.setInterpolator(interpolator)?.start()
        secondLabel?.animate()?.translationY(0f)?.alpha(1f)?.setDuration(420)?.setInterpolator(interpolator)?.start()
    }

    private fun animateItem(view: View) {
        if (!isReady) return
        view.animate()
            .translationY(0f)
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setDuration(340)
            .setInterpolator(interpolator)
            .start()
    }

    companion object {
        /**
         * There is one delay per itemViews entry, 100 ms apart. A new row needs a new delay here,
         * or the indexing runs past the end.
         */
        private val STAGGER_DELAYS = longArrayOf(330L, 430L, 530L, 630L)
    }
}
