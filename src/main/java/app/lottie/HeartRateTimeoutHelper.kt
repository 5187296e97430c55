/*
 * Shows an info dialog when the heart-rate measurement stays in state 0 for twenty seconds with no
 * other state change. The activity reports each state to onStateChanged. State 0 removes any
 * pending timeout message and posts a new delayed one on the handler; any other state only removes
 * it. When the message arrives, onMessage calls showFragment, which shows the dialog at most once
 * per helper unless forced. A lifecycle observer drops the pending message on pause and detaches
 * itself on destroy.
 */
package app.lottie

import android.os.Message
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.base.StringDecoder
import app.dialog2.InfoDialogFragment
import app.util.StepUtils
import app.widget.WeakHandler
import steptracker.stepcounter.pedometer.hr.HeartRateMeasureActivity

/**
 * 心率测量页面的超时处理。
 *
 * 超时消息触发后显示一个 [InfoDialogFragment]。Handler、消息循环和对话框
 * 显示逻辑都收拢到本类，Activity 通过 [onStateChanged] 分发状态变化。
 */
class HeartRateTimeoutHelper(
    val activity: HeartRateMeasureActivity
) : WeakHandler.MessageListener {

    /**
     * Every timeout is posted and removed through this one handler, so removeMessages in
     * cancelTimeout clears whatever is still pending.
     */
    private val handler: WeakHandler<HeartRateTimeoutHelper> = WeakHandler(this)
    private val tag = StringDecoder.decode("", "")
    /**
     * Set by the first showFragment call that passes the first guard and never cleared, so the
     * non-forced timeout dialog can appear only once per helper instance.
     */
    private var dialogShown: Boolean = false

    init {
        // 生命周期联动：PAUSED 取消倒计时、DESTROYED 解绑。
        activity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                        // Nothing here re-posts the timeout on resume, so the activity must call
                        // onStateChanged(0) or restartTimeout again.
                        cancelTimeout()
                    }
                    Lifecycle.Event.ON_DESTROY -> {
                        activity.lifecycle.removeObserver(this)
                    }
                    else -> Unit
                }
            }
        })
    }

    /** 发送一个延迟消息，超时后弹出对话框。 */
    private fun scheduleTimeout() {
        if (StepUtils.isLogEnabled()) {
            Log.i(tag, StringDecoder.decode("", ""))
        }
        handler.sendEmptyMessageDelayed(
            MSG_TIMEOUT,
            TIMEOUT_MS
        )
    }

    override fun onMessage(msg: Message?) {
        if (msg != null && MSG_TIMEOUT == msg.what) {
            showFragment(false)
        }
    }

    /** 取消倒计时。 */
    fun cancelTimeout() {
        if (StepUtils.isLogEnabled()) {
            Log.i(tag, StringDecoder.decode("", ""))
        }
        handler.removeMessages(MSG_TIMEOUT)
    }

    /**
     * 来自 [HeartRateMeasureActivity] 的状态变化钩子。状态为 0 时重置
     * 倒计时；其他状态直接停止。
     */
    fun onStateChanged(hr_state: Int) {
        if (0 == hr_state) {
            cancelTimeout()
            // Cancelling first restarts the window instead of queuing several timeouts. For
            // example, reports of state 0 at 0 s and at 5 s give one dialog at 25 s.
            scheduleTimeout()
        } else {
            cancelTimeout()
        }
    }

    /**
     * 在 activity 上弹出对话框。只显示一次，除非 [force] 为 true。
     */
    fun showFragment(force: Boolean) {
        // 只显示一次
        if (!force && dialogShown) {
            return
        }
        // The flag is set before the existing-fragment check, so a call that finds a dialog
        // already showing still uses up the one non-forced showing.
        dialogShown = true
        // 已有对话框时不重复弹出
        if (activity.supportFragmentManager
                .findFragmentByTag(InfoDialogFragment::class.java.simpleName) != null
        ) {
            return
        }
        if (!force && StepUtils.isLogEnabled()) {
            Log.i(tag, StringDecoder.decode("", ""))
        }
        InfoDialogFragment.show(activity)
    }

    /** 重启倒计时。 */
    fun restartTimeout() {
        cancelTimeout()
        scheduleTimeout()
    }

    companion object {
        private const val MSG_TIMEOUT = 1
        private const val TIMEOUT_MS = 20000L
    }
}
