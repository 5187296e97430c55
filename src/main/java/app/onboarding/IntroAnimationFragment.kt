/*
 * Runs a timed onboarding intro. After layout settles, it sizes and places a hero image and aligns
 * a photo mask's fade band with an overlay mask. It then staggers text slide-ins, a loading
 * Lottie, a hero drift and pulse, and a final Lottie as delayed posts on one main-thread handler.
 * View references are captured in onViewCreated, read by every step, and cleared in onDestroyView
 * after pending posts and animations are cancelled. An argument flag can skip the timeline and
 * jump straight to the finished state.
 */
package app.onboarding

import steptracker.stepcounter.pedometer.R
import app.base.StringDecoder
import app.util.TextAutoSize
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import steptracker.stepcounter.pedometer.hr.view.MaskImageView

class IntroAnimationFragment : Fragment() {

    /**
     * These references exist only between onViewCreated and onDestroyView, so every use goes
     * through a safe call.
     */
    private var heroView: View? = null
    private var maskView: View? = null
    private var anchorView: View? = null
    private var introLottie: LottieAnimationView? = null
    private var loadingLottie: LottieAnimationView? = null
    private var finalLottie: LottieAnimationView? = null
    private var titleView: View? = null
    private var subtitleView: View? = null
    private var footerView: View? = null
    private var completionCallback: DoneCallback? = null

    /**
     * Every staged step is posted here, so a single removeCallbacksAndMessages(null) in
     * onDestroyView drops all pending ones.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val interpolator = AccelerateDecelerateInterpolator()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.os_2_fragment_onboarding_animation, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        completionCallback?.finish()
        completionCallback = null
        mainHandler.removeCallbacksAndMessages(null)
        heroView?.animate()?.cancel()
        titleView?.animate()?.cancel()
        subtitleView?.animate()?.cancel()
        footerView?.animate()?.cancel()
        cancelLottie(introLottie)
        cancelLottie(loadingLottie)
        cancelLottie(finalLottie)
        // Clearing the references lets the destroyed view hierarchy be collected while the
        // fragment instance survives.
        heroView = null
        maskView = null
        anchorView = null
        introLottie = null
        loadingLottie = null
        finalLottie = null
        titleView = null
        subtitleView = null
        footerView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        heroView = view.findViewById(R.id.save_payment_result_view)
        maskView = view.findViewById(R.id.view_mask)
        anchorView = view.findViewById(R.id.dynamic_wrapper)
        introLottie = view.findViewById(R.id.next)
        loadingLottie = view.findViewById(R.id.on_page_selected)
        finalLottie = view.findViewById(R.id.launch_app)
        titleView = view.findViewById(R.id.subtitle)
        subtitleView = view.findViewById(R.id.description)
        footerView = view.findViewById(R.id.loadingProgressBar)
        
        // The texts start transparent; slideInTextViews or showFinalState later brings alpha to 1.
        titleView?.alpha = 0f
        subtitleView?.alpha = 0f
        (heroView as? MaskImageView)?.let { imageView ->
            if (TextAutoSize.isNearSquareScreen(requireContext())) {
                imageView.fadeEnd = 0.85f
                imageView.fadeStart = 0.68f
            } else {
                imageView.fadeEnd = 0.93f
                imageView.fadeStart = 0.8f
            }
        }

        // The callback is created only when scaling is enabled; otherwise it stays null and its
        // finish calls are skipped.
        val screenScaler = ScreenScaler(requireActivity())
        if (screenScaler.isScalingEnabled()) {
            completionCallback = DoneCallback(view)
        }
        
        // The outer post waits for the first layout pass before the scaler measures; the nested
        // post waits one more pass so the scaler's size changes are laid out before onLayoutReady
        // reads positions.
        view.post {
            if (isViewActive()) {
                screenScaler.applyTextBlockLayout(
                    view.findViewById<View>(2131362477),
                    view.findViewById<View>(2131364071),
                    view.findViewById<TextView>(R.id.subtitle),
                    view.findViewById<TextView>(R.id.description),
                    firstSp = 28f,
                    secondSp = 14f,
                    firstTopPct = 24f,
                    adaptToMedia = true,
                    bottomFirst = 30f,
                    bottomSecondary = 66f
                )
                screenScaler.fitTextHeight(view.findViewById<TextView>(R.id.subtitle))
                screenScaler.setTextSizeDp(view.findViewById<TextView>(R.id.loadingProgressBar), 9f) 
                screenScaler.setPaddings(view.findViewById<View>(R.id.on_page_selected), topDp = 2f)
                view.post { onLayoutReady(view) }
            }
        }
    }

    /**
     * The mask fade is computed before the animation starts, and the callback is finished last;
     * onDestroyView calls finish again if the field is still set.
     */
    private fun onLayoutReady(view: View) {
        if (!isViewActive()) return

        updateMaskFade(view)
        startIntroAnimation()
        completionCallback?.finish()
    }

