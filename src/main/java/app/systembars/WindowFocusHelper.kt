/*
 * Keeps an activity's immersive mode in step with system UI and soft keyboard changes. attach
 * stores a weak reference and installs a visibility listener on the decor view. detach removes
 * that listener, cancels both delayed tasks and drops the reference. The delayed tasks look the
 * activity up each time they run, so they do nothing once it is gone. pendingFocusTask links
 * notifyFocusIfNeeded, which schedules it, with dispatchFocusCallback, which cancels it.
 */
package app.systembars

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.base.BaseActivity
import java.lang.ref.WeakReference

class WindowFocusHelper {
    private var activityRef: WeakReference<BaseActivity>? = null
    /**
     * Created once per helper, so cancelFocusCheck removes the same instance that
     * scheduleFocusCheck posted.
     */
    private val checkFocusTask = Runnable { restoreBarsIfUnfocused(this) }
    private var pendingFocusTask: Runnable? = null

    /**
     * Null once the activity is collected, finishing or destroyed, so every task and listener
     * returns early instead of touching it.
     */
    private val activity: BaseActivity?
        get() {
            val value = activityRef?.get() ?: return null
            if (value.isFinishing || value.isDestroyed) return null
            return value
        }

    private fun notifyFocusChanged(helper: WindowFocusHelper) {
        val value = helper.activity ?: return

        // Re-delivers the current focus state as if the window had just reported it.
        value.onWindowFocusChanged(value.hasWindowFocus())
    }

    private fun restoreBarsIfUnfocused(helper: WindowFocusHelper) {
        val value = helper.activity ?: return
        // Runs 50 ms after scheduleFocusCheck and turns immersive mode off only if the activity is
        // still active but has no window focus.
        if (!value.hasWindowFocus() && value.isActive()) {
            value.setImmersiveMode(false)
        }
    }

    private fun onSystemUiVisibilityChanged(
        helper: WindowFocusHelper,
        visibility: Int
    ) {
        // While immersive, a change that shows the navigation bar reapplies immersive mode. While
        // not immersive, a hidden navigation bar clears it. Nothing changes while the keyboard is
        // visible.
        val value = helper.activity ?: return
        val window = value.getWindow() ?: return
        val decorView = window.decorView ?: return
        val rootWindowInsets = ViewCompat.getRootWindowInsets(decorView)
        if (rootWindowInsets != null && rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime())) {
            return
        }
        val navigationHidden =
            (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (value.isImmersiveMode()) {
            if (!navigationHidden) {
                value.setImmersiveMode(true)
            }
        } else if (navigationHidden) {
            value.setImmersiveMode(false)
        }
    }

    /**
     * 取消焦点校正任务
     */
    private fun cancelFocusCheck(activity: BaseActivity) {
        try {
            if (activity.window == null || activity.window.decorView == null) return
            activity.window.decorView.removeCallbacks(this.checkFocusTask)
        } catch (e: Throwable) {
        }
    }

    /**
     * 延迟恢复沉浸式
     */
    fun scheduleFocusCheck(activity: BaseActivity) {
        if (activity.getWindow() == null || activity.getWindow().decorView == null) return
        activity.getWindow().decorView.postDelayed(this.checkFocusTask, 50L)
    }

    /**
     * 当没有正常拿到焦点的时候，延迟通知焦点变化监听
     *
     * true：没有正常显示
     * false：正常显示
     */
    fun notifyFocusIfNeeded(activity: BaseActivity): Boolean {
        // Returns false without scheduling anything when there is no window, no insets or no
        // visible keyboard.
        val window = activity.getWindow() ?: return false
        val decorView = window.decorView
        val rootWindowInsets = ViewCompat.getRootWindowInsets(decorView) ?: return false
        if (!rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime())) {
            return false
        }
        // Created once and reused. Removing it before posting means repeated calls leave one
        // notification pending, timed 500 ms from the latest call.
        if (this.pendingFocusTask == null) {
            this.pendingFocusTask = Runnable { notifyFocusChanged(this) }
        }
        decorView.removeCallbacks(this.pendingFocusTask)
        decorView.postDelayed(this.pendingFocusTask, 500L)
        return true
    }

    /**
     * 设置监听
     */
    fun attach(activity: BaseActivity) {
        // Stored before the window checks, so tasks can still reach the activity even if no
        // listener gets installed.
        this.activityRef = WeakReference<BaseActivity>(activity)
        val window = activity.getWindow()
        if (window == null) {
            return
        }
        val decorView = window.decorView
        if (decorView == null) {
            return
        }
        decorView.setOnSystemUiVisibilityChangeListener(View.OnSystemUiVisibilityChangeListener { visibility ->
            onSystemUiVisibilityChanged(
                this,
                visibility
            )
        })
    }

    /**
     * 取消监听
     */
    fun detach(activity: BaseActivity) {
        val window = activity.getWindow()
        if (window != null) {
            val decorView = window.decorView
            if (decorView != null) {
                decorView.setOnSystemUiVisibilityChangeListener(null)
            }
        }
        if (this.pendingFocusTask != null) {
            val window2 = activity.getWindow()
            if (window2 != null) {
                val decorView2 = window2.decorView
                if (decorView2 != null) {
                    decorView2.removeCallbacks(this.pendingFocusTask)
                }
            }
        }
        cancelFocusCheck(activity)
        // Cleared last, so any task that still fires afterwards finds no activity and returns.
        this.activityRef = null
    }

    /**
     * 分发焦点回调
     */
    fun dispatchFocusCallback(
        activity: BaseActivity,
        hasFocus: Boolean,
        hasFocusCallback: Runnable,
        noFocusCallback: Runnable
    ) {
        val window = activity.getWindow() ?: return

        val decorView = window.decorView
        // A real focus change makes the delayed notification redundant, so it is cancelled before
        // the matching callback runs. With no window, neither callback runs.
        if (this.pendingFocusTask != null) {
            decorView.removeCallbacks(this.pendingFocusTask)
        }
        if (hasFocus) {
            hasFocusCallback.run()
        } else {
            noFocusCallback.run()
        }
    }
}
