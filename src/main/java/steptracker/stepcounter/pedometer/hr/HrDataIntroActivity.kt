/*
 * Shows a four-page heart-rate intro in a ViewPager2, with a step progress bar, a next button and
 * a back button, and logs an analytics event as the user moves between pages. The page-change
 * callback is the one place that keeps currentPage, the progress step, the button label and the
 * page event in step. goNextPage and onBackPressed only move the pager and let that callback
 * follow. The current page and the visited set are written to the saved bundle, and onStop and
 * onResume together log the page again when the screen returns from the background.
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
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.animation.ViewClickHelper
import animation.ViewClickListener
import app.base.StringDecoder
import app.countdown.SafeClickListener
import app.onboarding.ScreenScaler
import app.util.AnalyticsReporter
import steptracker.stepcounter.pedometer.AdBaseActivity
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.hr.view.GuideStepProgressView

class HrDataIntroActivity : AdBaseActivity() {
    private var currentPage = 0
    /**
     * -1 means no page has been logged yet, so the first speakPage call, even for page 0, still
     * logs.
     */
    private var lastSpokenPage = -1
    /**
     * Set in onStop and cleared in onResume, so the page event is logged again only after the
     * activity was actually stopped, not after a short pause.
     */
    private var wasStopped = false

    /**
     * Page indices recorded through addVisited; written to the saved bundle as an int array and
     * read back in onCreate.
     */
    private val visitedPages = mutableSetOf<Int>()

    private var progressView: GuideStepProgressView? = null
    private var titleView: TextView? = null
    private var skipView: View? = null
    private var pager: ViewPager2? = null
    private var pageListener: ViewPager2.OnPageChangeCallback? = null

    companion object {
        /**
         * Bundle keys for the saved page index and the saved visited pages.
         */
        private val pageKey = StringDecoder.decode("", "")
        private val visitedKey = StringDecoder.decode("", "")
        /**
         * Event values indexed by page position 0 to 3; speak looks them up with getOrNull, so an
         * index outside the array logs nothing.
         */
        private val pageSpeech = arrayOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        /**
         * Logged for the page being left when the next button is tapped, before the pager moves.
         */
        private val nextSpeech = arrayOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        /**
         * Logged when the back button is tapped on any page, or when system back is pressed on
         * page 0.
         */
        private val backSpeech = arrayOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        fun start(context: Context) {
            context.startActivity(Intent(context, HrDataIntroActivity::class.java))
            // Before API 34 the slide animation is set on the caller right after startActivity; on
            // newer versions onCreate registers it with overrideActivityTransition instead.
            if (context is Activity && Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    private fun applyScaledLayout() {
        val scaler = ScreenScaler(this)
        // When scaling is off, the sizes from the layout file are kept.
        if (!scaler.isScalingEnabled()) return

        skipView?.let { view ->
            val paddingPx = scaler.dpToPixelsInt(12f)
            view.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.width = scaler.dpToPixelsInt(46f)
                params.height = scaler.dpToPixelsInt(46f)
                // Layout params are assigned back so the view picks up the changed width and
                // height.
                view.layoutParams = params
            }
        }

        progressView?.let { view ->
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.bottomMargin = scaler.dpToPixelsInt(16f)
                view.layoutParams = params
            }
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

    private fun initViews() {
        progressView = findViewById(R.id.progressView)
        titleView = findViewById(R.id.tv_next)
        skipView = findViewById(R.id.iv_back)
        // Four segments, matching the adapter's item count and the four entries in each event
        // array.
        progressView?.configure(stepCount = 4, segmentWidthDp = 37f, segmentGapDp = 4f)
        pager = findViewById(R.id.vp)
        pager?.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = 4
            override fun createFragment(position: Int) = HrPageFragment.create(position)
        }
        pageListener = object : ViewPager2.OnPageChangeCallback() {
            // Swipes, goNextPage and onBackPressed all end here, so currentPage, the progress bar,
            // the label and the page event follow whatever page the pager shows.
            override fun onPageSelected(position: Int) {
                currentPage = position
                progressView?.setStep(position, animated = true)
                updateButtonText(position)
                speakPage(position)
            }
        }
        // Non-null because it was assigned just above; onDestroy unregisters it.
        pager?.registerOnPageChangeCallback(pageListener!!)
        titleView?.let { tv ->
            ViewClickHelper.bindClick(tv, object : ViewClickListener {
                override fun onDown() {}
                override fun onClick() {
                    goNextPage()
                }
            })
        }
        skipView?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The back button closes the activity from any page, after logging the back event
                // for that page.
                speak(backSpeech, currentPage)
                finish()
            }
        })
        // The back button starts invisible and fades in over 250 ms after a 180 ms delay.
        skipView?.alpha = 0f
        skipView?.animate()
            ?.alpha(1f)
            ?.setDuration(250)
            ?.setStartDelay(180)
            ?.start()
        // Runs after all views are looked up so it can resize them.
        applyScaledLayout()
    }

    private fun goNextPage() {
        // For example, on page 3 the next event for index 3 is logged and the activity finishes
        // instead of moving on.
        speak(nextSpeech, currentPage)
        if (currentPage < 3) {
            pager?.setCurrentItem(currentPage + 1, true)
        } else {
            finish()
        }
    }

    private fun speak(ssList: Array<String>, idx: Int) {
        val key = ssList.getOrNull(idx) ?: return
        // Every event goes under one fixed event name, with the array entry as its value.
        AnalyticsReporter.logEvent(this, StringDecoder.decode("", ""), key)
    }

    // Logs a page only once per change of page
    private fun speakPage(pageIndex: Int) {
        if (pageIndex == lastSpokenPage) return
        lastSpokenPage = pageIndex
        speak(pageSpeech, pageIndex)
    }

    private fun updateButtonText(pageIndex: Int) {
        // The last page, index 3, gets a different label from pages 0 to 2.
        titleView?.setText(if (pageIndex >= 3) R.string.mc888 else R.string.mc856)
    }

    override fun getNavigationBarColor(): Int = Color.TRANSPARENT

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun getContentViewId(): Int = R.id.heartrate

    override fun finish() {
        super.finish()
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    override fun isStatusBarInsetEnabled(): Boolean {
        return true
    }

    override fun onBackPressed() {
        // On pages above 0, back only moves the pager, and the callback updates the state; only on
        // page 0 does it log the back event and leave.
        if (currentPage > 0) {
            pager?.setCurrentItem(currentPage - 1, true)
        } else {
            speak(backSpeech, currentPage)
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 34 and up, the open and close animations are registered once here, so start and
        // finish skip overridePendingTransition on those versions.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.slide_in_right, R.anim.slide_out_left)
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.slide_in_left, R.anim.slide_out_right)
        }
        setContentView(R.layout.activity_hr_data_intro)
        // Visited pages are read back before the views are set up.
        savedInstanceState?.getIntArray(visitedKey)?.toSet()?.let { visitedPages.addAll(it) }
        initViews()
        // Reads the saved page, or 0 on a fresh start, then sets the pager, progress bar, label
        // and page event directly, without animation.
        currentPage = savedInstanceState?.getInt(pageKey, 0) ?: 0
        pager?.setCurrentItem(currentPage, false)
        progressView?.setStep(currentPage, animated = false)
        updateButtonText(currentPage)
        // If the callback has already logged this page, lastSpokenPage turns this call into a
        // no-op, so the page is logged once.
        speakPage(currentPage)
        // The delayed fade-in of the next button and progress bar, 1320 ms delay and 500 ms long,
        // plays only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            (listOf(titleView, progressView) as List<View?>).forEach { v ->
                v?.alpha = 0f
                v?.animate()?.alpha(1f)?.setStartDelay(1320)?.setDuration(500)
                    ?.setInterpolator(AccelerateDecelerateInterpolator())?.start()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        titleView?.animate()?.cancel()
        progressView?.animate()?.cancel()
        skipView?.animate()?.cancel()
        // Afterwards the pager keeps neither the callback nor the adapter, both of which refer to
        // this activity.
        pageListener?.let { pager?.unregisterOnPageChangeCallback(it) }
        pageListener = null
        pager?.adapter = null
        pager = null
    }

    override fun onResume() {
        super.onResume()
        if (wasStopped) {
            wasStopped = false
            // Calls speak directly, bypassing lastSpokenPage, so the page is logged again on each
            // return from the background.
            speak(pageSpeech, currentPage)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(pageKey, currentPage)
        outState.putIntArray(visitedKey, visitedPages.toIntArray())
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
    }

    fun addVisited(pageIndex: Int): Boolean {
        // Returns true only the first time an index is added; a repeat index returns false and
        // leaves the set unchanged.
        return visitedPages.add(pageIndex)
    }

    override fun isNavigationBarInsetEnabled(): Boolean {
        return true
    }
}
