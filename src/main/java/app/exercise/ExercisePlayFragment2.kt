/*
 * Plays one exercise step on top of ExerciseFragment. setupPage binds the views and shows
 * repsContainer for time-based actions or timeGroup otherwise; onCountdownEnd always switches to
 * timeGroup. At index 0 the skip button is disabled, canStart and onQuitClick refuse, and the
 * countdown ends at once. Any other index starts an ActionAnnouncer, whose pending work is
 * cancelled in onDestroyView. postNextAction opens the pause screen under requestCode;
 * onActivityResult then posts a refresh event or exits after a short delay. Logging on exit and
 * back press runs only when isPremiumUser holds.
 */
package app.exercise

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Group
import app.base.StringDecoder
import org.greenrobot.eventbus.EventBus as EventCenter
import app.countdown.BaseAnnouncer
import app.countdown.TimeFormatter
import app.device.DeviceUtils
import app.event.RefreshEvent
import app.exercise.ui.ExerciseFragment
import app.settings.AppSettings
import app.speech2.Analytics
import app.workout.TimerSettings
import app.util.LogUtils
import app.util.StepUtils
import app.widget.SingleClickListener
import app.workout2.WorkoutCache
import com.cylalor.workouthelper.vo.ActionListVo
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.dailyworkout.activity.ExerciseInfoActivity
import steptracker.stepcounter.pedometer.dailyworkout.activity.ExitActivity
import steptracker.stepcounter.pedometer.dailyworkout.activity.PauseActivity
import app.countdown.StartAnnouncer as ActionAnnouncer
import app.util.EventLogger
import app.countdown.CountingAnnouncer as ExerciseAnnouncer
import workout.course.PremiumDialog

class ExercisePlayFragment2 : ExerciseFragment() {

    private val logTag: String = StringDecoder.decode("", "")

    /**
     * Null at index 0; set only by setupPage for later indices, hence the safe call in
     * onDestroyView.
     */
    private var actionPresenter: ActionAnnouncer? = null
    /**
     * Sent with PauseActivity.launch and matched in onActivityResult; the result codes 1000 and
     * 1001 checked there are separate values.
     */
    private val requestCode = 1000

    private var pauseSource: String = ""

    /**
     * Assigned in setupPage, so onCountdownEnd must not run before it or these lateinit reads
     * throw.
     */
    private lateinit var repsContainer: View
    private lateinit var timeGroup: Group

    protected override fun initExtraViews(view: ViewGroup?) {
    }

    override fun exitActivity() {
        if (!isFragmentReady()) {
            return
        }
        // Pauses before leaving so the timer stops while the exit screen is up; unlike the
        // countdown screen, it passes the current progress.
        pauseTimer()
        var name = ""
        if (isTimeBased) {
            name = StringDecoder.decode("", "")
        }
        ExitActivity.launch(activity,
            timerSettings.currentIndex,
            timerSettings.workoutVo.workoutId,
            timerSettings.currentAction.actionId,
            progress,
            name)
    }

    @SuppressLint("RestrictedApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(logTag, "onActivityResult: $requestCode - $resultCode")
        // Only results for requestCode are handled; any other code is ignored.
        when (requestCode) {
            this.requestCode -> if (resultCode == 1000) {
                // Result 1000 broadcasts a RefreshEvent on the default EventBus.
                EventCenter.getDefault().post(RefreshEvent())

            } else if (resultCode == 1001) {
                // Result 1001 waits 300 ms on the main looper, then calls exitActivity through the
                // companion helper.
                Handler(Looper.getMainLooper()).postDelayed({
                    exitWorkout(this@ExercisePlayFragment2)
                }, 300)
            }
        }
    }

    override fun canStart(): Boolean {
        // Returns false only for index 0 with settings present; null settings allow a start.
        return !(timerSettings != null && timerSettings.currentIndex == 0)
    }

    override fun createController(): BaseAnnouncer {
        return ExerciseAnnouncer(timerSettings)
    }

