/*
 * Runs the rest screen shown between exercises: a countdown text, an add-time button, a skip
 * control, slide-in entrance animations, a progress bar across the exercise list and a banner ad
 * container. The view fields are bound in bindViews, which must run before initViews, because
 * initViews and its helpers read them. Timer ticks arrive as EventBus events and refresh the
 * countdown text. Adding time pauses the timer and hands control to countHandler, which animates
 * the seconds upward and then resumes it; isCountingDown is the flag shared by both that blocks
 * overlapping requests.
 */
package app.exercise

import config.DeviceType
import app.config.AppSettings
import app.event.SkipRestEvent
import app.event.TimerTickEvent
import span.DrawableSpan
import app.countdown.TimeFormatter
import steptracker.stepcounter.pedometer.R
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import app.base.StringDecoder
import app.device.DeviceUtils
import app.exercise.ui.CountdownFragment2
import app.player.image.BasePlayer
import app.player.image.ImagePlayer
import app.player.image.LottieActionPlayer
import app.util.AppLogger
import app.config.DensityUtils as DisplayUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import steptracker.stepcounter.pedometer.dailyworkout.activity.ExitActivity
import workout.course.AdManager

class RestCountdownFragment : CountdownFragment2() {

    /**
     * Set while an add-time ramp is in progress; cleared by countHandler when the ramp ends and
     * again in initViews.
     */
    private var isCountingDown = false

    /**
     * Seconds added per add-time press; both the ramp target and the totalSeconds increase use
     * this value.
     */
    private val countStep = 2 * 10

    private lateinit var countdownText: TextView
    private lateinit var infoView: View
    private lateinit var skipButton2: View
    private lateinit var landscapeView: View
    private lateinit var restProgressBar: ProgressBar

    // Steps the remaining seconds up to the target one message at a time, then applies the added time.
    private val countHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Each message carries the target second count; the handler re-posts a fresh message
            // with the same target until remainingSeconds reaches it.
            val endSeconds = msg.obj as Int

