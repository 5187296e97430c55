/*
 * Tracks the app's activities through the platform lifecycle callbacks, keeping a shared count of
 * started activities in the companion object that decides when the app as a whole enters or leaves
 * the foreground. The step from zero to one started activity records launch analytics, raises a
 * stored launch counter, sets one-shot flags and posts a delayed shortcut check on the main
 * handler. The drop back to zero cancels that check, hides the shortcut and schedules reminders.
 * The per-activity hooks keep ActivityStack in step, log page analytics and close permission-guide
 * overlays. Most of this work is skipped while SplashActivity.needRestart is set.
 */
package app.lifecycle2

import app.widget.WidgetUpdater
import app.prefs.AppPrefs
import app.settings.AppSettingsScreen
import app.base.BaseActivity
import app.base.StringDecoder
import app.dialog2.Flags
import app.dialog3.BaseRatingDialog
import app.dialog3.PermissionGuideHelper
import app.fragments.HomeFragment
import app.lifecycle.AdLifecycleTracker
import app.lottie.LottieResourceManager
import app.notify.ReminderNotification
import app.prompt.ShortcutBuilder
import app.config2.DateUtil
import app.config2.FeatureFlags
import app.config2.StepHistoryManager
import app.util.ActivityStack
import app.util.AnalyticsReporter
import app.util.AppGate
import app.util.AppInitializer
import app.util.AppLogger
import app.util.AppSettings
import app.util.NotificationUtils
import app.util.ServiceStateHelper
import app.util.StepUtils
import app.util.ToastHelper
import app.util.WeekStreakHelper
import app.util.LocaleUtils
import android.ab.cf.ac.AppGuideActivity
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import app.finish.FinishBroadcaster
import java.util.Calendar
import keepalive.DeviceChecker
import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity
import steptracker.stepcounter.pedometer.AdBaseActivity
import steptracker.stepcounter.pedometer.InstructionsActivity
import steptracker.stepcounter.pedometer.LowRateInstructionActivity
import steptracker.stepcounter.pedometer.MainActivity
import steptracker.stepcounter.pedometer.NewRecordActivity
import steptracker.stepcounter.pedometer.activity.ContinueWorkoutActivity
import steptracker.stepcounter.pedometer.activity.EmptyActivity
import steptracker.stepcounter.pedometer.activity.ShareActivity
import steptracker.stepcounter.pedometer.activity.SplashActivity
import steptracker.stepcounter.pedometer.ads.AdController
import steptracker.stepcounter.pedometer.ads.AdDisplayManager
import steptracker.stepcounter.pedometer.ads.BaseAdLoader
import steptracker.stepcounter.pedometer.external.achievement.activity.GetAchievementActivity
import steptracker.stepcounter.pedometer.permission.PermissionGuideMaskActivity
import steptracker.stepcounter.pedometer.permission.PermissionGuideMaskActivitySingleInstance

