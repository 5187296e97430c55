/*
 * Runs the countdown screen shown before an exercise, built on the base countdown fragment. It
 * supplies an announcer built from timerSettings, restyles and resizes the countdown view after
 * the base setup, and rewires the toolbar icons, the close button and the subtitle tap. Lock
 * clicks, back presses and the help dialog's buttons do nothing extra unless isPremiumUser holds.
 * When it does, they log labels built from the cached workout's category name, the workout id and
 * an action id or a pause source. All workout state is read through timerSettings.
 */
package app.exercise

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.base.StringDecoder
import app.countdown.BaseAnnouncer
import app.countdown.SafeClickListener
import app.device.DeviceUtils
import app.exercise.ui.CountdownFragment as BaseCountdownFragment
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
import app.countdown.StartAnnouncer as ActionAnnouncer
import app.util.EventLogger
import workout.course.PremiumDialog

class CountdownFragment : BaseCountdownFragment() {

    /**
     * Stays empty until the first qualifying back press, which picks a value once and reuses it
     * for the rest of the fragment's life.
     */
    private var pauseSource = ""

    protected override fun initExtraViews(v: ViewGroup?) {
    }

    override fun exitActivity() {
        // Returns early while the fragment is not ready, so timerSettings is never read in that
        // state.
        if (!isFragmentReady()) {
            return
        }
        // Pauses first so the countdown does not keep running behind the exit screen.
        pauseTimer()
        var name = ""
        if (timerSettings.isTimeBasedAction) {
            name = StringDecoder.decode("", "")
        }
        // Passes -1 in the slot where the play fragment passes its progress, and a name only for
        // time-based actions.
        ExitActivity.launch(activity,
            timerSettings.currentIndex,
            timerSettings.workoutVo.workoutId,
            timerSettings.currentAction.actionId,
            -1,
            name)
    }

    override fun createController(): BaseAnnouncer {
        return ActionAnnouncer(timerSettings)
    }

    override fun getDefaultSpeed(): Int {
        return 15
    }

    override fun setupCountDown() {
        // Both guards run before super, so the base setup never runs without a countdown view.
        if (!isFragmentReady()) {
            return
        }
        if (countDownView == null) {
            return
        }
        // The base setup runs first so the styling below is applied last.
        super.setupCountDown()
        if (countDownView != null) {
            // Uses 3 dp scaled by screen density plus 0.5; at density 2.0 this passes 6.5.
            countDownView!!.setProgressLineWidth(countDownView!!.resources.displayMetrics.density * 3 + 0.5f)
            countDownView!!.setBgColor(ContextCompat.getColor(activity!!, R.color.countdown_text_bg_color))
            countDownView!!.setColor(ContextCompat.getColor(activity!!, R.color.test2))
            countDownView!!.setTextColor(ContextCompat.getColor(activity!!, R.color.countdown_text_color))
            countDownView!!.setTextSize(countDownView!!.resources.getDimension(R.dimen.sp_64))
            // The font family name is decoded at runtime and created in bold.
            countDownView!!.setTextTypeface(Typeface.create(StringDecoder.decode("", ""), Typeface.BOLD))
        }
    }

