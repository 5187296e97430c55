/*
 * Runs a camera-based heart rate measurement screen. It obtains camera permission, opens the
 * preview through a CameraMeasurer, and reacts to MeasureCallback events that move it through the
 * numbered UI states in resetState. A first heart rate reading starts a 15-second progress, driven
 * by a ValueAnimator or, when animations are disabled, by a 500 ms handler loop. When progress
 * completes, finishMeasure fades the screen and passes an unlock check, and gotoResultWithCheck
 * analyses the collected intervals, stores a HeartRateInfo record and opens
 * HeartRateResultActivity. Lottie animations, a looping video and cycling tip texts follow the
 * state, while the lifecycle callbacks stop the camera and cancel timers and handlers so none of
 * them fire after pause or destruction.
 */
package steptracker.stepcounter.pedometer.hr

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import app.config2.FeatureFlags
import dbutil.DaoUtil
import app.dialog2.CameraPermissionDialog
import dialogs.PermissionDialogListener
import dialogs.PermissionTipDialog
import dialogs.UnlockDialog
import app.font.FontManager
import handlers.IdleLoopHandler
import handlers.TipTextHandler
import helpers.MeasureAssistant
import app.lottie.ScreenUtils
import helpers.launchSafely
import heartrate.advice.HeartRateAnalyzer
import heartrate.PermissionManager
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlin.math.absoluteValue
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.countdown.SafeClickListener
import measure.CameraController
import measure.CameraMeasurer
import measure.MeasureCallback
import measure.SpanHelper
import profile.UserProfile
import app.stress.HeartRateQualityHelper
import androidx.lifecycle.Lifecycle
import steptracker.stepcounter.pedometer.AdBaseActivity
import steptracker.stepcounter.pedometer.MyApp
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo
import steptracker.stepcounter.pedometer.widgets.HeartRateVideoView
import steptracker.stepcounter.pedometer.widgets.HeartShapeViewGroup
import steptracker.stepcounter.pedometer.widgets.VerticalLoopScrollTextView
import app.base.StringDecoder
import app.util.AnalyticsReporter
import app.util.AnimationHelper
import config.AppConfig
import app.util.AppLogger
import app.util.CrashReporter
import util.DeviceUtils
import util.LeakHelper
import util.ScaleUtils
import util.ScreenType
import util.TextSizeUtils

/**
 * Implements MeasureCallback so the camera measurer reports heart rates, weak signals, finger
 * state and timeouts straight to this activity. It also implements PermissionDialogListener so
 * permission dialogs can route the user's choice back through onPermissionResult.
 */
class HeartRateMeasureActivity : AdBaseActivity(), MeasureCallback, PermissionDialogListener {

    companion object {

        /**
         * Kept in the companion so it survives the activity being recreated while the user is away
         * in the app settings. onPermissionResult sets it, and whichever of onStart or onResume
         * runs first consumes it, re-showing the permission dialog if permission is still missing.
         */
        private var resumeFromPermission = false

        /**
         * Starts the screen with the given source code stored as an Int extra, under a key from
         * StringDecoder.
         */
        fun start(ctx: Context, source: Int) {
            val starter =
                Intent(ctx, HeartRateMeasureActivity::class.java)
            starter.putExtra(StringDecoder.decode("", ""), source)
            ctx.startActivity(starter)
        }
    }

    private val logTag: String = StringDecoder.decode("", "")

    /**
     * Source label appended to analytics event names and passed on to the result screen and the
     * permission dialog. setupViews picks it from DeviceUtils.isNewUser, but only when there is no
     * saved instance state.
     */
    private var measureSource: String = StringDecoder.decode("", "")

    /**
     * Read from the launching intent in onCreate, blank when absent, and forwarded unchanged to
     * HeartRateResultActivity.
     */
    private var sourceExtra: String = ""

    private val debugState: Boolean
        get() = AppConfig.isDebugMode()