class AppLifecycleObserver(private val application: Application) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Tag shared by the debug logs in this class; runDelayedCheck reads it through the observer
     * reference.
     */
    private val logTag = StringDecoder.decode("", "")
    /**
     * Bound to the main looper, so the delayed check runs on the UI thread whatever thread created
     * the observer.
     */
    private val mainHandler: Handler
    /**
     * The single pending delayed check, or null; it is kept so it can be removed when the app
     * leaves the foreground or a newer check replaces it.
     */
    private var delayedRunnable: Runnable? = null

    /**
     * Registration happens in the constructor, so creating the observer is enough to start
     * receiving callbacks; a second instance would register again and every callback would run
     * twice.
     */
    init {
        application.registerComponentCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Removes the posted check from the handler queue if there is one, and clears the field in
     * every case, so calling it with nothing pending does nothing.
     */
    private fun cancelDelayedRunnable() {
        delayedRunnable?.let { runnable ->
            if (StepUtils.isNotRestricted()) {
                Log.d(logTag, StringDecoder.decode("", ""))
            }
            mainHandler.removeCallbacks(runnable)
        }
        delayedRunnable = null
    }

    override fun onLowMemory() {}
    override fun onTrimMemory(level: Int) {}
    override fun onConfigurationChanged(newConfig: Configuration) {}

    /**
     * The ActivityStack push comes before the restart check, as the remove in onActivityDestroyed
     * does, so the stack stays paired even while needRestart cuts the rest short.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityStack.getInstance().push(activity)
        if (StepUtils.isNotRestricted()) {
            AppLogger.getInstance().verbose(activity, logTag,
                "" + activity.javaClass.simpleName)
        }
        if (SplashActivity.needRestart) return

        val isAdBase = activity is AdBaseActivity
        // AdBaseActivity subclasses skip AppInitializer.init here.
        if (!isAdBase) {
            val context = activity
            AppInitializer.init(context)
        }

        if (activity is AppGuideActivity) {
            PermissionGuideHelper.markGuideCreated()
        }
        val isEmpty = activity is EmptyActivity
        // Counted on each creation; nothing in this class decrements it.
        if (isEmpty) {
            emptyActivityCount++
        }
        if (activity !is MainActivity) {
            ToastHelper.instance.cancelNonSticky()
        }
        // A nonzero started count means another screen is already in the foreground, so this event
        // covers an EmptyActivity opened while the app is in use.
        if (startedActivityCount != 0) {
            if (isEmpty) {
                AnalyticsReporter.instance.logAction(activity,
                    StringDecoder.decode("", ""))
            }
        }
        if (activity is SplashActivity) {
            splashCreatedCount++
        }
        // The locale is applied again on every activity creation.
        LocaleUtils.applyLocale(application, false)
        if (activity is PlayCoreDialogWrapperActivity) {
            AppSettings.playCoreDialogShown = true
            if (StepUtils.isNotRestricted()) {
                Log.e(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""))
            }
        }
        // The log fires only while flagV is still false, and flagV is then set, so within one
        // process the message appears at most for the first ad screen created.
        if (isAdBase) {
            if (!StepUtils.flagV && StepUtils.isNotRestricted()) {
                Log.e(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""))
            }
            StepUtils.flagV = true
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityStack.getInstance().remove(activity)
        if (SplashActivity.needRestart) return

        if (StepUtils.isNotRestricted()) {
            AppLogger.getInstance().verbose(activity, logTag,
                "" + activity.javaClass.simpleName)
        }
        // Both branches log an event pair carrying BaseRatingDialog.lastSource; which decoded
        // names are used depends on whether the current prompt tag matches the decoded value. The
        // guide's pending flags are reset afterwards.
        if (activity is AppGuideActivity) {
            val promptTag = BaseRatingDialog.currentPromptTag()
            if (StringDecoder.decode("", "") == promptTag) {
                AnalyticsReporter.instance.logEventPair(activity,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    BaseRatingDialog.lastSource)
            } else {
                AnalyticsReporter.instance.logEventPair(activity,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    BaseRatingDialog.lastSource)
            }
            PermissionGuideHelper.resetPendingFlags()
        }
        // Logged only when the record or achievement screen is really finishing, not when it is
        // destroyed and recreated for a configuration change.
        if (activity is NewRecordActivity || activity is GetAchievementActivity) {
            if (activity.isFinishing) {
                AnalyticsReporter.instance.logAction(activity,
                    StringDecoder.decode("", ""))
            }
        }
        // For ad screens that loaded an ad, a FinishBroadcaster logs only when
        // shouldBroadcastOnFinish agrees, and other ad screens always log; onActivityStarted uses
        // the same split when it schedules the page show.
        if (activity is AdBaseActivity && activity.adLoaded) {
            if (activity is FinishBroadcaster) {
                if (activity.shouldBroadcastOnFinish()) {
                    AnalyticsReporter.instance.logAction(activity,
                        StringDecoder.decode("", ""))
                }
            } else {
                AnalyticsReporter.instance.logAction(activity,
                    StringDecoder.decode("", ""))
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (SplashActivity.needRestart) return

        // Unlike the push and remove on creation and destruction, this inactive mark is skipped
        // while needRestart is set.
        ActivityStack.getInstance().markInactive(activity)
        if (StepUtils.isNotRestricted()) {
            AppLogger.getInstance().verbose(activity, logTag,
                "" + activity.javaClass.simpleName)
        }
        if (activity is MainActivity) {
            ToastHelper.instance.cancelNonSticky()
        }
        // Pairs with schedulePageShow in onActivityStarted, so leaving an ad screen cancels its
        // pending page-show event.
        if (activity is AdBaseActivity) {
            AnalyticsReporter.instance.cancelPageShow(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (SplashActivity.needRestart) return

        ActivityStack.getInstance().markActive(activity)
        if (StepUtils.isNotRestricted()) {
            AppLogger.getInstance().verbose(activity, logTag,
                "" + activity.javaClass.simpleName)
        }
        AppGate.runPeriodicChecks(activity)
        // pendingShowCount is set from outside through setPendingShowCount; the next non-splash ad
        // screen to resume logs one event and zeroes it, so a count of 3 still yields a single
        // event.
        if (activity !is SplashActivity && activity is AdBaseActivity) {
            if (pendingShowCount > 0) {
                AnalyticsReporter.instance.logEvent(activity,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""))
                pendingShowCount = 0
            }
        }
        WeekStreakHelper.markFirstLaunch(activity)
        // markFirstLaunch runs on every resume, before the session and MainActivity checks.
        handleActivityResumed(activity)
    }

    /**
     * onActivityStarted sets WeekStreakHelper.suppressed when the app enters the foreground. The
     * first resume after that clears the flag before checking the streak, updating history from
     * StepHistoryManager.ensureRecords and saving the week start, so this work runs once per
     * foreground entry.
     */
    private fun handleActivityResumed(activity: Activity) {
        if (WeekStreakHelper.suppressed) {
            WeekStreakHelper.suppressed = false
            WeekStreakHelper.checkWeeklyStreak(activity)
            WeekStreakHelper.updateWeeklyHistory(activity, StepHistoryManager.ensureRecords())
            WeekStreakHelper.saveWeekStart(activity)
        }
        // For MainActivity, a stored millisecond value read through getCountByKey is turned into a
        // date key and compared with today's key; a value of 0 or less skips the whole check.
        if (activity is MainActivity) {
            val ctx: Context = activity.applicationContext
            val firstMillis = AnalyticsReporter.instance
                .getCountByKey(ctx, StringDecoder.decode("", ""))
            if (firstMillis > 0) {
                val firstKey = DateUtil.keyFromMillis(firstMillis)
                val daysSince = DateUtil.daysBetweenKeys(firstKey, DateUtil.todayKey())
                // Example: a stored time from yesterday gives daysSince 1 and, on a device
                // DeviceChecker accepts, records the lock group through recordUvOnce; a time from
                // earlier today gives 0, so nothing is logged.
                if (daysSince > 0 && DeviceChecker.isTargetDevice(ctx)) {
                    AnalyticsReporter.instance.recordUvOnce(ctx,
                        StringDecoder.decode("", ""),
                        FeatureFlags.getXiaomiLockGroup(ctx).toString(),
                        StringDecoder.decode("", ""))
                }
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {
        // currentActivity is updated before the restart check, so getCurrentActivity reports the
        // started screen even when the rest of this method is skipped.
        currentActivity = activity
        if (SplashActivity.needRestart) return

        if (StepUtils.isNotRestricted()) {
            AppLogger.getInstance().verbose(activity, logTag,
                "" + activity.javaClass.simpleName)
        }
        val isMainActivity = activity is MainActivity
        // Starting any of these screens asks ActivityStack to finish PermissionGuideMaskActivity
        // instances, so the permission overlay does not stay above them.
        if (isMainActivity || activity is LowRateInstructionActivity ||
            activity is DebugAddStepActivity || activity is InstructionsActivity ||
            activity is ContinueWorkoutActivity || activity is ShareActivity ||
            activity is AppGuideActivity
        ) {
            ActivityStack.getInstance().finishActivities(PermissionGuideMaskActivity::class.java)
        }
        // A count of zero before the increment below means the app is entering the foreground; all
        // three blocks guarded this way run before startedActivityCount++.
        if (startedActivityCount == 0) {
            // The leave time is reset to 0 here and stamped with the current time in
            // onActivityStopped when the count falls back to zero.
            StepUtils.saveLeaveAppTime(activity, 0L)
            recordCurrentHour(activity)
            if (activity !is EmptyActivity) {
                AnalyticsReporter.instance.logAction(activity,
                    StringDecoder.decode("", ""))
            }
            // mainStartState moves from 1 to 2 here; if the starting screen is MainActivity, the
            // check near the end of this method moves it from 2 to 0 in the same call.
            if (mainStartState == 1) {
                mainStartState = 2
            }
        }
        if (startedActivityCount == 0) {
            // Flags.skipNextStart suppresses the launch counter increment once and is consumed
            // here.
            if (Flags.skipNextStart) {
                Flags.skipNextStart = false
            } else {
                // The value syncInt returns when given a null value is incremented and then passed
                // back to syncInt as the new count.
                var launchCount = StepUtils.syncInt(activity,
                    StringDecoder.decode("", ""), null, 0)
                if (launchCount <= Int.MAX_VALUE) {
                    launchCount++
                }
                if (StepUtils.isNotRestricted()) {
                    AppLogger.getInstance().debug(StringDecoder.decode("", ""),
                        "" + launchCount)
                }
                StepUtils.syncInt(activity,
                    StringDecoder.decode("", ""), launchCount, 0)
            }
            // One-shot markers for this foreground entry: the pending flag, the Lottie check, and
            // the streak flag that handleActivityResumed consumes.
            AppPrefs.instance.setPendingFlag(true)
            LottieResourceManager.setCheckPending(true)
            WeekStreakHelper.suppressed = true
            scheduleDelayedCheck(activity)
            ReminderNotification.Companion.showSafely(activity)
            // Steps are initialised only when a non-splash ad screen opens the session.
            if (activity is AdBaseActivity && activity !is SplashActivity) {
                StepUtils.initSteps(activity.applicationContext)
            }
        }
        if (startedActivityCount == 0) {
            // When the stored boolean is true, the int preference is reset to 0, and HomeFragment
            // is flagged for refresh only if the other int preference read back as its default of
            // -1.
            val isOtherAction = StepUtils.getBooleanSafe(activity,
                StringDecoder.decode("", ""),
                false)
            val ompIntId = StepUtils.getIntPref(activity,
                StringDecoder.decode("", ""), -1)
            if (isOtherAction) {
                StepUtils.setIntPref(activity,
                    StringDecoder.decode("", ""), 0)
                if (ompIntId == -1) {
                    HomeFragment.needsRefresh = true
                }
            }
        }
        // Incremented after the foreground-entry blocks so that they see the count from before
        // this start; onActivityStopped decrements it.
        startedActivityCount++
        AdController.getInstance().refreshForActivity(activity)
        // Page analytics take one path. Ad screens schedule a page show, with FinishBroadcaster
        // screens gated by shouldBroadcastOnFinish. Settings and BaseActivity screens log
        // directly. Any other screen logs only while an ad is showing or loaded and
        // AdLifecycleTracker reports it as excluded.
        if (activity is AdBaseActivity) {
            if (activity is FinishBroadcaster) {
                if (activity.shouldBroadcastOnFinish()) {
                    AnalyticsReporter.instance.schedulePageShow(activity)
                }
            } else {
                AnalyticsReporter.instance.schedulePageShow(activity)
            }
        } else if (activity is AppSettingsScreen || activity is BaseActivity) {
            AnalyticsReporter.instance.logAction(activity,
                StringDecoder.decode("", ""))
        } else if (AdDisplayManager.isShowing || BaseAdLoader.loaded) {
            if (AdLifecycleTracker.isExcludedActivity(activity)) {
                AnalyticsReporter.instance.logAction(activity,
                    StringDecoder.decode("", ""))
            }
        }
        // Goal covers are cancelled the first time MainActivity starts after a foreground entry
        // that found mainStartState at 1.
        if (isMainActivity && mainStartState == 2) {
            mainStartState = 0
            NotificationUtils.cancelGoalCovers(activity)
        }
        // The widget is refreshed on every activity start.
        WidgetUpdater.updateWidget(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        // Cleared only when it is the stopping screen, because when one screen opens another, the
        // new screen starts before the old one stops, and the newer reference must survive.
        if (currentActivity == activity) {
            currentActivity = null
        }
        startedActivityCount--
        if (SplashActivity.needRestart) return

        if (StepUtils.isNotRestricted()) {
            AppLogger.getInstance().verbose(activity, logTag,
                "" + activity.javaClass.simpleName)
        }
        // A dismissed guide records 2 when either mask activity variant is still in the stack and
        // 1 otherwise; clearing guideDismissed afterwards keeps this to one record per dismissal.
        if (PermissionGuideHelper.guideDismissed && activity is AppGuideActivity) {
            val isPopupShowing =
                ActivityStack.getInstance().containsActivity(PermissionGuideMaskActivity::class.java) ||
                    ActivityStack.getInstance().containsActivity(PermissionGuideMaskActivitySingleInstance::class.java)
            Log.d(StringDecoder.decode("", ""), "" + isPopupShowing)
            if (isPopupShowing) {
                PermissionGuideHelper.saveCount(activity, 2)
            } else {
                PermissionGuideHelper.saveCount(activity, 1)
            }
            PermissionGuideHelper.guideDismissed = false
        }
        // Reaching zero means the app went to the background. The pending delayed check is
        // cancelled so the shortcut is not shown, the leave time is stamped, reminders are
        // scheduled, LaunchState moves from 1 to 2 and the ad controller is refreshed.
        if (startedActivityCount == 0) {
            cancelDelayedRunnable()
            ShortcutBuilder.instance.hideShortcut(activity)
            StepUtils.saveLeaveAppTime(activity, Calendar.getInstance().getTimeInMillis())
            ServiceStateHelper.scheduleAliveReminder(activity)
            ServiceStateHelper.scheduleWeightReminder(activity)
            if (MainActivity.LaunchState.state == 1) {
                MainActivity.LaunchState.state = 2
            }
            AdController.getInstance().refreshForActivity(activity)
        }
    }

    companion object {
        /**
         * Number of activities currently between onActivityStarted and onActivityStopped across
         * the process; zero means no screen is visible.
         */
        private var startedActivityCount: Int = 0
        /**
         * Counts SplashActivity creations and is never reset in this class.
         */
        private var splashCreatedCount: Int = 0
        /**
         * Exposed as a plain static field for Java callers.
         */
        @JvmField
        var emptyActivityCount: Int = 0
        private var pendingShowCount: Int = 0
        /**
         * Holds 0, 1 set from outside through setMainStartState, or 2 set on foreground entry;
         * MainActivity's start returns it to 0.
         */
        private var mainStartState: Int = 0
        /**
         * Holds the most recently started activity, statically, so the lint warning about keeping
         * an Activity in a static field is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        private var currentActivity: Activity? = null

        @JvmStatic
        fun getStartedActivityCount(): Int = startedActivityCount
        fun getSplashCreatedCount(): Int = splashCreatedCount
        @JvmStatic
        fun getCurrentActivity(): Activity? = currentActivity
        fun setMainStartState(state: Int) {
            mainStartState = state
        }
        fun setPendingShowCount(count: Int) {
            pendingShowCount = count
        }

        /**
         * Runs on the main handler 500 ms after foreground entry. The shortcut is shown only if
         * some activity is still started at that moment, and the observer's field is cleared
         * either way because the runnable has already run.
         */
        private fun runDelayedCheck(observer: AppLifecycleObserver) {
            if (startedActivityCount != 0) {
                ShortcutBuilder.instance.showShortcut(observer.application)
                if (StepUtils.isNotRestricted()) {
                    Log.d(observer.logTag, "" + startedActivityCount)
                }
            } else {
                if (StepUtils.isNotRestricted()) {
                    Log.d(observer.logTag, "" + startedActivityCount)
                }
            }
            observer.delayedRunnable = null
        }
    }

    // Runs the foreground check 500 ms after the app comes to the foreground.
    private fun scheduleDelayedCheck(activity: Activity) {
        // Any earlier pending check is removed first, so at most one is queued.
        cancelDelayedRunnable()
        val runnable = Runnable { runDelayedCheck(this@AppLifecycleObserver) }
        if (StepUtils.isNotRestricted()) {
            Log.d(logTag, StringDecoder.decode("", ""))
        }
        mainHandler.postDelayed(runnable, 500L)
        delayedRunnable = runnable
    }

    /**
     * Called only on foreground entry. It rounds the current time down to the half hour for
     * analytics: 14:10 gives "14" and 14:45 gives "14.5", because adding 0.5 turns the value into
     * a Double.
     */
    private fun recordCurrentHour(context: Context) {
        val cal = Calendar.getInstance()
        val hour = cal[11]
        val minute = cal[12]
        val hourFraction: String =
            if (minute < 30) {
                hour.toString()
            } else {
                (hour + 0.5).toString()
            }
        AnalyticsReporter.instance.logEventPair(context,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            hourFraction)
        AnalyticsReporter.instance.logEvent(context,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""))
    }
}