    override fun onCountdownEnd() {
        Log.i(logTag, StringDecoder.decode("", ""))
        super.onCountdownEnd()
        // After the base handling, hides the reps container and shows the time group, whatever
        // layout setupPage chose.
        repsContainer.visibility = View.GONE
        timeGroup.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels announcer work before the player is released, so nothing pending runs against a
        // torn-down view.
        actionPresenter?.cancelPending()
        if (actionPlayView != null) {
            try {
                actionPlayView!!.stop()
                actionPlayView!!.release()
                actionPlayView!!.setPlayer(null)
                actionPlayView!!.removeAllViews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun postNextAction() {
        // The timer is paused even when the fragment is detached; only the launch is skipped.
        pauseTimer()
        if (!isAttachedSafe()) {
            return
        }
        val tts = timerSettings
        PauseActivity.launch(this, requestCode, tts.workoutVo, tts.currentIndex, pauseSource)
    }

    override fun onQuitClick() {
        // A quit at the first step is ignored.
        if (timerSettings != null && timerSettings!!.currentIndex == 0) {
            return
        }
        super.onQuitClick()
    }

    /**
     * Same gating as elsewhere: no callback acts unless isPremiumUser holds. Watch-ad and close
     * log only when Analytics.isPremium is false, and onDismiss clears the flag set after show.
     */
    protected override fun showTipDialog() {
        val dialog = PremiumDialog(activity)
        dialog.setListener(object : PremiumDialog.Listener {
            override fun onWatchAdClick() {
                if (!checkPremiumUser(this@ExercisePlayFragment2)) {
                    return
                }

                if (!Analytics.isPremium(context)) {
                    EventLogger.logInfo(context, StringDecoder.decode("", ""), "")
                }
            }

            override fun onSubscribeClick() {
                if (!checkPremiumUser(this@ExercisePlayFragment2)) {
                    return
                }

                EventLogger.logInfo(context, StringDecoder.decode("", ""), "")
            }

            override fun onCloseClick() {
                if (!checkPremiumUser(this@ExercisePlayFragment2)) {
                    return
                }

                if (!Analytics.isPremium(context)) {
                    EventLogger.logInfo(context, StringDecoder.decode("", ""), "")
                }
            }

            override fun onDismiss() {
                setDialogVisible(this@ExercisePlayFragment2, false)
            }
        })

        dialog.show()
        setTipDialogVisible(true)
    }

    override fun postExit() {
        // Logs after the base exit handling completes.
        super.postExit()
        logWorkoutAction()
    }

    private fun logWorkoutAction() {
        if (!isPremiumUser()) {
            return
        }
        val tts = timerSettings
        val workoutVo = tts.workoutVo
        val actionVo = tts.currentAction
        // Returns silently if either the workout or the current action is missing, or when the
        // workout is not cached. Otherwise it logs category_workoutId_actionId.
        if (workoutVo == null || actionVo == null) {
            return
        }
        val workoutId = workoutVo.workoutId
        val workout = WorkoutCache.findWorkoutById(workoutId)
        if (workout != null) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""),
                WorkoutCache.getCategoryName(context, workout.categoryId()) + "_" + workoutId + "_" + actionVo.actionId)
        }
    }

    private fun isPremiumUser(): Boolean {
        return AppSettings.getUserId() == StringDecoder.decode("", "")
    }

    // Single-line title only for compact, non-timed steps
    private fun updateTitleMaxLines() {
        // Leaves maxLines unchanged when the fragment is not attached.
        if (!isAttachedSafe()) {
            return
        }
        if (timerSettings.currentStep.compactTitle && !timerSettings.isTimeBasedAction) {
            nameText.maxLines = 1
            return
        }
        nameText.maxLines = 2
    }

    override fun showActionName() {
        // Takes the title from the current step, which is the same source that updateTitleMaxLines
        // checks.
        nameText.text = timerSettings.currentStep.title
    }

    protected override fun showLeftTime(leftTime: Int) {
        if (!isFragmentReady()) {
            return
        }
        // Time-based mode shows elapsed time: a total of 30 with 12 left gives 18, formatted from
        // 18000 ms. Normal mode shows the raw remaining count; any other mode leaves the text
        // unchanged.
        if (isTimeBased) {
            val totalTime = timerSettings.actionItem.time
            val spent = totalTime - leftTime
            timeText.text = TimeFormatter.format((spent * 1000).toLong())
        } else if (isNormalMode) {
            timeText.text = leftTime.toString()
        }
    }

    protected override fun showTime(time: Int) {
        if (isTimeBased || isNormalMode) {
            if (isTimeBased) {
                // Time-based mode formats seconds by multiplying as Long. Normal mode shows a
                // fixed decoded string instead of the time, and other modes show the raw number.
                timeText.text = TimeFormatter.format(time * 1000L)
            } else {
                timeText.text = StringDecoder.decode("", "")
            }
        } else {
            timeText.text = time.toString()
        }
    }