            countdownText.setText(TimeFormatter.formatTime(remainingSeconds))
            // Example: with remainingSeconds 15 the target is 35, so messages show 15, 16 … 35,
            // one step per 16 ms, about 320 ms in all.
            if (remainingSeconds != endSeconds) {
                remainingSeconds++
                val newMsg = obtainMessage()
                newMsg.obj = endSeconds
                sendMessageDelayed(newMsg, 16)
            } else {
                // Only after the visible ramp finishes are the total and the view updated and the
                // timer resumed, so the timer cannot tick during the ramp.
                totalSeconds += countStep
                countDownView.setSpeed(totalSeconds)
                countDownView.j(totalSeconds - remainingSeconds)
                setTimerPaused(false)

                isCountingDown = false
            }
        }
    }

    override fun getCountLabel(): String = ""

    override fun getBackgroundRes(): Int {
        return R.drawable.bg_acgm_green
    }

    override fun setupCountDown() {
        super.setupCountDown()
        countDownView.setTextTypeface(
            Typeface.create(
                StringDecoder.decode("", ""),
                Typeface.BOLD
            )
        )
    }

    override fun canAddTime(): Boolean = true

    override fun onAddTime() {
        // Ignores presses while a ramp runs; otherwise two ramps would each add countStep and
        // chain overlapping messages.
        if (isCountingDown) return
        isCountingDown = true
        setTimerPaused(true)
        sendCountdownTick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        actionPlayView?.let {
            try {
                it.c()
                it.a()
                it.setPlayer(null)
                it.removeAllViews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.getInstance().d(StringDecoder.decode("", ""), "hidden = $hidden")
        if (!hidden) {
            AdManager.getInstance().showBanner(activity, container)
        }
    }

    override fun showAddTimeButton() {
        // Returns without change when the superclass has no add-time button.
        val button = addTimeButton ?: return
        button.apply {
            setBackgroundResource(R.drawable.widget_round_blue_gradient)
            visibility = View.VISIBLE
            setOnClickListener(this@RestCountdownFragment)
        }
    }

    @SuppressLint("RestrictedApi")
    private fun bindClickListeners() {
        // Clears the quit button's listener; skipping is handled only by skipButton2, which posts
        // SkipRestEvent for a subscriber elsewhere.
        quitButton.setOnClickListener(null)
        skipButton2.setOnClickListener { onSkipClicked(it) }
    }

    private fun onSkipClicked(view: View) = EventBus.getDefault().post(SkipRestEvent())

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun showTipText() {
        if (!isAdded) return
        val activity = activity ?: return
        // The icon is 17 dp square, sized to sit beside the title text.
        val width = DisplayUtil.dpToPx(activity, 17.0f)
        val drawable = resources.getDrawable(R.drawable.ic_next).apply {
            setBounds(0, 0, width, width)
        }
        val span = DrawableSpan(drawable)
        val preText = workoutManager.currentExercise().name + "  "
        val length = preText.length
        val ss = SpannableString(preText)
        // The drawable span covers only the last of the two trailing spaces, so the icon appears
        // one space after the exercise name.
        ss.setSpan(span, length - 1, length, 1)
        titleView.text = ss
    }

    override fun onPause() {
        super.onPause()
        AdManager.getInstance().onPause(activity)
    }

    override fun onResume() {
        super.onResume()
        AdManager.getInstance().onResume(activity)
    }

    override fun exitActivity() {
        if (!isAdded) return

        // onStop is invoked directly before the exit screen is launched.
        onStop()

        // The source string is empty unless the workout manager reports a special workout.
        val source = if (workoutManager.isSpecialWorkout()) StringDecoder.decode("", "") else ""
        val workout = workoutManager.workoutVo
        val actionPlay = workoutManager.currentAction

        ExitActivity.launch(
            activity,
            workoutManager.currentIndex(),
            workout.workoutId,
            actionPlay.actionId,
            -2,
            source
        )
    }

    private fun updateProgressBar(progressBar: ProgressBar) {
        try {
            activity ?: return
            context ?: return

            // Scaling by 100 keeps the progress proportional; for example, 5 actions at index 2
            // give 200 of 500, or 40%.
            progressBar.max = workoutManager.actionList.size * 100
            progressBar.progress = workoutManager.currentIndex() * 100
            progressBar.visibility = View.VISIBLE
        } catch (e: Exception) { }
    }

    private fun setupAdBanner() {
        // The container is animated in only if showBanner reports that a banner was shown.
        if (AdManager.getInstance().showBanner(activity, container)) {
            animateContainerIn()
        }
        AdManager.getInstance().setListener(object : AdManager.AdListener2 {
            override fun onAdChanged() {
                try {
                    if (!isAdded) return
                    AdManager.getInstance().showBanner(activity, container)
                    // When a later ad change arrives and the container is already visible, the
                    // slide-in is not replayed.
                    if (container.visibility != View.VISIBLE) {
                        animateContainerIn()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun animateContainerIn() {
        if (!isAdded) return

        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeView.visibility = View.VISIBLE
        }

        // Posting defers the slide until after layout, so container.height and its position are
        // measured.
        container.post {
            slideContainerIn(orientation)
        }
    }

    private fun slideContainerIn(orientation: Int) {
        if (!isAdded || container == null) return
        val activity = activity ?: return
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: the container starts above the top edge by its own height plus 36 dp, then
            // animates back to its layout position.
            val y = -DisplayUtil.dpToPx(activity, 36.0f) - container.height
            container.y = y.toFloat()
            container.visibility = View.VISIBLE
            container.animate().translationY(0.0f).setDuration(600).start()
        } else {
            // Landscape: the container starts at the bottom of the screen and ends offset by the
            // gap between landscapeView's y and its own y read before the move.
            val parentY = landscapeView.y
            val selfY = container.y
            val height = DisplayUtil.getScreenHeight(activity)
            container.y = height.toFloat()
            container.visibility = View.VISIBLE
            container.animate().translationY(parentY - selfY).setDuration(600L).start()
        }
    }

    fun loadAd(adContainer: ViewGroup?) { }

    override fun setupProgress(progressBar: ProgressBar?, adContainer: ViewGroup?) {
        // Posting waits until the bar is attached and laid out before its max and progress are
        // set.
        progressBar?.post {
            updateProgressBar(progressBar)
        }
    }

    override fun bindViews() {
        super.bindViews()
        countdownText = findView(R.id.cdt_countdown) as TextView
        infoView = findView(R.id.rl_start_layout) as View
        skipButton2 = findView(R.id.cl_next_control) as View
        landscapeView = findView(R.id.land_ad) as View
        restProgressBar = findView(R.id.rest_progress) as ProgressBar
    }

    override fun initViews() {
        super.initViews()
        if (!isAdded) return
        // Picks the green background when the style setting matches the decoded value, and the
        // gradient otherwise.
        if (AppSettings.backgroundStyle() == StringDecoder.decode("", "")) {
            rootLayout.setBackgroundResource(R.drawable.bg_acgm_green)
        } else {
            rootLayout.setBackgroundResource(R.drawable.bg_gradient_laugh_top)
        }
        isCountingDown = false
        // On Marshmallow and later, the status-bar spacer view is given the real status bar
        // height.
        if (DeviceUtils.isAtLeastMarshmallow()) {
            val statusBar = findView(R.id.v_toolbar_statusbar) as View
            statusBar.layoutParams.height = DeviceUtils.getStatusBarHeight(context)
        }
        // The entrance animation is scheduled before the text and listeners are set, but it runs
        // only after infoView is laid out.
        scheduleEntranceAnimation()
        showTipText()
        updateCountdownText()
        bindClickListeners()
        setupAdBanner()
    }

    /**
     * Runs on the main thread, so it can touch countdownText directly after the superclass handles
     * the tick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onTimerEvent(event: TimerTickEvent?) {
        super.onTimerEvent(event)
        updateCountdownText()
    }

    private fun sendCountdownTick() {
        val newMessage = countHandler.obtainMessage()
        // Targets countStep seconds above the current value; countHandler counts up to it.
        newMessage.obj = remainingSeconds + countStep
        countHandler.sendMessage(newMessage)
    }

    private fun scheduleEntranceAnimation() {
        if (!isAdded) return
        infoView.post {
            runEntranceAnimation()
        }
    }

    private fun runEntranceAnimation() {
        if (!isAdded) return

        val context = activity ?: return
        val orientation = resources.configuration.orientation

        // Landscape slides infoView in from the right edge; portrait slides infoView and the
        // progress bar up from the bottom, all over 600 ms.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val screenX = DisplayUtil.getScreenWidth(context)
            infoView.x = screenX.toFloat()
            infoView.visibility = View.VISIBLE
            infoView.animate().translationX(0.0f).setDuration(600).start()
        } else {
            val screenY = DisplayUtil.getScreenHeight(context)
            infoView.y = screenY.toFloat()
            infoView.visibility = View.VISIBLE
            infoView.animate().translationY(0.0f).setDuration(600).start()

            restProgressBar.y = screenY.toFloat()
            restProgressBar.visibility = View.VISIBLE
            restProgressBar.animate().translationY(0.0f).setDuration(600).start()
        }
    }

    private fun updateCountdownText() {
        countdownText.text = TimeFormatter.formatTime(remainingSeconds)
    }

    override fun createPlayer(): BasePlayer? {
        // Returns null when the fragment has no context; otherwise a Lottie player where the
        // device supports it, else an image player.
        context ?: return null
        return if (DeviceType.isLottieSupported()) LottieActionPlayer(context ?: return null) else ImagePlayer(context ?: return null)
    }
}