    override fun onDestroyView() {
        // Tears down the player view only after the base teardown. Any exception from stop,
        // release, detaching the player or clearing children is printed and not rethrown.
        super.onDestroyView()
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

    protected override fun onLockClick() {
        super.onLockClick()
        logStartEvent()
    }

    /**
     * Logs only when isPremiumUser holds and the workout id is found in WorkoutCache. The label is
     * category_workoutId_actionId; for example, category "Abs", workout 12 and action 7 give
     * "Abs_12_7".
     */
    private fun logStartEvent() {
        if (!isPremiumUser()) {
            return
        }
        val workoutVo = timerSettings.workoutVo
        val actionVo = timerSettings.currentAction
        val workoutId = workoutVo.workoutId
        val workout = WorkoutCache.findWorkoutById(workoutId)
        if (workout != null) {
            EventLogger.logEvent(context, StringDecoder.decode("", ""),
                WorkoutCache.getCategoryName(context, workout.categoryId()) + "_" + workoutId + "_" + actionVo.actionId)
        }
    }

    private fun isPremiumUser(): Boolean {
        // Compares the stored user id with a decoded string. Every premium gate in this class goes
        // through this check.
        return AppSettings.getUserId() == StringDecoder.decode("", "")
    }

    /**
     * Each button callback first returns unless isPremiumUser holds. Watch-ad and close log only
     * when Analytics.isPremium is false, while subscribe always logs once past the gate. The
     * visible flag set after show is cleared again by onDismiss.
     */
    protected override fun showHelpDialog() {
        val dialog = PremiumDialog(activity)
        dialog.setListener(object : PremiumDialog.Listener {
            override fun onWatchAdClick() {
                if (!checkPremiumUser(this@CountdownFragment)) {
                    return
                }

                if (!Analytics.isPremium(context)) {
                    EventLogger.logInfo(context, StringDecoder.decode("", ""), "")
                }
            }

            override fun onSubscribeClick() {
                if (!checkPremiumUser(this@CountdownFragment)) {
                    return
                }

                EventLogger.logInfo(context, StringDecoder.decode("", ""), "")
            }

            override fun onCloseClick() {
                if (!checkPremiumUser(this@CountdownFragment)) {
                    return
                }

                if (!Analytics.isPremium(context)) {
                    EventLogger.logInfo(context, StringDecoder.decode("", ""), "")
                }
            }

            override fun onDismiss() {
                setDialogVisible( this@CountdownFragment,false)
            }
        })

        dialog.show()
        setTipDialogVisible(true)
    }

    protected override fun adjustHeight() {
        // Sets both the view's width and its layout params to the same square size taken from the
        // 56 dp resource.
        if (!isFragmentReady()) {
            return
        }
        val countdownSize = resources.getDimensionPixelSize(R.dimen.dp_56)
        countDownView!!.setWidth(countdownSize)
        countDownView!!.getLayoutParams().width = countdownSize
        countDownView!!.getLayoutParams().height = countdownSize
    }

    override fun bindViews() {
        // Calls super first so the views used below are bound.
        super.bindViews()
        // On Marshmallow and later, sizes the placeholder view to the status bar height.
        if (DeviceUtils.isAtLeastMarshmallow()) {
            val statusView = findView(R.id.viewStatusBarHolder)
            statusView.layoutParams.height = DeviceUtils.getStatusBarHeight(context)
        }
        // Clears the default backgrounds before swapping in the close and badge icons.
        soundView.setBackgroundResource(0)
        infoView.setBackgroundResource(0)
        (soundView as ImageView).setImageResource(R.drawable.ic_white_close_white)
        (infoView as ImageView).setImageResource(R.drawable.ic_vip_14)

        val closeIcon = findView(R.id.ivClose)
        closeIcon.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                exitActivity()
            }
        })

        // Picks the root gradient from the same user-id check that gates logging.
        if (isPremiumUser()) {
            rootLayout.setBackgroundResource(R.drawable.drawable_gradient_workout)
        } else {
            rootLayout.setBackgroundResource(R.drawable.drawable_gradient_2)
        }

        subtitleView.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val w = getWorkoutState( this@CountdownFragment)
                val workoutVo = w.workoutVo
                // Reads the entry at the current index from the workout's list. It opens the info
                // screen only when that entry is non-null and the fragment still has an activity.
                val actionVo = workoutVo.dataList[w.currentIndex] as ActionListVo?
                if (actionVo != null && activity != null) {
                    ExerciseInfoActivity.launch(activity!!, workoutVo, actionVo)
                }
            }
        })
    }

    override fun getLayoutId(): Int {
            return R.layout.activity_play_countdown_center
        }

    override fun initViews() {
        super.initViews()
        if (titleView != null) {
            // Falls back to getString when context is null, otherwise reads the string through the
            // context's resources.
            if (context != null) {
                titleView.setText(context?.resources?.getString(R.string.action_guide))
            } else {
                titleView.setText(getString(R.string.action_guide))
            }
        }
    }

    override fun onBackPressed() {
        // Logs only when isPremiumUser holds and context is present. pauseSource is chosen once
        // from whether the week starts on day 0, and the label is
        // categoryName_workoutId_pauseSource.
        if (isPremiumUser() && context != null) {
            val workoutId = timerSettings.workoutVo.workoutId
            if (pauseSource == "") {
                pauseSource = if (StepUtils.getWeekStartDay(context) == 0) {
                    StringDecoder.decode("", "")
                } else {
                    StringDecoder.decode("", "")
                }
            }
            val workout = WorkoutCache.findWorkoutById(workoutId)
            if (workout != null) {
                val name: String = WorkoutCache.getCategoryName(context, workout.categoryId())
                LogUtils.logWithSuffix(
                    context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    "${name}_${workoutId}_$pauseSource"
                )
            }
        }
        // Runs in every case, whether or not anything was logged.
        super.onBackPressed()
    }

    /**
     * Helpers that take the fragment explicitly, so the anonymous listeners above can reach its
     * private members and timerSettings.
     */
    companion object {
        private fun checkPremiumUser(fragment: CountdownFragment): Boolean {
            return fragment.isPremiumUser()
        }
        private fun getWorkoutState(fragment: CountdownFragment): TimerSettings {
            return fragment.timerSettings
        }
        private fun setDialogVisible(fragment: CountdownFragment, v: Boolean) {
            fragment.setTipDialogVisible(v)
        }
    }
}