    override fun setupPage() {
        super.setupPage()
        // On Marshmallow and later, sizes the placeholder view to the status bar height.
        if (DeviceUtils.isAtLeastMarshmallow()) {
            val statusView = findView(R.id.viewStatusBarHolder)
            statusView.layoutParams.height = DeviceUtils.getStatusBarHeight(context)
        }
        closeIcon.setBackgroundResource(0)
        hintIcon.setBackgroundResource(0)
        closeIcon.setImageResource(R.drawable.ic_white_close_white)
        hintIcon.setImageResource(R.drawable.ic_vip_14)
        settingsIcon?.visibility = View.GONE

        // These must be bound before the visibility switch below and before onCountdownEnd is
        // called for index 0.
        repsContainer = findView(R.id.repsContainer)
        timeGroup = findView(R.id.timeGroup) as Group

        // Caches the mode that showLeftTime, showTime and exitActivity read later.
        isTimeBased = timerSettings.isTimeBasedAction
        if (isTimeBased) {
            timeGroup.visibility = View.GONE
            repsContainer.visibility = View.VISIBLE
        } else {
            repsContainer.visibility = View.GONE
            timeGroup.visibility = View.VISIBLE
        }

        // Runs after the mode is set, since the line limit depends on whether the action is
        // time-based.
        updateTitleMaxLines()

        Log.i(logTag, "initViews: $pauseSource")
        if (isPremiumUser()) {
            rootLayout.setBackgroundResource(R.drawable.drawable_gradient_workout)
        } else {
            rootLayout.setBackgroundResource(R.drawable.drawable_gradient_2)
        }

        // The first step disables and dims skip and goes straight to the post-countdown layout.
        // Other steps enable skip and start the announcer with the current context.
        if (timerSettings != null && timerSettings.currentIndex == 0) {
            skipButton.alpha = 0.5f
            skipButton.isEnabled = false
            onCountdownEnd()
        } else {
            skipButton.alpha = 1f
            skipButton.isEnabled = true
            actionPresenter = ActionAnnouncer(timerSettings)
            actionPresenter!!.onBegin(context)
        }

        nameText.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val w = getWorkoutState(this@ExercisePlayFragment2)
                val workoutVo = w.workoutVo
                // Opens the info screen only when the entry at the current index is non-null and
                // an activity is attached.
                val actionVo = workoutVo.dataList[w.currentIndex] as ActionListVo?
                if (actionVo != null && activity != null) {
                    ExerciseInfoActivity.launch(activity!!, workoutVo, actionVo)
                }
            }
        })
    }

    /**
     * Empty until the first qualifying back press, which fixes its value from whether the week
     * starts on day 0.
     */
    private var analyticsSuffix = ""
    override fun onBackPressed() {
        // Logs only when isPremiumUser holds and context is present, with the label
        // categoryName_workoutId_suffix; super runs afterwards in every case.
        if (isPremiumUser() && context != null) {
            val workoutId = timerSettings.workoutVo.workoutId
            if (analyticsSuffix == "") {
                analyticsSuffix = if (StepUtils.getWeekStartDay(context) == 0) {
                    StringDecoder.decode("spS3", "")
                } else {
                    StringDecoder.decode("", "")
                }
            }
            val workout = WorkoutCache.findWorkoutById(workoutId)
            val name: String = WorkoutCache.getCategoryName(context, workout.categoryId())
            LogUtils.logWithSuffix(
                context,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                "${name}_${workoutId}_$analyticsSuffix"
            )
        }
        super.onBackPressed()
    }

    /**
     * Helpers that take the fragment explicitly so the listeners and the delayed runnable can
     * reach its private members.
     */
    companion object {
        private fun exitWorkout(fragment: ExercisePlayFragment2) {
            fragment.exitActivity()
        }

        private fun checkPremiumUser(fragment: ExercisePlayFragment2): Boolean {
            return fragment.isPremiumUser()
        }
        private fun getWorkoutState(fragment: ExercisePlayFragment2): TimerSettings {
            return fragment.timerSettings
        }
        private fun setDialogVisible(fragment: ExercisePlayFragment2, v: Boolean) {
            fragment.setTipDialogVisible(v)
        }
    }
}
