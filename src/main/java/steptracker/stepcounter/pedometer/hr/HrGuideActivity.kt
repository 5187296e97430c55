/*
 * Runs a three-page heart-rate guide by swapping fragments into R.id.content, then leads into the
 * heart-rate measure screen when the device has a camera. showPage is the one path that changes
 * pages: it builds a fresh fragment, tells it whether this is the page's first showing, picks a
 * slide direction, and updates currentPage, the progress bar, the button and the page event.
 * goNextPage, onBackPressed and onCreate all go through it. The next button on the last page and
 * the subtitle button both end in openHeartRateMeasure. Only the page index is saved across
 * recreation.
 */
package steptracker.stepcounter.pedometer.hr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.animation.ViewClickHelper
import app.base.StringDecoder
import app.countdown.SafeClickListener
import app.onboarding.AccessChecker
import onboarding.GuideFinalFragment
import app.onboarding.IntroAnimationFragment
import app.onboarding.OnboardingFragment
import app.onboarding.ScreenScaler
import app.util.AnalyticsReporter
import app.util.AppSettings
import app.util.LocaleUtils
import app.util.ToastHelper
import steptracker.stepcounter.pedometer.AdBaseActivity
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.hr.view.GuideStepProgressView
import steptracker.stepcounter.pedometer.view.BtnLightView

class HrGuideActivity : AdBaseActivity() {

    /**
     * Index 0 to 2 of the page shown; set only by showPage.
     */
    private var currentPage = 0
    private var wasStopped = false

    /**
     * Pages shown by this instance; drives the first-visit flag passed to each fragment. It is not
     * saved, so after recreation every page counts as a first visit again.
     */
    private val visitedPages = mutableSetOf<Int>()

    private var progressView: GuideStepProgressView? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var lightButton: BtnLightView? = null