    /**
     * Maps the overlay mask's fade band into the photo mask's own fractions. With anchor y 400,
     * overlay height 200 and fadeStart 0.5, the top is at 500; with photo y 100 and height 800,
     * that gives (500-100)/800 = 0.5.
     */
    private fun updateMaskFade(view: View) {
        val photoMask = view.findViewById<MaskImageView>(R.id.view_mask) ?: return
        val overlayMask = view.findViewById<MaskImageView>(R.id.tabs_mask) ?: return
        val scaleAnchor: View = view.findViewById(R.id.scale_view) ?: return

        // Zero heights are rejected before they can be used as divisors.
        if (photoMask.height <= 0 || overlayMask.height <= 0) return

        val wheelTopAbs = scaleAnchor.y + (overlayMask.fadeStart * overlayMask.height)
        val wheelBottomAbs = scaleAnchor.y + (overlayMask.fadeEnd * overlayMask.height)

        val newFadeStart = ((wheelTopAbs - photoMask.y) / photoMask.height).coerceIn(0f, 1f)
        val newFadeEnd = ((wheelBottomAbs - photoMask.y) / photoMask.height).coerceIn(0f, 1f)

        photoMask.fadeStart = newFadeStart
        photoMask.fadeEnd = newFadeEnd
        photoMask.coverTopRatio = newFadeStart

        // With anchor x 600, photo x 0 and width 720, the right fade starts at 0.833 of the width.
        val rightCoveredAbs = scaleAnchor.x
        photoMask.fadeRightStart = ((rightCoveredAbs - photoMask.x) / photoMask.width).coerceIn(0f, 1f)
    }

    private fun startIntroAnimation() {
        // The flag defaults to true, so a missing bundle or a missing entry still plays the full
        // animation.
        val shouldAnimate = arguments?.getBoolean(StringDecoder.decode("", ""), true) ?: true
        // Distances are scaled from a 720 px reference width. At 1080 px the factor is 1.5, which
        // gives a left drift of 84 px, a vertical drift of 154.5 px and a text offset of 105 px.
        val density = resources.displayMetrics.widthPixels / 720f
        
        val driftLeftPx = 56f * density
        val driftUpPx = 103f * density
        val textOffsetPx = 70f * density
        // Both branches need the hero's target translation, so it is computed before the flag is
        // checked.
        val logoPos = layoutHeroView()

        if (!shouldAnimate) {
            showFinalState(logoPos)
            return
        }

        // Timeline: texts at 330 ms, loading at 430 ms, hero move at 1170 ms with the pulse about
        // 250 ms later, and the final Lottie at 1670 ms.
        mainHandler.postDelayed({ startLoadingAnimation() }, 430)
        titleView?.translationY = textOffsetPx
        subtitleView?.translationY = textOffsetPx
        mainHandler.postDelayed({ slideInTextViews() }, 330)

        if (logoPos != null) {
            val targetX = logoPos.first
            val targetY = logoPos.second
            // The hero starts left of its target and lower (positive y points down) at 110% scale,
            // then slides into place.
            heroView?.translationX = targetX - driftLeftPx
            heroView?.translationY = targetY + driftUpPx
            heroView?.scaleX = 1.1f
            heroView?.scaleY = 1.1f
            heroView?.alpha = 1f

            // If the position could not be computed, the hero is left untouched, but the final
            // Lottie is still scheduled.
            mainHandler.postDelayed({ moveHeroView(targetX, targetY) }, 1170)
        }
        mainHandler.postDelayed({ playFinalAnimation() }, 1670)
    }

