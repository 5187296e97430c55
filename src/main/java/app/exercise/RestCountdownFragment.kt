package app.exercise

import config.DeviceType
import app.config.AppSettings
import event.SkipRestEvent
import event.TimerTickEvent
import text.DrawableSpan
import text.TimeFormatter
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
import org.greenrobot.eventbus.ThreadMode
import steptracker.stepcounter.pedometer.dailyworkout.activity.ExitActivity
import workout.course.AdManager

class RestCountdownFragment : CountdownFragment2() {

    private var isCountingDown = false

    private val countStep = 2 * 10

    private lateinit var countdownText: TextView
    private lateinit var infoView: View
    private lateinit var skipButton2: View
    private lateinit var landscapeView: View
    private lateinit var restProgressBar: ProgressBar

    // Steps the remaining seconds up to the target one message at a time, then applies the added time.
    private val countHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val endSeconds = msg.obj as Int

            countdownText.setText(TimeFormatter.formatTime(remainingSeconds))
            if (remainingSeconds != endSeconds) {
                remainingSeconds++
                val newMsg = obtainMessage()
                newMsg.obj = endSeconds
                sendMessageDelayed(newMsg, 16)
            } else {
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
        if (isCountingDown) return
        isCountingDown = true
        setTimerPaused(true)
        sendCountdownTick()
    }

    override fun R0() {
        super.R0()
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

    override fun U0(hidden: Boolean) {
        super.U0(hidden)
        AppLogger.getInstance().d(StringDecoder.decode("", ""), "hidden = $hidden")
        if (!hidden) {
            AdManager.getInstance().showBanner(v(), container)
        }
    }

    override fun showAddTimeButton() {
        val button = addTimeButton ?: return
        button.apply {
            setBackgroundResource(R.drawable.widget_round_blue_gradient)
            visibility = View.VISIBLE
            setOnClickListener(this@RestCountdownFragment)
        }
    }

    @SuppressLint("RestrictedApi")
    private fun bindClickListeners() {
        quitButton.setOnClickListener(null)
        skipButton2.setOnClickListener { onSkipClicked(it) }
    }

    private fun onSkipClicked(view: View) = Cd.c.c().l(SkipRestEvent())

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun showTipText() {
        if (!s0()) return
        val activity = v() ?: return
        val width = DisplayUtil.dpToPx(activity, 17.0f)
        val drawable = W().getDrawable(R.drawable.ic_next).apply {
            setBounds(0, 0, width, width)
        }
        val span = DrawableSpan(drawable)
        val preText = workoutManager.currentExercise().name + "  "
        val length = preText.length
        val ss = SpannableString(preText)
        ss.setSpan(span, length - 1, length, 1)
        titleView.text = ss
    }

    override fun a1() {
        super.a1()
        AdManager.getInstance().onResume(v())
    }

    override fun f1() {
        super.f1()
        AdManager.getInstance().onPause(v())
    }

    override fun quitWorkout() {
        if (!s0()) return

        i1()

        val source = if (workoutManager.isSpecialWorkout()) StringDecoder.decode("", "") else ""
        val workout = workoutManager.workoutVo
        val actionPlay = workoutManager.currentAction

        ExitActivity.start(
            v(),
            workoutManager.currentIndex(),
            workout.workoutId,
            actionPlay.actionId,
            -2,
            source
        )
    }

    private fun updateProgressBar(progressBar: ProgressBar) {
        try {
            v() ?: return
            B() ?: return

            progressBar.max = workoutManager.actionList.size * 100
            progressBar.progress = workoutManager.currentIndex() * 100
            progressBar.visibility = View.VISIBLE
        } catch (e: Exception) { }
    }

    private fun setupAdBanner() {
        if (AdManager.getInstance().showBanner(v(), container)) {
            animateContainerIn()
        }
        AdManager.getInstance().setListener(object : AdManager.AdListener2 {
            override fun onAdChanged() {
                try {
                    if (!s0()) return
                    AdManager.getInstance().showBanner(v(), container)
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
        if (!s0()) return

        val orientation = W().configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeView.visibility = View.VISIBLE
        }

        container.post {
            slideContainerIn(orientation)
        }
    }

    private fun slideContainerIn(orientation: Int) {
        if (!s0() || container == null) return
        val activity = v() ?: return
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            val y = -DisplayUtil.dpToPx(activity, 36.0f) - container.height
            container.y = y.toFloat()
            container.visibility = View.VISIBLE
            container.animate().translationY(0.0f).setDuration(600).start()
        } else {
            val parentY = landscapeView.y
            val selfY = container.y
            val height = DisplayUtil.getScreenHeight(activity)
            container.y = height.toFloat()
            container.visibility = View.VISIBLE
            container.animate().translationY(parentY - selfY).setDuration(600L).start()
        }
    }

    override fun loadAd(adContainer: ViewGroup?) { }

    override fun setupProgress(progressBar: ProgressBar?, adContainer: ViewGroup?) {
        progressBar?.post {
            updateProgressBar(progressBar)
        }
    }

    override fun findViews() {
        super.findViews()
        countdownText = findView(R.id.cdt_countdown) as TextView
        infoView = findView(R.id.rl_start_layout) as View
        skipButton2 = findView(R.id.cl_next_control) as View
        landscapeView = findView(R.id.land_ad) as View
        restProgressBar = findView(R.id.rest_progress) as ProgressBar
    }

    override fun setupViews() {
        super.setupViews()
        if (!s0()) return
        if (AppSettings.backgroundStyle() == StringDecoder.decode("", "")) {
            rootLayout.setBackgroundResource(R.drawable.bg_acgm_green)
        } else {
            rootLayout.setBackgroundResource(R.drawable.bg_gradient_laugh_top)
        }
        isCountingDown = false
        if (DeviceUtils.isAtLeastMarshmallow()) {
            val statusBar = findView(R.id.v_toolbar_statusbar) as View
            statusBar.layoutParams.height = DeviceUtils.getStatusBarHeight(B())
        }
        scheduleEntranceAnimation()
        showTipText()
        updateCountdownText()
        bindClickListeners()
        setupAdBanner()
    }

    @Cd.m_2(threadMode = ThreadMode.MAIN)
    override fun onTimerEvent(event: TimerTickEvent?) {
        super.onTimerEvent(event)
        updateCountdownText()
    }

    private fun sendCountdownTick() {
        val newMessage = countHandler.obtainMessage()
        newMessage.obj = remainingSeconds + countStep
        countHandler.sendMessage(newMessage)
    }

    private fun scheduleEntranceAnimation() {
        if (!s0()) return
        infoView.post {
            runEntranceAnimation()
        }
    }

    private fun runEntranceAnimation() {
        if (!s0()) return

        val context = v() ?: return
        val orientation = W().configuration.orientation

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

    override fun createActionPlayer(): BasePlayer? {
        B() ?: return null
        return if (DeviceType.isLottieSupported()) LottieActionPlayer(B() ?: return null) else ImagePlayer(B() ?: return null)
    }
}