    /**
     * True only between onResume and onPause. The permission callback and gotoResultWithCheck use
     * it so the camera starts, and the result opens, only on a visible screen.
     */
    private fun isForeground() = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /**
     * adContainer comes from the base class and may be null, in which case nothing changes.
     */
    private fun setAdVisibility(show: Boolean) {
        adContainer?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Views are resolved lazily on first use, so none of these may be touched before
     * setContentView in onCreate; the !! turns a missing id into an immediate exception.
     */
    private val percentText by lazy { findViewById<TextView>(R.id.percent_text)!! }
    private val tipText by lazy { findViewById<TextView>(R.id.tip_text)!! }
    private val titleText by lazy { findViewById<TextView>(R.id.title_text)!! }
    private val closeButton by lazy { findViewById<ImageView>(R.id.close_button)!! }
    private val statusText by lazy { findViewById<TextView>(R.id.status_text)!! }
    private val flashIcon by lazy { findViewById<ImageView>(R.id.flash_icon)!! }
    private val bpmText by lazy { findViewById<TextView>(R.id.bpm_text)!! }
    private val unitText by lazy { findViewById<TextView>(R.id.unit_text)!! }
    private val hintText by lazy { findViewById<AppCompatTextView>(R.id.hint_text)!! }
    private val instructionText by lazy { findViewById<AppCompatTextView>(R.id.instruction_text)!! }
    private val rootLayout by lazy { findViewById<ConstraintLayout>(R.id.root_layout)!! }
    private val idleLayout by lazy { findViewById<ConstraintLayout>(R.id.idle_layout)!! }
    private val measuringLayout by lazy { findViewById<ConstraintLayout>(R.id.measuring_layout)!! }
    private val contentLayout by lazy { findViewById<ConstraintLayout>(R.id.content_layout)!! }
    private val topLayout by lazy { findViewById<ConstraintLayout>(R.id.top_layout)!! }
    private val hintTextView by lazy { findViewById<AppCompatTextView>(R.id.measure_hint)!! }
    private val scrollText by lazy { findViewById<VerticalLoopScrollTextView>(R.id.scroll_text)!! }
    private val startAnimation by lazy { findViewById<LottieAnimationView>(R.id.lottie_preanimation)!! }
    private val measureAnimation by lazy { findViewById<LottieAnimationView>(R.id.lottie_measure_anim)!! }
    private val overlayView by lazy { findViewById<View>(R.id.anim_overlay)!! }
    private val heartShapeView by lazy { findViewById<HeartShapeViewGroup>(R.id.heart_shape_view)!! }
    private val guideImage by lazy { findViewById<AppCompatImageView>(R.id.guide_image)!! }
    private val tipBackground by lazy { findViewById<AppCompatImageView>(R.id.tip_background)!! }
    private val previewTexture by lazy { findViewById<TextureView>(R.id.preview_texture)!! }

    private var cameraController: CameraController? = null

    /**
     * Registered at construction, because the Activity Result API requires registration before the
     * activity is started. When permission is granted, the camera starts only if the screen is
     * resumed. Otherwise the dialog is told the permission is permanently denied whenever the
     * system would no longer show a rationale. In every case the request flag is cleared and
     * cameraPermitted is set, which lets flash icon clicks through.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
        if (PermissionManager.hasCameraPermission()) {
            if (isForeground()) {
                startCamera()
            }
        } else {
            showCameraPermissionDialog(
                !ActivityCompat.shouldShowRequestPermissionRationale(this, StringDecoder.decode("", ""))
            )
        }
        permissionRequesting = false
        cameraPermitted = true
    }

    /**
     * Delivers message 1, the delayed switch into state 1 that onSignalWeakOverride schedules.
     */
    private val handler = ActivityHandler(this)

    // Suffix cycled into the tip texts by the tip handler
    private var tipSuffix: String = StringDecoder.decode("", "")

    /**
     * startHandler drives the 600 ms tip-suffix cycle started in states 1 and 2. tipHandler
     * receives message 0 after the heart video completes, or from restartIdle.
     */
    private val startHandler = TipTextHandler(this)
    private val tipHandler = IdleLoopHandler(this)

    /**
     * Width the percent text must fit into: the screen width minus two px20 margins and five extra
     * pixels, computed once.
     */
    private val maxTextWidth by lazy {
        ScreenUtils.getScreenWidth() - resources.getDimension(R.dimen.px20) * 2 - 5
    }

    /**
     * Cached percent text size after fitting to maxTextWidth. 0f means not measured yet, so
     * updateTipText measures it on its first call outside state 1.
     */
    private var textSizeValue: Float = 0f

    /**
     * State forced for testing, read from the intent only in debug mode. -1 means none and leaves
     * startCamera on its normal path.
     */
    private var debugStateValue: Int = -1

    private var lastState = -1

    /**
     * Five tip strings that buildChartText wraps into lines for the vertical scrolling text.
     */
    private val chartTexts by lazy {
        arrayOf<CharSequence>(
            getString(R.string.you_can),
            getString(R.string.Focus),
            getString(R.string.if_inmust),
            getString(R.string.Blood),
            getString(R.string.Finger)
        )
    }

    /**
     * Receives start, state changes, flash icon clicks and release calls from this activity.
     */
    private val measureCallbacks = MeasureAssistant(this)

    private val heartVideo by lazy {
        findViewById<HeartRateVideoView>(
            R.id.hr_heart_video
        )!!
    }

    /**
     * Runs the progress ticks used when animations are off; stopProgress and onDestroy clear every
     * callback on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Guards startProgress so a later heart rate update cannot start a second 15-second progress.
     * Cleared when progress ends or is stopped.
     */
    private var progressRunning = false

    private var progressStartTime = 0L

    /**
     * Reset on every heart rate update and when the timer starts; onSecondTimerCallback treats
     * seven seconds past this time as a weak signal.
     */
    private var measureStartTime = 0L

    /**
     * Set before the camera coroutine runs, so overlapping startCamera calls do not open the
     * camera twice. Cleared by stopCameraPreview or by an open failure. Heart rate and timeout
     * callbacks are ignored while it is false.
     */
    private var cameraRunning = false

    /**
     * Intervals taken from the controller when measurement finishes. An empty or missing list
     * skips HRV analysis in gotoResultWithCheck.
     */
    private var ppgList: List<Long>? = null

    private var secondTimerJob: Job? = null

    /**
     * Weak-signal codes collected during state 3: 2 for a seven-second gap without readings, 4 for
     * a lifted finger. Cleared on entering state 1, then turned into a quality score for the saved
     * record.
     */
    private val heartRates = ArrayList<Int>()

    /**
     * Last reading within 40..220 bpm, used instead of the current reading when that one is out of
     * range at save time.
     */
    private var lastBpm = 0

    private val isLargeScreen by lazy { ScreenType.isTablet(this) || ScreenType.isFoldable(this) }

    /**
     * One entry per wrapped tip text, each a list of display lines, fed to scrollText.
     */
    private val chartLines = ArrayList<List<String>>()

    /**
     * Becomes true on the first heart rate update. finishMeasure saves a result only when it is
     * set, and onMeasureCancelled clears it.
     */
    var measuring = false

    /**
     * Code last passed to resetState: 0 on cancel or reset, 1 after a weak signal, 2 on timeout, 3
     * on the first reading, 4 when finishing, 5 on pause.
     */
    private var measureState: Int = 0

    /**
     * Cleared on each reset and stored as the record's chart data.
     */
    private val chartValues = ArrayList<Float>()

    private var currentBpm = 0

    /**
     * Set once the intervals are captured in finishMeasure. From then on, weak-signal, cancel and
     * pause handling are skipped, and onResume no longer restarts the camera.
     */
    private var resultReady = false

    /**
     * Keeps onMeasureTimeoutOverride from handling the same timeout twice; cleared in states 0 and
     * 4.
     */
    private var stopped = false

    /**
     * True while hideSystemUi's low-profile mode is in effect. onWindowFocusChanged reapplies the
     * mode, and showLayoutAfterCamera uses the flag to undo it once.
     */
    private var systemUiHidden = false

    /**
     * False while measuring hides the top bar; the close and flash buttons ignore clicks until
     * showLayoutAfterCamera sets it again.
     */
    private var controlsEnabled = true

    private var cameraPermitted = false

    /**
     * Kept so stopProgress and onDestroy can cancel it after detaching its listeners.
     */
    private var progressAnimator: ValueAnimator? = null

    /**
     * Set when the result is ready but the screen is not resumed; onResume then retries
     * gotoResultWithCheck unless a result was already opened.
     */
    private var pendingResult = false

    /**
     * Ensures HeartRateResultActivity is started at most once.
     */
    private var resultOpened = false

    private var paused = false

    /**
     * Marks a permission request in flight: set before launching, cleared in the result callback.
     */
    private var permissionRequesting = false

    /**
     * Number of times the heart video has been started; only the first start shows the view
     * immediately.
     */
    private var startCount = 0

    /**
     * Read on every access, so a change to the global animation setting takes effect at the next
     * animation call.
     */
    private val isAnimationDisabled: Boolean
        get() = AnimationHelper.isGlobalFloatSettingZero(this@HeartRateMeasureActivity)

    /**
     * Stops the intro Lottie view at once, with no fade, and drops its listeners and any pending
     * view animation. The view becomes GONE when animations are disabled, so it takes no space,
     * and INVISIBLE otherwise.
     */
    private fun hideStartAnimations() {
        if (startAnimation.isAnimating) startAnimation.cancelAnimation()
        startAnimation.visibility = if (isAnimationDisabled) View.GONE else View.INVISIBLE
        startAnimation.removeAllAnimatorListeners()
        startAnimation.animate().cancel()
    }

    /**
     * Fades the intro animation and the overlay out over 400 ms, then hands over to the measure
     * animation through finishStartAnimation. With animations disabled it skips the fade and
     * switches immediately, and only when canInteract() holds.
     */
    private fun hideStartAnimation() {
        if (startAnimation.isAnimating) startAnimation.cancelAnimation()
        if (isAnimationDisabled) {
            overlayView.alpha = 0f
            startAnimation.visibility = View.GONE
            if (canInteract()) {
                overlayView.visibility = View.INVISIBLE
                playStartAnimation()
            }
            return
        }
        overlayView.animate().alpha(0f).setDuration(400).start()
        startAnimation
            .animate()
            .alpha(0f)
            .setDuration(400)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction { finishStartAnimation() }
            .start()
    }

    private fun showAdsBanner() {
        setAdVisibility(true)
    }

    private fun hideAdsBanner() {
        setAdVisibility(false)
    }

    /**
     * Dims the system bars with the low-profile flag, fades the top bar out after a 350 ms delay
     * over 460 ms, and disables the close and flash buttons. If setting the flags throws, the
     * error is printed and the rest still runs.
     */
    private fun hideSystemUi() {
        try {
            val uiVisibility = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = uiVisibility or View.SYSTEM_UI_FLAG_LOW_PROFILE
        } catch (e: Exception) {
            e.printStackTrace()
        }
        systemUiHidden = true
        topLayout.animate().cancel()
        topLayout.animate().alpha(0f).setInterpolator(AccelerateDecelerateInterpolator()).setStartDelay(350).setDuration(
            460
        ).start()
        controlsEnabled = false
    }

    /**
     * Cancels the one-second timer. Every resetState call goes through here, so the timer only
     * runs after state 3 starts it.
     */
    private fun releaseSecondTimer() {
        secondTimerJob?.cancel()
        if (secondTimerJob != null && AppConfig.isLogEnabled()) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        secondTimerJob = null
    }

    /**
     * Wraps each tip text into lines at the scroll view's text size and font, within the screen
     * width less four px20 margins and two pixels. The index check only drops an entry whose index
     * equals the previous one. With five texts the index never repeats across passes, since 4 is
     * followed by 0, so three passes add fifteen entries.
     */
    private fun buildChartText() {
        chartLines.clear()

        val paint = TextPaint()
        paint.textSize = scrollText.textSize
        paint.typeface = FontManager.getInstance().getTypeface(this)

        val availableWidth = ScreenUtils.screenWidth(this) - resources.getDimensionPixelSize(R.dimen.px20) * 4 - 2

        var lastIndex = -1
        for (repeat in 0..2) {
            chartTexts.forEachIndexed { index, text ->
                val staticLayout = StaticLayout.Builder.obtain(
                    text,
                    0,
                    text.length,
                    paint,
                    availableWidth
                )
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setLineSpacing(0f, 1f)
                    .setIncludePad(false).build()

                val lines = ArrayList<String>()
                // Each line's text is cut from the layout by its start and end offsets, and any
                // line break is removed, so scrollText gets bare lines.
                for (lineId in 0 until staticLayout.lineCount) {
                    val lineText = staticLayout.text.subSequence(
                        staticLayout.getLineStart(lineId),
                        staticLayout.getLineEnd(lineId)
                    )
                        .toString().replace("\n", "")
                    lines.add(lineText)
                }
                // 相同的index 我们不添加进数组
                if (lastIndex != index) {
                    chartLines.add(lines)
                }
                lastIndex = index
            }
        }
    }

    /**
     * 检查时间间隔是否超过指定的毫秒数
     * @param start 开始时间（ms）
     * @param millis 时间间隔阈值
     * @return true 如果当前时间与开始时间的差值 >= 时间间隔
     */
    private fun hasElapsed(start: Long, millis: Long) = (System.currentTimeMillis() - start).absoluteValue >= millis

    /**
     * Scales text sizes and margins for short screens, wires the buttons and the preview surface
     * listener, and puts the views in their idle state. Runs from onCreate after setContentView.
     */
    private fun setupViews(savedInstanceState: Bundle?) {
        statusText.text = getString(R.string.body_gender)
        scrollText.textSize = resources.getDimension(R.dimen.px24)

        val dm = resources.displayMetrics
        val heightPx = dm.heightPixels
        val widthPx = dm.widthPixels
        // Height over width; e.g. 1920/1080 ≈ 1.78, and anything below 1.8472222 takes the scaling
        // branch below.
        val ratio = heightPx / widthPx.toFloat()
        if (AppConfig.isLogEnabled()) {
            Log.d(logTag, "heightPx=" + heightPx + "" + widthPx + ", ratio=" + heightPx * 1.0f / widthPx + ", designRatio=" + 1.8472222f)
        }

        // Scale the layout down to the 665px design height on shorter screens
        if (ratio < 1.8472222f) {
            val px10 = ScaleUtils.scale(this, 10, heightPx, 665f)
            val px18 = ScaleUtils.scale(this, 18, heightPx, 665f)
            val px48 = ScaleUtils.scale(this, 48, heightPx, 665f)
            val px44 = ScaleUtils.scale(this, 44, heightPx, 665f)
            val px20 = ScaleUtils.scale(this, 20, heightPx, 665f)
            val px16 = ScaleUtils.scale(this, 16, heightPx, 665f)
            val px17 = ScaleUtils.scale(this, 17, heightPx, 665f)
            ScaleUtils.scale(this, 36, heightPx, 665f)
            ScaleUtils.scale(this, 28, heightPx, 665f)
            val px27 = ScaleUtils.scale(this, 27, heightPx, 665f)
            val px12 = ScaleUtils.scale(this, 12, heightPx, 665f)
            val px14 = ScaleUtils.scale(this, 14, heightPx, 665f)
            ScaleUtils.scale(this, 22, heightPx, 665f)
            val px136 = ScaleUtils.scale(this, 136, heightPx, 665f)

            val minTextSize = resources.getDimension(R.dimen.px11_sp)
            val ratioScaleUp: Float
            // If the scaled 14-unit size falls below the 11sp minimum, all text grows by that
            // ratio. E.g. px14 = 12 against a minimum of 15 gives ratioScaleUp = 1.25, so the
            // title uses 1.25 × px18.
            if (px14 < minTextSize) {
                ratioScaleUp = minTextSize / px14
                if (debugState) Log.e(logTag, "px14小于最小11sp，则计算缩放比例 ratioScaleUp=$ratioScaleUp")
            } else {
                ratioScaleUp = 1.0f
            }
            if (debugState) Log.e(logTag, "$px14, minTextSize=$minTextSize")

            val titleSize = ratioScaleUp * px18
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
            // The title auto-sizes between the scaled px10 and its full size in 1px steps, so a
            // long title shrinks rather than overflowing.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                titleText,
                (ratioScaleUp * px10).toInt(),
                titleSize.toInt(),
                1,
                TypedValue.COMPLEX_UNIT_PX
            )
            hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratioScaleUp * px17)
            bpmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratioScaleUp * px48)
            unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratioScaleUp * px20)
            val smallSize = ratioScaleUp * px16
            instructionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize)
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize)
            percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize)
            scrollText.textSize = ratioScaleUp * px14

            // On tablets and foldables every margin below is reduced by 72dp; on phones nothing is
            // subtracted.
            val expectedScreenHeight = if (isLargeScreen) {
                resources.getDimension(R.dimen._72dp)
            } else {
                0f
            }

            val statusHeight = resources.getDimensionPixelSize(R.dimen._72dp)
            val midHeight = resources.getDimensionPixelSize(R.dimen._20dp)
            val set = ConstraintSet()
            set.clone(rootLayout)
            // Margins are divided by ratioScaleUp, so when the text was enlarged the gaps shrink;
            // e.g. px16 = 14 with ratioScaleUp 1.25 gives an 11px margin.
            var minMarginValue = ((px16 - expectedScreenHeight) / ratioScaleUp).toInt()
            set.connect(R.id.idle_layout, ConstraintSet.BOTTOM, R.id.bottom_guide, ConstraintSet.TOP, minMarginValue)
            set.connect(R.id.measuring_layout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, minMarginValue)
            set.connect(R.id.guide_image, ConstraintSet.TOP, R.id.instruction_text, ConstraintSet.BOTTOM, minMarginValue)
            set.connect(R.id.tip_text, ConstraintSet.TOP, R.id.bpm_text, ConstraintSet.BOTTOM, ((px44 - expectedScreenHeight) / ratioScaleUp).toInt())
            val marginTop = ((px27 - expectedScreenHeight) / ratioScaleUp).toInt()
            set.connect(R.id.percent_text, ConstraintSet.TOP, R.id.bpm_text, ConstraintSet.BOTTOM, marginTop)
            if (debugState) Log.d(logTag, "calc minMarginValue: " + ((px12 - expectedScreenHeight) / ratioScaleUp).toInt() + ", marginTop=" + marginTop)

            // Half a px16 margin. If the large-screen reduction makes it zero or negative, a fixed
            // 72dp gap is used instead.
            val scrollMargin = ((px16 / 2 - expectedScreenHeight) / ratioScaleUp).toInt()
            if (scrollMargin > 0) {
                set.connect(R.id.scroll_text, ConstraintSet.TOP, R.id.hint_text, ConstraintSet.BOTTOM, scrollMargin)
            } else {
                set.connect(R.id.scroll_text, ConstraintSet.TOP, R.id.hint_text, ConstraintSet.BOTTOM, statusHeight)
            }

            set.connect(R.id.guide_image, ConstraintSet.TOP, R.id.instruction_text, ConstraintSet.BOTTOM, minMarginValue)

            val iconSize = px20.toInt()
            set.constrainWidth(R.id.status_icon, iconSize)
            set.constrainHeight(R.id.status_icon, iconSize)
            // Very short screens (height/width at most 1.6667, e.g. 1600x1080 ≈ 1.48) and large
            // screens get 20dp padding, a guide image px136 square, and the overlay biased 44%
            // down. Large screens also have their bottom margins reduced by another five pixels.
            if (ratio <= 1.6667 || isLargeScreen) {
                contentLayout.setPadding(midHeight, midHeight, midHeight, midHeight)
                measuringLayout.setPadding(midHeight, midHeight, midHeight, midHeight)
                guideImage.layoutParams?.run {
                    width = px136.toInt()
                    height = width
                }
                set.setVerticalBias(R.id.anim_overlay, .44f)
                if (isLargeScreen) {
                    minMarginValue -= 5
                    set.connect(R.id.idle_layout, ConstraintSet.BOTTOM, R.id.bottom_guide, ConstraintSet.TOP, minMarginValue)
                    set.connect(R.id.measuring_layout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, minMarginValue)
                }
            }
            // Nothing in the ConstraintSet takes effect until it is applied to the root layout
            // here.
            set.applyTo(rootLayout)
        }

        // Gender and age from the profile are read again when the result record is built.
        UserProfile.ensureLoaded(this)
        // Close and flash clicks are ignored while controls are disabled during measurement. The
        // flash click also requires cameraPermitted and no attached camera permission dialog.
        closeButton.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (controlsEnabled) {
                    finish()
                }
            }
        })
        flashIcon.visibility = View.VISIBLE
        flashIcon.setImageResource(R.drawable.hr_camera_selector)
        flashIcon.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (controlsEnabled && cameraPermitted && !isDialogShowingNow()) {
                    measureCallbacks.onIconClicked(true)
                }
            }
        })
        titleText.visibility = View.VISIBLE
        idleLayout.visibility = View.VISIBLE
        hintTextView.visibility = View.INVISIBLE
        hintText.text = getString(R.string.measuring)
        hintTextView.text = getString(R.string.too_long)
        val instruction = getString(
            R.string.video_status,
            StringDecoder.decode("", "")
        )
        instructionText.text = SpanHelper.highlight(instruction, this, resources.getDimensionPixelSize(R.dimen.px22))
        topLayout.visibility = View.VISIBLE

        buildChartText()
        heartVideo.visibility = View.GONE
        startAnimation.visibility = View.INVISIBLE
        measureAnimation.visibility = View.INVISIBLE
        overlayView.visibility = View.VISIBLE
        overlayView.alpha = 1f

        // Only a fresh start picks the source label; on recreation the field keeps its initial
        // value.
        if (savedInstanceState == null) {
            measureSource =
                if (DeviceUtils.isNewUser(this)) StringDecoder.decode("", "")
                else StringDecoder.decode("", "")
        }
        AnalyticsReporter.logEvent(this, StringDecoder.decode("", ""), "heartrate_record_show" + FeatureFlags.getLabelSuffix(this) + measureSource)
        DeviceUtils.markVisit(this)
        // The camera can start only once the preview surface exists, so this listener starts it as
        // soon as the surface appears, if permission is already granted. Returning false from
        // onSurfaceTextureDestroyed leaves releasing the texture to the caller.
        previewTexture.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                if (PermissionManager.hasCameraPermission()) {
                    startCamera()
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = false

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }

    /**
     * Looks for a fragment tagged with CameraPermissionDialog's simple class name; such a fragment
     * counts even if its dialog is not showing.
     */
    private fun isDialogShowingNow(): Boolean {
        return supportFragmentManager.findFragmentByTag(CameraPermissionDialog::class.java.simpleName) != null
    }

    /**
     * Handles a timeout only while the camera runs, and only once per run. It shows the measuring
     * layout in state 2, loads the scrolling tips, sizes the tip background and shows the ad. E.g.
     * a 90px text height and 20px bottom padding give an 80px background.
     */
    override fun onMeasureTimeoutOverride() {
        if (!cameraRunning || stopped) {
            return
        }
        AppLogger.get().d(StringDecoder.decode("", ""), "" + stopped)
        stopped = true
        resetState(2)
        scrollText.setTextList(chartLines)
        if (scrollText.maxTextHeight > 0f) {
            tipBackground.layoutParams?.apply {
                height = (scrollText.maxTextHeight / 1.5f).toInt() + measuringLayout.paddingBottom
                tipBackground.requestLayout()
            }
        }
        showAdsBanner()
    }

    override fun getNavigationBarColor() = Color.TRANSPARENT

    override fun getBackgroundColorResId() = R.color.bg

    override fun onFinishRequested(launch: Boolean) {
        finish()
    }

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun getContentViewId() = R.id.root_layout

    /**
     * Debounced: a pending message 1 is removed before a new one is posted, so a burst of
     * weak-signal reports within 500 ms leads to one switch into state 1. Ignored once a result is
     * ready.
     */
    override fun onSignalWeakOverride() {
        if (resultReady) return
        AppLogger.get().d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        handler.removeMessages(1)
        handler.sendEmptyMessageDelayed(1, 500L)
    }

    /**
     * A lifted finger counts as a weak signal (code 4), but only while measuring in state 3.
     */
    override fun onFingerStateChanged(touched: Boolean) {
        if (!touched) {
            recordWeakSignal(false)
        }
    }

    /**
     * Either sends the user to the app settings, remembering to recheck permission on return, or
     * launches the system permission request.
     */
    override fun onPermissionResult(openSettings: Boolean) {
        if (openSettings) {
            PermissionManager.openAppSettings(this)
            resumeFromPermission = true
            return
        }
        permissionRequesting = true
        permissionLauncher.launch(StringDecoder.decode("", ""))
    }

    override fun onTimerTick(time: Long, countdown: Long) {
    }

    /**
     * Keeps the screen on for the whole measurement. setupViews runs before the availability
     * check, so an unavailable config still finishes the activity, just after its views have been
     * set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.heartrate_activity_measure)
        window?.setBackgroundDrawableResource(R.color.bg)
        sourceExtra = intent.getStringExtra(StringDecoder.decode("", "")) ?: ""
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (AppConfig.isDebugMode()) {
            debugStateValue = intent?.getIntExtra(StringDecoder.decode("", ""), -1) ?: -1
        }

        setupViews(savedInstanceState)
        if (!AppConfig.isAvailable(this)) {
            finish()
        }
    }

    /**
     * Runs when the heart video completes. It re-prepares the video view, clears the completion
     * listener so this path is not re-entered until startHeartVideo sets it again, and sends
     * message 0 to tipHandler.
     */
    private fun resetVideoAndShowTip() {
        heartVideo.prepare(StringDecoder.decode("", ""), true)
        heartVideo.switchTo(StringDecoder.decode("", ""), false)
        heartVideo.setOnVideoCompletedListener(null)
        tipHandler.sendEmptyMessage(0)
    }

    /**
     * Plays the measuring animation's frames 0–264 once. When that segment ends, if the screen can
     * still interact and the view is visible, it switches to frames 264–426 on infinite repeat.
     * The listeners are removed before looping, so the end handler does not run on every loop.
     */
    private fun playStartAnimation() {
        hideStartAnimations()
        if (measureAnimation.isAnimating) measureAnimation.cancelAnimation()
        if (isAnimationDisabled) {
            measureAnimation.visibility = View.GONE
            return
        }
        measureAnimation.visibility = View.VISIBLE
        measureAnimation.alpha = 1f
        measureAnimation.setCacheComposition(true)
        measureAnimation.setSafeMode(true)
        measureAnimation.setAnimation(R.raw.hr_measure_animation_1to2)
        measureAnimation.setMinAndMaxFrame(0, 264)
        measureAnimation.repeatCount = 0
        measureAnimation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Continue with the looping part of the animation
                if (canInteract() && measureAnimation.visibility == View.VISIBLE) {
                    measureAnimation.removeAllAnimatorListeners()
                    measureAnimation.setMinAndMaxFrame(264, 426)
                    measureAnimation.repeatCount = LottieDrawable.INFINITE
                    measureAnimation.repeatMode = LottieDrawable.RESTART
                    measureAnimation.playAnimation()
                }
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        })
        measureAnimation.playAnimation()
    }

    // 隐藏测量动画
    private fun hideMeasureAnimation() {
        // Listeners go first, so the intro's end handler cannot restart the loop during the fade.
        // With animations on, the view fades over 400 ms and resetMeasureAnimationView then
        // restores the overlay.
        measureAnimation.removeAllAnimatorListeners()
        if (isAnimationDisabled) {
            measureAnimation.visibility = View.GONE
            if (!canInteract()) return
            measureAnimation.cancelAnimation()
            overlayView.visibility = View.VISIBLE
            overlayView.alpha = 1f
            return
        }
        measureAnimation.animate().alpha(0f).setDuration(400).setInterpolator(AccelerateDecelerateInterpolator()).withEndAction { resetMeasureAnimationView() }.start()
    }

    /**
     * Switches back to the idle look: the overlay fully shown, the measure animation stopped and
     * hidden, and the idle Lottie looping forever unless animations are disabled.
     */
    private fun showIdleAnimation() {
        measureAnimation.visibility = View.INVISIBLE
        overlayView.visibility = View.VISIBLE
        overlayView.alpha = 1f
        if (measureAnimation.isAnimating) measureAnimation.cancelAnimation()
        measureAnimation.removeAllAnimatorListeners()
        if (isAnimationDisabled) {
            startAnimation.visibility = View.GONE
            if (startAnimation.isAnimating) startAnimation.cancelAnimation()
            return
        }

        startAnimation.alpha = 1f
        startAnimation.setCacheComposition(true)
        startAnimation.setSafeMode(true)
        startAnimation.visibility = View.VISIBLE
        if (startAnimation.isAnimating) startAnimation.cancelAnimation()
        startAnimation.setAnimation(R.raw.hr_idle_animation_loop)
        startAnimation.repeatCount = LottieDrawable.INFINITE
        startAnimation.repeatMode = LottieDrawable.RESTART
        startAnimation.playAnimation()
    }

    // 淡出完成后切换到测量动画
    private fun finishStartAnimation() {
        if (canInteract()) {
            startAnimation.visibility = View.INVISIBLE
            overlayView.visibility = View.INVISIBLE
            playStartAnimation()
        }
    }

    /**
     * End action of the fade in hideMeasureAnimation; skipped when the screen can no longer
     * interact.
     */
    private fun resetMeasureAnimationView() {
        if (canInteract()) {
            measureAnimation.cancelAnimation()
            measureAnimation.visibility = View.INVISIBLE
            overlayView.visibility = View.VISIBLE
            overlayView.alpha = 1f
        }
    }

    /**
     * Fades all visible measuring UI from 1 to 0 over 900 ms, then vibrates and runs the unlock
     * check that leads to saving the result; with animations disabled the alphas drop to 0 at
     * once. The top bar is faded only if still visible, so a bar already hidden by hideSystemUi is
     * not raised back to the animated alpha.
     */
    private fun startMeasureSequence() {
        tipHandler.removeCallbacksAndMessages(null)
        heartVideo.prepare(StringDecoder.decode("", ""), false)
        heartVideo.setOnVideoCompletedListener {
            if (!canInteract()) return@setOnVideoCompletedListener
        }
        if (isAnimationDisabled) {
            if (topLayout.alpha > 0f) topLayout.alpha = 0f
            overlayView.alpha = 0f
            heartShapeView.alpha = 0f
            titleText.alpha = 0f
            hintTextView.alpha = 0f
            startAnimation.visibility = View.GONE
            measureAnimation.visibility = View.GONE
            bpmText.alpha = 0f
            unitText.alpha = 0f
            idleLayout.alpha = 0f
            percentText.alpha = 0f
            tipText.alpha = 0f
            measuringLayout.alpha = 0f
            tipBackground.alpha = 0f
            if (!canInteract()) return
            previewTexture.visibility = View.GONE
            vibrate(this)
            checkAndStartCamera()
            return
        }
        val anim = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 900
            addUpdateListener {
                if (!canInteract()) return@addUpdateListener
                val a = it.animatedValue as Float
                if (topLayout.alpha > 0f) topLayout.alpha = a
                overlayView.alpha = a
                heartShapeView.alpha = a
                titleText.alpha = a
                hintTextView.alpha = a
                startAnimation.alpha = a
                measureAnimation.alpha = a
                bpmText.alpha = a
                unitText.alpha = a
                idleLayout.alpha = a
                percentText.alpha = a
                tipText.alpha = a
                measuringLayout.alpha = a
                tipBackground.alpha = a
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!canInteract()) return
                    heartVideo.visibility = View.GONE
                    previewTexture.visibility = View.GONE
                    vibrate(this@HeartRateMeasureActivity)
                    checkAndStartCamera()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        anim.start()
    }

    /**
     * Starts the heart video as state 3 begins. The first run shows the view at once; later runs
     * delay showing it by 200 ms on API 26 and below, and 130 ms otherwise. After 500 ms it
     * switches clips, and on completion it hands over to resetVideoAndShowTip.
     */
    private fun startHeartVideo() {
        vibrate(this@HeartRateMeasureActivity)
        scrollText.startScroll()
        if (startCount == 0) {
            heartVideo.visibility = View.VISIBLE
        } else {
            val delay = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) 200L else 130L
            heartVideo.postDelayed({
                if (!canInteract()) return@postDelayed
                heartVideo.visibility = View.VISIBLE
            }, delay)
        }

        heartVideo.play(StringDecoder.decode("", ""), false)
        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        heartVideo.postDelayed({
            if (!canInteract()) return@postDelayed
            heartVideo.switchTo(StringDecoder.decode("", ""), true)
        }, 500L)

        heartVideo.setOnVideoCompletedListener {
            if (!canInteract()) return@setOnVideoCompletedListener
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            resetVideoAndShowTip()
        }
        startCount++
    }

    /**
     * A 60 ms one-shot at default amplitude on API 26 and up, or 100 ms through the deprecated
     * call before that. Any failure is sent to the crash reporter rather than thrown.
     */
    private fun vibrate(ctx: Context?) {
        ctx?.let {
            try {
                val vibrator = it.getSystemService(StringDecoder.decode("", "")) as? Vibrator
                if (vibrator != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(
                            VibrationEffect.createOneShot(
                                60,
                                VibrationEffect.DEFAULT_AMPLITUDE
                            )
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        vibrator.vibrate(100)
                    }
                }
            } catch (t: Throwable) {
                if (MyApp.getAppContext() != null) {
                    CrashReporter.getInstance().report(MyApp.getAppContext(), t)
                }
            }
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it in memory, and ignores messages
     * once it is finishing or destroyed. Only message 1 is handled: it hides the flash icon,
     * enters state 1, refreshes the permission tip dialog and logs the start event.
     */
    class ActivityHandler(activity: HeartRateMeasureActivity) : Handler(Looper.getMainLooper()) {
        private val activityRef = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing && !activity.isDestroyed && msg.what == 1) {
                AppLogger.get().d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                activity.flashIcon.visibility = View.GONE
                activity.resetState(1)
                activity.updateResultFragment()
                AnalyticsReporter.logEvent(
                    activity,
                    StringDecoder.decode("", ""),
                    "heartrate_record_start" + FeatureFlags.getLabelSuffix(activity) + activity.measureSource
                )
            }
        }
    }

    /**
     * Leads to saving the result. With unlocks available it saves immediately; otherwise it stops
     * the preview and shows UnlockDialog, then saves once unlocked.
     */
    private fun checkAndStartCamera() {
        if (AppConfig.getUnlockCount(this) > 0) {
            gotoResultWithCheck()
            return
        }
        stopCameraPreview()
        UnlockDialog.show(this, null, true, object : UnlockDialog.Listener {
            override fun onUnlocked() {
                gotoResultWithCheck()
            }
        })
    }

    /**
     * In state 1 only the tip line changes. Otherwise the percent text is limited to one
     * ellipsized line, and its size is fitted to maxTextWidth once using the base string, then
     * reused. With animations disabled the suffix text is written only before a reading exists, so
     * the progress numbers are not overwritten.
     */
    private fun updateTipText() {
        if (measureState == 1) {
            tipText.text = getString(R.string.second_loop).replace(StringDecoder.decode("", ""), tipSuffix)
            return
        }
        percentText.maxLines = 1
        percentText.ellipsize = TextUtils.TruncateAt.END
        if (0f == textSizeValue) {
            percentText.text = getString(R.string.dialog_camera_permission_positive_button_text, StringDecoder.decode("", ""))
            TextSizeUtils.fitToWidth(percentText, maxTextWidth.toInt())
            textSizeValue = percentText.textSize
        }
        if (textSizeValue > 0) percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue)
        if (isAnimationDisabled) {
            if (currentBpm <= 0) {
                percentText.text = getString(R.string.dialog_camera_permission_positive_button_text, StringDecoder.decode("", ""))
                    .replace(StringDecoder.decode("", ""), tipSuffix)
            }
            return
        }
        percentText.text = getString(R.string.dialog_camera_permission_positive_button_text, StringDecoder.decode("", ""))
            .replace(StringDecoder.decode("", ""), tipSuffix)
    }

    /**
     * Writes the percentage into the progress line. From 20% on (three seconds into the 15-second
     * run) it also shows the current bpm, once a reading is non-zero.
     */
    private fun updateProgressText(value: Int) {
        if (!canInteract()) return
        percentText.text = getString(R.string.dialog_camera_permission_positive_button_text, "$value%")
            .replace(StringDecoder.decode("", ""), tipSuffix)

        if (value >= 20 && currentBpm != 0) {
            bpmText.text = currentBpm.toString()
        }
    }

    /**
     * Clears the reading, stops the tip cycle, and empties the chart data and the percent line.
     */
    private fun resetMeasureData() {
        currentBpm = 0
        startHandler.removeCallbacksAndMessages(null)
        chartValues.clear()
        percentText.text = ""
    }

    /**
     * Called when progress reaches 100%. Without any reading it just resets to state 0. Otherwise
     * it captures the controller's intervals, marks the result ready, enters state 4 and fades
     * into the save sequence.
     */
    private fun finishMeasure() {
        if (isFinishing) return
        if (!measuring) {
            resetState(0)
            return
        }
        ppgList = cameraController?.getIntervals() ?: emptyList()
        resultReady = true
        resetState(4)
        hideMeasureAnimation()
        startMeasureSequence()
    }

    // 测量过程记录信号弱（仅计数）
    private fun recordWeakSignal(timedOut: Boolean) {
        // Counted only while measuring in state 3 and before a result is ready, so pauses and the
        // finished phase add nothing.
        if (!resultReady && measureState == 3) {
            if (AppConfig.isLogEnabled()) {
                Log.e(
                    StringDecoder.decode("", ""),
                    "测量中信号弱 归因 = " + if (timedOut) StringDecoder.decode("", "") else StringDecoder.decode("", "")
                )
            }
            heartRates.add(if (timedOut) 2 else 4)
        }
    }

    /**
     * Lets an attached camera permission dialog recheck the now-granted permission.
     */
    private fun updateFragmentOnResume() {
        val f = supportFragmentManager.findFragmentByTag(CameraPermissionDialog::class.java.simpleName)
        if (f is CameraPermissionDialog) f.confirmPermission()
    }

    /**
     * Called from the IO timer, and switches to the main thread for view state. In state 3, once
     * seven seconds pass without a reading, it adds code 2 on every tick. With ticks every 995 ms,
     * the first code is recorded at about 7.96 s and one more roughly each second after, until a
     * reading resets the clock.
     */
    private suspend fun onSecondTimerCallback() {
        if (resultReady || !cameraRunning) return
        withContext(Dispatchers.Main) {
            if (isDestroyed || isFinishing) return@withContext

            // No heart rate update for 7 seconds while measuring counts as a weak signal
            if (measureState == 3) {
                if (hasElapsed(measureStartTime, 7000L)) {
                    recordWeakSignal(true)
                }
            }
        }
    }

    /**
     * Back finishes the activity directly, and super still receives the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Stops the camera. If no result is ready, it drops back to state 5 and discards a pending
     * switch to state 1, so that switch cannot fire while paused.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        stopCameraPreview()
        if (!resultReady) {
            resetState(5)
            handler.removeMessages(1)
        }
    }

    override fun onResume() {
        super.onResume()
        // onStart normally consumes this flag first, since it runs before onResume; this check
        // covers resumes that were not preceded by onStart.
        if (resumeFromPermission) {
            resumeFromPermission = false
            if (!PermissionManager.hasCameraPermission()) {
                showCameraPermissionDialog(true)
            }
        }

        // Because stopCameraPreview always clears cameraRunning, the preview restarts on every
        // resume that has permission, a surface and no finished result.
        if (PermissionManager.hasCameraPermission() && !resultReady) {
            stopCameraPreviewOnly(true)
            if (previewTexture.surfaceTexture != null && !cameraRunning) startCamera()
        }

        // A result deferred while the screen was in the background is picked up here.
        if (pendingResult && !resultOpened) {
            gotoResultWithCheck()
        }

        if (!PermissionManager.hasCameraPermission()) {
            updateResultFragment()
        } else {
            updateFragmentOnResume()
        }
        paused = false
    }

    /**
     * Refreshes an attached PermissionTipDialog, if any.
     */
    private fun updateResultFragment() {
        val f = supportFragmentManager.findFragmentByTag(PermissionTipDialog::class.java.simpleName)
        if (f is PermissionTipDialog) f.refresh()
    }

    /**
     * Without permission, and when not returning from the settings, it waits 130 ms after start
     * before requesting. If a camera permission dialog is already attached, it does not request
     * again.
     */
    override fun onStart() {
        super.onStart()
        if (resumeFromPermission) {
            resumeFromPermission = false
            if (!PermissionManager.hasCameraPermission()) {
                showCameraPermissionDialog(true)
            }
            cameraPermitted = true
        } else if (PermissionManager.hasCameraPermission()) {
            cameraPermitted = true
        } else {
            cameraPermitted = false
            lifecycleScope.launchWhenStarted {
                delay(130L)
                if (!isDialogShowingNow()) {
                    permissionLauncher.launch(StringDecoder.decode("", ""))
                } else {
                    cameraPermitted = true
                }
            }
        }
        paused = false
    }

    /**
     * Hides the preview only when the activity is going away.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            previewTexture.visibility = View.GONE
        }
    }

    /**
     * Tears down in an order that keeps callbacks from firing afterwards: timer and handlers
     * first, then the camera preview and controller release, then the animators. Listeners are
     * removed before cancel, since cancelling a ValueAnimator also calls onAnimationEnd, which
     * would otherwise run finishMeasure.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseSecondTimer()
        handler.removeCallbacksAndMessages(null)
        startHandler.removeCallbacksAndMessages(null)
        tipHandler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacksAndMessages(null)
        previewTexture.visibility = View.GONE
        stopCameraPreview()
        (cameraController as? CameraMeasurer)?.release()
        cameraController = null
        progressAnimator?.let {
            it.removeAllListeners()
            it.cancel()
        }
        if (startAnimation.isAnimating) startAnimation.cancelAnimation()
        startAnimation.removeAllAnimatorListeners()
        if (measureAnimation.isAnimating) measureAnimation.cancelAnimation()
        measureAnimation.removeAllAnimatorListeners()
        measureCallbacks.release()
        cancelVideoCallbacks()
        heartVideo.release()
        hideStartAnimations()
        hideMeasureAnimations()
        LeakHelper.release(this)
    }

    /**
     * Focus changes can restore the system bars, so low-profile mode is reapplied while measuring.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && systemUiHidden) hideSystemUi()
    }

    /**
     * Ignored once a result is ready. Drops any pending switch to state 1. If a measurement was
     * running, it is stopped and every handler message removed; otherwise the seven-second clock
     * restarts. Then it returns to state 0 with the ad hidden and the controller reset.
     */
    override fun onMeasureCancelled() {
        if (resultReady) {
            return
        }
        AppLogger.get().d(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        handler.removeMessages(1)
        flashIcon.visibility = View.VISIBLE
        if (measuring) {
            measuring = false
            handler.removeCallbacksAndMessages(null)
        } else {
            markMeasureStart()
        }
        currentBpm = 0
        resetState(0)
        hideAdsBanner()
        closeCameraSession()
    }

    /**
     * Ignored unless the camera is running, and each reading restarts the seven-second weak-signal
     * clock. The first reading of a run tells the controller when measuring began, enters state 3
     * and starts the 15-second progress. Only readings in 40..220 are kept as lastBpm; e.g. 35
     * updates currentBpm but not lastBpm.
     */
    override fun onHeartRateUpdate(bpm: Int) {
        if (!cameraRunning) {
            return
        }
        AppLogger.get().d(StringDecoder.decode("", ""), "$bpm  $measuring")
        markMeasureStart()
        if (!measuring) {
            cameraController?.setMeasureStartTime(System.currentTimeMillis())
            resetState(3)
            startProgress()
        }
        measuring = true
        currentBpm = bpm
        if (bpm in 40..220) {
            lastBpm = bpm
        }
    }

    /**
     * Starts the result screen only once and always finishes this one; clearing pendingResult
     * stops onResume from retrying.
     */
    private fun openResult(info: HeartRateInfo) {
        if (!resultOpened) HeartRateResultActivity.start(this, info, false, sourceExtra, measureSource)
        pendingResult = false
        resultOpened = true
        finish()
    }

    /**
     * Re-enables the buttons, then restores the UI only if hideSystemUi hid it. It sets ad
     * visibility from FeatureFlags, clears the low-profile flag by masking its bit out, shows the
     * flash icon and fades the top bar back in over 100 ms.
     */
    private fun showLayoutAfterCamera() {
        controlsEnabled = true
        if (!systemUiHidden) return
        systemUiHidden = false
        try {
            setAdVisibility(FeatureFlags.shouldShowAds(this))
            val uiVisibility = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = uiVisibility and View.SYSTEM_UI_FLAG_LOW_PROFILE.inv()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        flashIcon.visibility = View.VISIBLE
        topLayout.animate().cancel()
        topLayout.animate().alpha(1f).setStartDelay(80).setInterpolator(AccelerateInterpolator()).setDuration(100).start()
    }

    /**
     * Needs the preview surface; without one it returns, and the surface listener calls again
     * later. It resets the UI to idle through stopProgress and, if no result is ready, tells the
     * assistant that measuring starts.
     */
    private fun startCamera() {
        val texture = previewTexture.surfaceTexture
        if (texture == null) {
            if (AppConfig.isLogEnabled()) {
                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
            return
        }
        hideStartAnimations()
        stopProgress()
        if (!resultReady) {
            measureCallbacks.start()
        }
        if (AppConfig.isLogEnabled()) {
            Log.e(StringDecoder.decode("", ""), "" + cameraRunning)
        }
        // lifecycleScope runs on Dispatchers.Main.immediate, so the controller is created or
        // rebound right away. Only openCamera moves to IO, and the preview starts back on the main
        // thread. A failure clears cameraRunning so a later call can try again.
        if (!cameraRunning) {
            cameraRunning = true
            lifecycleScope.launch {
                try {
                    val controller = cameraController
                    if (controller == null) {
                        cameraController = CameraMeasurer(this@HeartRateMeasureActivity, texture, this@HeartRateMeasureActivity)
                    } else if (controller is CameraMeasurer) {
                        controller.setSurfaceTexture(texture)
                    }
                    withContext(Dispatchers.IO) {
                        (cameraController as? CameraMeasurer)?.openCamera()
                    }
                    cameraController?.startPreview()
                    if (AppConfig.isLogEnabled()) {
                        Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    }
                } catch (e: Throwable) {
                    if (AppConfig.isLogEnabled()) {
                        Log.e(StringDecoder.decode("", ""), "Failed to start camera: " + e.message)
                    }
                    e.printStackTrace()
                    cameraRunning = false
                }
            }
        } else {
            // The camera is already open, so only the preview is restarted.
            lifecycleScope.launch {
                try {
                    cameraController?.startPreview()
                    if (AppConfig.isLogEnabled()) {
                        Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    }
                } catch (e: Exception) {
                    if (AppConfig.isLogEnabled()) {
                        Log.e(StringDecoder.decode("", ""), "Failed to restart preview: " + e.message)
                    }
                    e.printStackTrace()
                }
            }
        }
        // Runs right after the coroutine is launched, so the controller is reset and the measure
        // clock restarted before the camera has finished opening.
        closeCameraSession()
        markMeasureStart()
        // Debug only: a forced state is applied here. State 3 is simulated by entering state 1 and
        // feeding a fake 80 bpm reading, which then moves to state 3 through onHeartRateUpdate.
        if (AppConfig.isDebugMode()) {
            val state = if (debugStateValue != -1) debugStateValue else null
            if (state != null) {
                Toast.makeText(this, "debugState = $state", Toast.LENGTH_SHORT).show()
                if (state == 3) {
                    resetState(1)
                    onHeartRateUpdate(80)
                    return
                }
                resetState(state)
            }
        }
    }

    /**
     * Runs once per measurement. It loads the scrolling tips, sizes the tip background and counts
     * to 100% over 15 seconds, then calls finishMeasure.
     */
    @SuppressLint("")
    private fun startProgress() {
        if (progressRunning) return
        progressRunning = true
        progressStartTime = System.currentTimeMillis()

        scrollText.setTextList(chartLines)
        if (scrollText.maxTextHeight > 0f) {
            tipBackground.layoutParams?.let {
                it.height = (scrollText.maxTextHeight / 1.5f).toInt() + measuringLayout.paddingBottom
                tipBackground.requestLayout()
            }
        }

        if (this.isAnimationDisabled) {
            mainHandler.removeCallbacksAndMessages(null)
            updateProgressText(0)

            // Without animations, progress is recomputed from elapsed time every 500 ms; e.g.
            // 7,500 ms gives 50%. At 100% the loop stops and finishMeasure is posted.
            val progressTask = object : Runnable {
                override fun run() {
                    if (!isFinishing && progressRunning) {
                        val elapsed = System.currentTimeMillis() - progressStartTime
                        val progress = (elapsed.toFloat() / 15000L * 100).toInt().coerceAtMost(100)
                        updateProgressText(progress)

                        if (progress >= 100) {
                            progressRunning = false
                            mainHandler.post {
                                if (canInteract()) {
                                    finishMeasure()
                                }
                            }
                            return
                        }
                        mainHandler.postDelayed(this, 500L)
                    }
                }
            }
            mainHandler.postDelayed(progressTask, 500L)
            return
        }

        // The animated path maps 15 seconds linearly onto 0..100. onAnimationEnd calls
        // finishMeasure, which is why stopProgress detaches listeners before cancelling.
        val progressAnim = ValueAnimator.ofInt(0, 100)
        progressAnim.interpolator = LinearInterpolator()
        progressAnim.duration = 15000L
        progressAnim.addUpdateListener {
            if (isFinishing) return@addUpdateListener
            updateProgressText(it.animatedValue as Int)
        }
        progressAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                progressRunning = false
                finishMeasure()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        })
        progressAnim.start()
        progressAnimator = progressAnim
    }

    /**
     * Ticks every 995 ms on the IO dispatcher after a first 995 ms wait, until resetState or
     * onDestroy cancels it; the cancellation is expected and swallowed.
     */
    private fun startSecondTimer() {
        releaseSecondTimer()
        markMeasureStart()
        if (AppConfig.isLogEnabled()) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        secondTimerJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                delay(995L)
                while (true) {
                    onSecondTimerCallback()
                    delay(995L)
                }
            } catch (ce: CancellationException) {
                // expected when job cancelled
            } catch (t: Exception) {
                if (AppConfig.isLogEnabled()) {
                    Log.e(StringDecoder.decode("", ""), "startSecondTimer error: " + t.message)
                }
            }
        }
    }

    /**
     * Stops the preview, then builds and stores the record inside launchSafely. If the screen is
     * not resumed, the result is deferred to onResume.
     */
    private fun gotoResultWithCheck() {
        stopCameraPreview()
        launchSafely({
            if (!isForeground()) {
                pendingResult = true
                return@launchSafely
            }
            // E.g. currentBpm 250 with lastBpm 88 saves 88; with no valid reading at all, it saves
            // 0.
            val bpm2 = if (currentBpm in 40..220) currentBpm else lastBpm
            val qualityList = ppgList ?: emptyList()
            val summary: String
            val hrvRawString: String
            // HRV analysis needs intervals; without them, both summary strings stay blank.
            if (qualityList.isEmpty()) {
                summary = ""
                hrvRawString = ""
            } else {
                val result = HeartRateAnalyzer.analyze(bpm2, UserProfile.getGender(), UserProfile.getAge(), qualityList)
                summary = HeartRateAnalyzer.toSummary(result)
                hrvRawString = HeartRateAnalyzer.toRawString(result)
            }
            val r = HeartRateInfo().apply {
                id = System.currentTimeMillis()
                bpm = bpm2
                chartData = chartValues
                gender = UserProfile.getGender()
                age = UserProfile.getAge()
                measureState = UserProfile.getMeasureState()
                longBak1 = -1L
                longBak2 = 1L
                recordTime = id
                updateTime = id
                stringBak1 = summary
                stringBak2 = hrvRawString
                // Three random 0/1 digits, e.g. "101", so one of eight values.
                stringBak5 = "" + (0..1).random(Random) + (0..1).random(Random) + (0..1).random(Random)
            }
            // Quality comes from the weak-signal codes gathered during measurement.
            HeartRateQualityHelper.applyQuality(r, HeartRateQualityHelper.calculate(heartRates))
            if (AppConfig.isLogEnabled()) {
                AppLogger.get().d(StringDecoder.decode("", ""), "hrvRawString length = " + hrvRawString.length)
                AppLogger.get().d(StringDecoder.decode("", ""), "insert = $r")
            }
            DaoUtil.insertRecord(this@HeartRateMeasureActivity, r, false)

            // Navigation runs on the main thread after the record is inserted.
            withContext(Dispatchers.Main) {
                openResult(r)
            }
        })
    }

    /**
     * Vibrates, restarts the tip scroll, and resumes the idle tips on tipHandler after 2,320 ms.
     */
    fun restartIdle() {
        vibrate(this)
        scrollText.startScroll()
        tipHandler.sendEmptyMessageDelayed(0, 2320)
    }

    /**
     * Acts only when the camera is running. The flash is closed even if stopping the preview
     * throws, and cameraRunning is cleared in every case.
     */
    private fun stopCameraPreview() {
        if (cameraRunning) {
            try {
                cameraController?.stopPreview()
                cameraController?.closeFlash()
                if (AppConfig.isLogEnabled()) {
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
            } catch (e: Exception) {
                if (AppConfig.isLogEnabled()) {
                    Log.e(StringDecoder.decode("", ""), "Error stopping camera preview: " + e.message)
                }
                // Try to close flash even if pause failed
                try {
                    cameraController?.closeFlash()
                } catch (ex: Exception) {
                    if (AppConfig.isLogEnabled()) {
                        Log.e(StringDecoder.decode("", ""), "Error closing flash: " + ex.message)
                    }
                }
            }
        }
        cameraRunning = false
    }

    /**
     * Stops the measure animation immediately and shows the full overlay again.
     */
    private fun hideMeasureAnimations() {
        if (measureAnimation.isAnimating) measureAnimation.cancelAnimation()
        measureAnimation.removeAllAnimatorListeners()
        measureAnimation.visibility = if (isAnimationDisabled) View.GONE else View.INVISIBLE
        overlayView.visibility = View.VISIBLE
        overlayView.alpha = 1f
    }

    /**
     * Stops the heart video, detaches its completion listener so it cannot restart the tips, hides
     * it and clears pending tip messages.
     */
    private fun cancelVideoCallbacks() {
        tipHandler.removeCallbacksAndMessages(null)
        heartVideo.stopPlayback()
        heartVideo.setOnVideoCompletedListener(null)
        heartVideo.visibility = View.GONE
    }

    /**
     * Cancels progress without triggering finishMeasure, since the listeners go first. It removes
     * every mainHandler callback, including a pending finishMeasure post, and returns the views to
     * the idle layout with all animations and the video stopped.
     */
    private fun stopProgress() {
        val animator = progressAnimator
        if (animator != null) {
            animator.removeAllListeners()
            animator.cancel()
            if (AppConfig.isLogEnabled()) {
                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
        }
        mainHandler.removeCallbacksAndMessages(null)
        progressRunning = false
        progressStartTime = 0L
        scrollText.stopScroll()
        percentText.text = ""
        bpmText.text = StringDecoder.decode("", "")
        titleText.visibility = View.VISIBLE
        idleLayout.visibility = View.VISIBLE
        hintTextView.visibility = View.INVISIBLE
        percentText.visibility = View.GONE
        tipText.visibility = View.GONE
        measuringLayout.visibility = View.GONE
        tipBackground.visibility = View.GONE
        cancelVideoCallbacks()
        heartVideo.stopPlayback()
        hideStartAnimations()
        hideMeasureAnimations()
        startHandler.removeCallbacksAndMessages(null)
        tipHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Handles messages 0, 1 or 2. It picks a suffix for the current state from msg.what, redraws
     * the tip and posts (what + 1) % 3 to startHandler after 600 ms; e.g. 2 is followed by 0.
     */
    fun handleTipMessage(msg: Message) {
        if (measureState == 1) {
            tipSuffix = when (msg.what) {
                1 -> StringDecoder.decode("", "")
                2 -> StringDecoder.decode("", "")
                else -> StringDecoder.decode("", "")
            }
        } else {
            tipSuffix =
                when (msg.what) {
                    1 -> StringDecoder.decode("", "")
                    2 -> StringDecoder.decode("", "")
                    else -> StringDecoder.decode("", "")
                }
        }
        updateTipText()
        startHandler.sendEmptyMessageDelayed((msg.what + 1) % 3, 600)
    }

    /**
     * Resets the controller's measurement session, if a controller exists.
     */
    private fun closeCameraSession() {
        cameraController?.reset()
        if (AppConfig.isLogEnabled()) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
    }

    private fun stopCameraPreviewOnly(force: Boolean) {
        stopCameraPreview()
    }

    /**
     * Single entry point for state changes. It records the state, tells the assistant, and always
     * cancels the second timer before applying the state's views. States 0 and 5 both restore the
     * idle layout and stop progress and video; state 0 also clears stopped and resets the
     * controller.
     */
    private fun resetState(state: Int) {
        measureState = state
        measureCallbacks.onStateChanged(state)
        releaseSecondTimer()
        when (state) {
            0 -> {
                stopped = false
                measuring = false
                lastState = -1
                resetMeasureData()
                titleText.visibility = View.VISIBLE
                idleLayout.visibility = View.VISIBLE
                hintTextView.visibility = View.INVISIBLE
                percentText.visibility = View.GONE
                tipText.visibility = View.GONE
                showLayoutAfterCamera()
                measuringLayout.visibility = View.GONE
                tipBackground.visibility = View.GONE
                cameraController?.reset()
                hideStartAnimations()
                stopProgress()
                heartVideo.stopPlayback()
                heartVideo.visibility = View.GONE
            }

            1 -> {
                bpmText.text = StringDecoder.decode("", "")
                titleText.visibility = View.INVISIBLE
                idleLayout.visibility = View.INVISIBLE
                hintTextView.visibility = View.VISIBLE
                percentText.visibility = View.GONE
                tipText.visibility = View.VISIBLE
                showLayoutAfterCamera()
                measuringLayout.visibility = View.GONE
                tipBackground.visibility = View.GONE
                // The tip cycle and the idle animation are posted to the main thread, so they run
                // after this call returns.
                lifecycleScope.launch(Dispatchers.Main) {
                    startHandler.sendEmptyMessage(0)
                    showIdleAnimation()
                }
                heartRates.clear()
                if (AppConfig.isLogEnabled()) {
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                }
            }

            // The whole state 2 view update is posted to the main thread and runs after resetState
            // returns.
            2 -> {
                lifecycleScope.launch(Dispatchers.Main) {
                    startHandler.removeCallbacksAndMessages(null)
                    startHandler.sendEmptyMessage(0)
                    titleText.visibility = View.INVISIBLE
                    idleLayout.visibility = View.INVISIBLE
                    hintTextView.visibility = View.VISIBLE
                    percentText.visibility = View.VISIBLE
                    tipText.visibility = View.GONE
                    measuringLayout.visibility = View.VISIBLE
                    tipBackground.visibility = View.VISIBLE
                }
            }

            // Entering measurement: shows the progress layout, fades out the intro animation,
            // starts the heart video and hides the system UI. The one-second weak-signal timer
            // starts last, after releaseSecondTimer above has run.
            3 -> {
                titleText.visibility = View.INVISIBLE
                idleLayout.visibility = View.INVISIBLE
                hintTextView.visibility = View.VISIBLE
                percentText.visibility = View.VISIBLE
                tipText.visibility = View.GONE
                measuringLayout.visibility = View.VISIBLE
                tipBackground.visibility = View.VISIBLE
                hideStartAnimation()
                startHeartVideo()
                hideSystemUi()
                startSecondTimer()
            }

            // Only clears the timeout flag and stops the tip cycle; finishMeasure drives the fade
            // into saving.
            4 -> {
                stopped = false
                startHandler.removeCallbacksAndMessages(null)
            }

            5 -> {
                measuring = false
                resetMeasureData()
                titleText.visibility = View.VISIBLE
                idleLayout.visibility = View.VISIBLE
                hintTextView.visibility = View.INVISIBLE
                percentText.visibility = View.GONE
                tipText.visibility = View.GONE
                showLayoutAfterCamera()
                measuringLayout.visibility = View.GONE
                tipBackground.visibility = View.GONE
                hideStartAnimations()
                stopProgress()
                heartVideo.stopPlayback()
                heartVideo.visibility = View.GONE
            }
        }
    }

    private fun markMeasureStart() {
        measureStartTime = System.currentTimeMillis()
    }

    /**
     * Shows the camera permission dialog only when no tagged CameraPermissionDialog is attached
     * and no dialog fragment is currently showing, so it does not stack on another dialog
     * fragment.
     */
    private fun showCameraPermissionDialog(permanentlyDenied: Boolean) {
        val fragmentList = supportFragmentManager.fragments
        val isShowing = fragmentList.any { frag ->
            (frag as? DialogFragment)?.dialog?.isShowing == true
        }
        if (AppConfig.isLogEnabled()) {
            Log.e(
                StringDecoder.decode("", ""),
                "showCameraPermissionDialog: isShowing=" + isDialogShowingNow() + " ,dlgShowing=" + isShowing
            )
        }
        if (!isDialogShowingNow() && !isShowing) {
            val dialog = CameraPermissionDialog.createWithSuffix(permanentlyDenied, 1, measureSource)
            dialog.showSafely(supportFragmentManager)
        }
    }
}