    // Sizes the hero view from the mask width and returns the translation that puts its pivot on the anchor's center.
    private fun layoutHeroView(): Pair<Float, Float>? {
        // Returns null until all three views exist and the mask has a measured width.
        val logo = heroView ?: return null
        val mask = maskView ?: return null
        val anchor = anchorView ?: return null
        if (mask.width <= 0) return null

        // For a mask 500 px wide, size is 626.9965, so the layout becomes 626 by 859 px.
        val size = mask.width * 1.253993f
        logo.layoutParams = logo.layoutParams.apply {
            width = size.toInt()
            height = (1.3706294f * size).toInt()
        }
        // The pivot sits near the top-right corner (about 588, 20 for that size) and stays fixed
        // during the 1.1 start scale and the 1.03 pulse.
        logo.pivotX = size * 0.9377682f
        logo.pivotY = (1.3706294f * size) * 0.0234375f
        val anchorCenterX = anchor.x + anchor.width / 2f
        val anchorCenterY = anchor.y + anchor.height / 2f
        return Pair(anchorCenterX - logo.pivotX, anchorCenterY - logo.pivotY)
    }

    /**
     * Jumps every element to its end state: loading at full progress, footer hidden, texts in
     * place, hero at target with scale 1, intro Lottie hidden and the final Lottie playing.
     */
    private fun showFinalState(layoutPosition: Pair<Float, Float>?) {
        loadingLottie?.progress = 1f
        footerView?.alpha = 0f
        titleView?.alpha = 1f
        titleView?.translationY = 0f
        subtitleView?.alpha = 1f
        subtitleView?.translationY = 0f
        if (layoutPosition != null) {
            val finalX = layoutPosition.first
            val finalY = layoutPosition.second
            heroView?.apply {
                translationX = finalX
                translationY = finalY
                scaleX = 1f
                scaleY = 1f
                alpha = 1f
            }
        }
        introLottie?.alpha = 0f
        finalLottie?.playAnimation()
    }

    private fun slideInTextViews() {
        if (!isViewActive()) return
        // Both texts move from their offset to 0 and fade in over 420 ms.
        titleView?.animate()?.translationY(0f)?.alpha(1f)?.setDuration(420)?.setInterpolator(interpolator)?.start()
        subtitleView?.animate()?.translationY(0f)?.alpha(1f)?.setDuration(420)?.setInterpolator(interpolator)?.start()
    }

    private fun moveHeroView(targetX: Float, targetY: Float) {
        if (!isViewActive()) return
        // withEndAction runs the pulse only when the move ends normally, not when onDestroyView
        // cancels it.
        heroView?.animate()
            ?.translationX(targetX)
            ?.translationY(targetY)
            ?.setDuration(250)
            ?.setInterpolator(interpolator)
            ?.withEndAction { pulseHero() }
            ?.start()
    }

    private fun pulseHero() {
        if (!isViewActive()) return
        heroView?.animate()
            ?.scaleX(1.03f)
            ?.scaleY(1.03f)
            ?.setDuration(200)
            ?.setInterpolator(interpolator)
            ?.start()
        
        // The intro Lottie becomes visible only here, when the pulse starts.
        introLottie?.alpha = 1f
        introLottie?.playAnimation()
    }

    private fun startLoadingAnimation() {
        if (!isViewActive()) return
        loadingLottie?.playAnimation()
        // The footer fades out over 1200 ms while the loading Lottie plays.
        footerView?.animate()?.alpha(0f)?.setDuration(1200)?.start()
    }

    private fun playFinalAnimation() {
        if (!isViewActive()) return
        finalLottie?.playAnimation()
    }

    /**
     * Confirms the fragment is attached, not being removed, and still has a view; individual view
     * fields may still be null.
     */
    private fun isViewActive(): Boolean = isAdded && !isRemoving && view != null
    /**
     * Also removes animator listeners and cancels any property animation on the Lottie view
     * itself.
     */
    private fun cancelLottie(view: LottieAnimationView?) = view?.apply { cancelAnimation(); removeAllAnimatorListeners(); animate().cancel() }
}