    companion object {
        private val pageKey = StringDecoder.decode("", "")
        /**
         * Argument key under which each page fragment receives its first-visit flag.
         */
        @JvmField
        val firstVisitKey = StringDecoder.decode("", "")
        /**
         * Event values indexed by page 0 to 2; speak ignores any index outside the array.
         */
        private val pageSpeech = arrayOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        private val nextSpeech = arrayOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        private val backSpeech = arrayOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, HrGuideActivity::class.java))
            // Before API 34 the slide is set on the caller here; on newer versions onCreate
            // registers it with overrideActivityTransition.
            if (context is Activity && Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    private fun applyScaledLayout() {
        val scaler = ScreenScaler(this)
        // When scaling is off, the layout file's sizes are kept.
        if (!scaler.isScalingEnabled()) return

        progressView?.let { view ->
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.topMargin = scaler.dpToPixelsInt(22f)
                view.layoutParams = params
            }
        }

        subtitleView?.let { view ->
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleValue(16f).toFloat())
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.marginEnd = scaler.dpToPixelsInt(16f)
                view.layoutParams = params
            }
            val paddingPx = scaler.dpToPixelsInt(8f)
            view.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
        }

        titleView?.let { view ->
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleValue(20f).toFloat())
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.height = scaler.dpToPixelsInt(56f)
                params.marginStart = scaler.dpToPixelsInt(24f)
                params.marginEnd = scaler.dpToPixelsInt(24f)
                params.bottomMargin = scaler.dpToPixelsInt(36f)
                view.layoutParams = params
            }
        }
    }

    private fun openHeartRateMeasure() {
        // The flag is set before the camera check, so it is set even when the measure screen does
        // not open.
        AccessChecker.setFlag(this)
        // With a camera, the measure screen starts and this guide closes; without one, a notice is
        // shown and the user stays on the current page.
        if (AppSettings.hasCamera(this)) {
            AppSettings.startActivitySafely(
                this,
                Intent(this, HeartRateMeasureActivity::class.java).putExtra(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            )
            finish()
        } else {
            ToastHelper.showNotice(this)
        }
    }

    private fun initViews() {
        progressView = findViewById(R.id.progressView)
        titleView = findViewById(R.id.tvTitle)
        subtitleView = findViewById(R.id.subTitle)
        lightButton = findViewById(R.id.btn_light)
        titleView?.let { tv ->
            ViewClickHelper.bindClickDelayed(tv, 250) { goNextPage() }
        }
        subtitleView?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The subtitle skips the remaining pages: it logs the back event for the current
                // page and goes straight to the measure screen.
                speak(backSpeech, currentPage)
                openHeartRateMeasure()
            }
        })
        applyScaledLayout()
    }

    private fun goNextPage() {
        speak(nextSpeech, currentPage)
        // For example, from page 1 this shows page 2 with a forward slide; on page 2 the button
        // opens the measure screen instead.
        if (currentPage < 2) {
            showPage(currentPage + 1, forward = true, instant = false)
        } else {
            openHeartRateMeasure()
        }
    }

    private fun showPage(pageIndex: Int, forward: Boolean, instant: Boolean) {
        // Each call makes a new fragment, so a page revisited by going back starts fresh; any
        // index above 1 maps to the final fragment.
        val fragment: Fragment = when (pageIndex) {
            0 -> IntroAnimationFragment()
            1 -> OnboardingFragment()
            else -> GuideFinalFragment()
        }
        // isFirst is read before the add, so a page's first showing passes true and later ones
        // pass false.
        val isFirst = !visitedPages.contains(pageIndex)
        visitedPages.add(pageIndex)
        val args = Bundle()
        args.putBoolean(firstVisitKey, isFirst)
        fragment.arguments = args
        val transaction = supportFragmentManager.beginTransaction()
        // onCreate passes instant, so the first page appears without a slide and the progress bar
        // jumps without animating.
        if (!instant) {
            // Slide direction is mirrored in RTL layouts
            val rtl = LocaleUtils.isRtlLayout(this)
            // For example, forward in an RTL layout gives useForward false, so the new page slides
            // in from the left.
            val useForward = if (rtl) !forward else forward
            if (useForward) {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        }
        transaction.replace(R.id.content, fragment)
        transaction.commit()
        // The page event is logged on every call, including back navigation and the initial
        // showing in onCreate.
        currentPage = pageIndex
        speak(pageSpeech, pageIndex)
        progressView?.setStep(pageIndex, animated = !instant)
        updateButtonState(pageIndex)
    }

    private fun speak(ssList: Array<String>, idx: Int) {
        val key = ssList.getOrNull(idx) ?: return
        AnalyticsReporter.logEvent(this, StringDecoder.decode("", ""), key)
    }

    private fun updateButtonState(pageIndex: Int) {
        // Index 2 is the last page; there the button gets its own label and the light effect.
        val finalPage = pageIndex == 2
        titleView?.setText(if (finalPage) R.string.mc111 else R.string.mc856)
        if (finalPage) {
            lightButton?.visibility = View.VISIBLE
            lightButton?.let { BtnLightView.startLight(this, it, titleView) }
        } else {
            // On other pages the light effect is stopped, the light view hidden and the title
            // scale reset to 1, so going back from the last page restores the plain button.
            BtnLightView.stopLight(lightButton, titleView)
            lightButton?.visibility = View.INVISIBLE
            titleView?.scaleX = 1.0f
            titleView?.scaleY = 1.0f
        }
    }

    override fun getNavigationBarColor(): Int = Color.TRANSPARENT

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun getContentViewId(): Int = R.id.stepTracker

    override fun finish() {
        super.finish()
        // On API 34 and up, the close animation registered in onCreate is used instead.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    override fun isStatusBarInsetEnabled(): Boolean {
        return true
    }

    override fun onBackPressed() {
        // Back moves one page back with the reverse slide; on page 0 it uses the default back
        // handling and logs no back event.
        if (currentPage > 0) {
            showPage(currentPage - 1, forward = false, instant = false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 34 and up, both open and close animations are registered once here.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.slide_in_right, R.anim.slide_out_left)
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.slide_in_left, R.anim.slide_out_right)
        }
        setContentView(R.layout.activity7)
        initViews()
        // Reads the saved page, or 0 on a fresh start, and shows it without animation; the replace
        // in showPage swaps out any fragment already in the container.
        currentPage = savedInstanceState?.getInt(pageKey, 0) ?: 0
        showPage(currentPage, forward = true, instant = true)
    }

    override fun onResume() {
        super.onResume()
        if (wasStopped) {
            wasStopped = false
            // Logs the current page again after a return from the background; onStop sets the
            // flag.
            speak(pageSpeech, currentPage)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the page index is saved; the visited set is not.
        outState.putInt(pageKey, currentPage)
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
    }

    override fun isNavigationBarInsetEnabled(): Boolean {
        return true
    }
}
