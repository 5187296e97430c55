/*
 * Decides when to show a permission-guide sheet dialog and launches a guide screen. It configures
 * and queries the shared PermissionManager held in `tracker`, and keeps its own state in static
 * flags and AppSettings values. getInstance builds one helper; its constructor sets up the tracker
 * and calls initTracker to load permission data. tryShowGuide checks for an open dialog,
 * eligibility and timing, then calls showFragment, which fills the request in AppStateHolder
 * before showing the fragment. launchGuideDelayed starts a guide activity 200 ms later, and the
 * tracker's listener sets the main and secondary flags when it reports codes 1 or 2.
 */
package app.dialog3;

import app.util.AppSettings;
import app.util.AppLogger;
import app.util.AnalyticsReporter;
import app.util.DeviceChecks;
import app.util.LocaleUtils;

import app.dialog2.SheetDialogFragment;

import app.base.StringDecoder;

import app.decode.NativeDecoder;

import app.config2.FeatureFlags;

import app.constants.PermissionKeys;

import api.PermissionListener;
import callback.TextDecoder;

import guide.AppUtils;
import guide.PermissionManager;
import guide.PermissionParser;

import keepalive.DeviceChecker;
import keepalive.KeepAliveGuide;

import app.compat.ApiLevelCheck;

import app.broadcast.LocalBroadcaster;

import data.PermissionCallback;
import data.PermissionInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.permission.PermissionGuideMaskActivity;
import steptracker.stepcounter.pedometer.permission.PermissionGuideMaskActivitySingleInstance;

public class PermissionGuideHelper {

    /**
     * Both strings are decoded once at class load; prefKey names the int setting written by
     * saveCount and read by isFlagSet and isUnset.
     */
    public static final String logTag = StringDecoder.decode("", "");
    public static final String prefKey = StringDecoder.decode("", "");

    /**
     * Set in initTracker from a feature flag; when false, the last check time is treated as 0, so
     * the same-day skip never holds and every later initTracker call reloads.
     */
    private boolean useStoredState = true;
    private static PermissionGuideHelper instance = null;
    /**
     * Zero-length array used only as the monitor for the lazy creation in getInstance.
     */
    private static final byte[] lock = new byte[0];
    /**
     * The PermissionManager singleton, fetched once in the constructor; every status, intent and
     * LiveData query below goes through it.
     */
    private final PermissionManager tracker;
    /**
     * Only the first initTracker call on this helper runs the full initPermission; later calls
     * reload only on a new day.
     */
    private boolean firstRun = true;
    /**
     * Combined with showKeepAlive into the boolean argument that showFragment passes to
     * BaseRatingDialog fragments.
     */
    private boolean skipEnabled = true;
    /**
     * The four flags below are set in pairs by the tracker listener (code 1 for main, code 2 for
     * secondary) and cleared by resetShownFlags and resetPendingFlags.
     */
    public static boolean mainShown = false;
    public static boolean secondaryShown = false;
    public static boolean mainPending = false;
    public static boolean secondaryPending = false;
    /**
     * Refreshed from isUnset in launchGuideDelayed, only when the brand tag matches one specific
     * value.
     */
    public static boolean unsetCache = false;
    /**
     * Null means not yet computed; once set, even to "", getBrandTag returns it for the rest of
     * the process without re-checking.
     */
    public static String brandTagCache = null;
    /** Set while the app's guide screen is open; its stop records how the user left it (saveCount). */
    public static boolean guideDismissed = false;

    public static void markGuideCreated() {
        guideDismissed = true;
    }

    /**
     * Returns a constant false, so isStatusUnknown, isStatusBlocked, isMainStatusReady and
     * isSecondaryStatusReady all return false at their first check.
     */
    public static boolean isPermissionEnabled() {
        return false;
    }

    /**
     * Looks up the PowerManager by a decoded service name; returns false when that lookup yields
     * null rather than throwing.
     */
    public static boolean isBatteryOptimizationIgnored(Context context) {
        String pkg = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(StringDecoder.decode("", ""));
        return pm != null && pm.isIgnoringBatteryOptimizations(pkg);
    }

    /**
     * Fills the secondary item: required mirrors isProtectSkipped, completed can be true only when
     * required and battery optimization is ignored, and deferred is always false.
     */
    private void fillState(FragmentActivity activity, BillingRequest.Item item) {
        boolean unknown = tracker.isProtectSkipped();
        item.required = unknown;
        item.completed = unknown ? tracker.isBatteryIgnored(activity) : false;
        item.deferred = false;
    }

    public static void resetShownFlags() {
        mainShown = false;
        secondaryShown = false;
    }

    public static void resetPendingFlags() {
        mainPending = false;
        secondaryPending = false;
    }

    /**
     * A null context writes nothing; the count is passed as the value argument, while the readers
     * below pass null there and 0 as the last argument.
     */
    public static void saveCount(Context ctx, int count) {
        if (ctx != null) {
            AppSettings.getOrSetInt(ctx, prefKey, count, 0);
        }
    }

    /**
     * True only when the stored value is exactly 1; a null context gives false.
     */
    public static boolean isFlagSet(Context ctx) {
        if (ctx == null) {
            return false;
        }
        int v = AppSettings.getOrSetInt(ctx, prefKey, null, 0);
        return 1 == v;
    }

    /**
     * Returns true as soon as showFragment is called, whatever showFragment returns, and false
     * when no dialog was attempted.
     */
    public static boolean tryShowGuide(
            FragmentActivity activity,
            boolean showRate,
            boolean showDefaultGuide,
            boolean showPromptDialog) {
        // The tag given to NoticeDialog differs only by whether the caller is MainActivity.
        String tag = StringDecoder.decode("", "");
        if (activity instanceof MainActivity) {
            tag = StringDecoder.decode("", "");
        }
        PermissionGuideHelper helper = PermissionGuideHelper.getInstance(activity);

        // Holds the negation of isStatusUnknown; since isStatusUnknown returns false here, this is
        // true and isEligible takes its non-unknown branch with flag set.
        boolean isUnknownStatus = !helper.isStatusUnknown();
        // Nothing is shown while a rating or prompt dialog is already visible, or when
        // shouldShowGuideOnce fails.
        if (!helper.hasVisibleGuide(activity) && helper.shouldShowGuideOnce(activity, isUnknownStatus)) {

            // Seconds since the epoch, the same unit as the stored time compared below.
            int now = (int) (System.currentTimeMillis() / 1000L);
            // Either flag takes the immediate path; with neither, the dialog is shown again only
            // through the timed path.
            boolean directGuide = showDefaultGuide || showRate;
            if (!directGuide) {
                if (helper.canPromptPermission(activity)) {
                    // Worked example: a stored time of 1,000,000 needs now above 1,172,800
                    // (1,000,000 + 172,800); now = 1,200,000 passes. The prev > 0 test keeps a
                    // never-stored 0 or a cleared -1 from passing.
                    int prev = AppSettings.getOrSetInt(activity, StringDecoder.decode("", ""), null, 0);
                    // Show again only when more than two days have passed since the stored time
                    if (now > prev + 2 * 24 * 60 * 60 && prev > 0) {
                        // Writes -1 before showing, using the same setter form as saveCount.
                        AppSettings.getOrSetInt(activity, StringDecoder.decode("", ""), -1, 0);
                        NoticeDialog coincidence = NoticeDialog.newInstance(tag);
                        helper.showFragment(activity, coincidence, true, true, showPromptDialog);
                        return true;
                    }
                }
            } else {
                NoticeDialog coincidence = NoticeDialog.newInstance(tag);
                // The immediate path records a boolean and the current time in seconds before
                // showing, so a later timed check has a start point.
                AppSettings.saveBoolean(activity, StringDecoder.decode("", ""), true);
                AppSettings.getOrSetInt(activity, StringDecoder.decode("", ""), now, 0);
                helper.showFragment(activity, coincidence, true, true, showPromptDialog);
                if (showDefaultGuide) {
                    // Only the default-guide request stores 2 here; a rate-only request leaves
                    // this setting unchanged.
                    AppSettings.setIntPref(activity, StringDecoder.decode("", ""), 2);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Always uses the regular guide activity, not the single-instance one.
     */
    public static void launchGuide(Context caller, Handler handler, String entry, String args) {
        launchGuideDelayed(caller, handler, entry, args, false);
    }

    /**
     * Does nothing for a null caller. The caller is held only weakly, so if it is collected before
     * the 200 ms delay ends, no activity starts. With no handler given, one is created on the
     * caller's main looper.
     */
    public static void launchGuideDelayed(Context caller, Handler handler, String entry, String args, boolean singleInstance) {
        if (caller != null) {
            final WeakReference<Handler> handlerRef;
            if (handler == null) {
                handler = new Handler(caller.getMainLooper());
                handlerRef = new WeakReference<Handler>(handler);
            } else {
                // A caller-supplied handler is left alone after the run; only a handler created
                // here gets its queue cleared.
                handlerRef = null;
            }
            final WeakReference<Context> fCaller = new WeakReference<Context>(caller);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Context caller2 = (Context) fCaller.get();
                    if (caller2 != null) {
                        try {
                            Intent intent = null;
                            if (singleInstance) {
                                if (AppSettings.isNotRestricted()) {
                                    Log.i(PermissionGuideMaskActivity.TAG, StringDecoder.decode("", ""));
                                }
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the caller
                                // is a non-Activity context such as the application context.
                                intent = new Intent(caller2, PermissionGuideMaskActivitySingleInstance.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                if (AppSettings.isNotRestricted()) {
                                    Log.i(PermissionGuideMaskActivity.TAG, StringDecoder.decode("", ""));
                                }
                                intent = new Intent(caller2, PermissionGuideMaskActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            // The entry and args strings are passed as extras under two decoded
                            // keys for the guide activity to read.
                            intent.putExtra(StringDecoder.decode("", ""), entry);
                            intent.putExtra(StringDecoder.decode("", ""), args);
                            caller2.startActivity(intent);
                            // The slide-up transition can only be applied when the caller is an
                            // Activity.
                            if (caller2 instanceof Activity) {
                                ((Activity) caller2).overridePendingTransition(R.anim.push_up_in, 0);
                            }
                        } catch (Throwable th) {
                            // Any failure to build or start the intent is printed and swallowed;
                            // the finally block still runs.
                            th.printStackTrace();
                        } finally {
                            // Runs whether or not the start succeeded; getBrandTag returns its
                            // cached value after the first call.
                            if (getBrandTag(caller2).equals(StringDecoder.decode("", ""))) {
                                unsetCache = isUnset(caller2);
                            }
                        }
                    }
                    // removeCallbacksAndMessages(null) drops every pending message on the handler
                    // created above, which was used only for this one post.
                    WeakReference weakReference = handlerRef;
                    if (weakReference != null) {
                        Handler h = (Handler) weakReference.get();
                        if (h != null) {
                            h.removeCallbacksAndMessages(null);
                        }
                    }
                }
            }, 200L);
        }
    }

    /**
     * When the condition holds, the item for key is fetched and updated in place; otherwise the
     * key is removed, so the request no longer contains that entry.
     */
    private void applyOrClear(BillingRequest request, String key, boolean condition, StateUpdater updater) {
        if (condition) {
            BillingRequest.Item protect = request.getItem(key);
            updater.apply(protect);
        } else {
            request.removeItem(key);
        }
    }

    /**
     * True only when the stored value is exactly 0; a null context gives false.
     */
    public static boolean isUnset(Context ctx) {
        if (ctx == null) {
            return false;
        }
        int v = AppSettings.getOrSetInt(ctx, prefKey, null, 0);
        return 0 == v;
    }

    /**
     * The default of -1 means never stored, so any stored value of 0 or more counts.
     */
    public static boolean hasStoredValue(Context ctx) {
        return AppSettings.getIntPref(ctx, StringDecoder.decode("", ""), -1) >= 0;
    }

    /**
     * Requires a non-empty manufacturer from the tracker matching one of three decoded values, and
     * the cached brand tag equal to one decoded value; a null context or empty manufacturer gives
     * false.
     */
    public static boolean isGuideEligible(Context context) {
        if (context == null) {
            return false;
        }
        PermissionManager mgr = PermissionManager.getInstance();
        String oem = mgr.getMasterManufacturer();
        if (oem != null && !oem.isEmpty()) {
            boolean isDev = oem.equals(StringDecoder.decode("", "")) || oem.equals(StringDecoder.decode("", "")) || oem.equals(StringDecoder.decode("", ""));
            String tag = PermissionGuideHelper.getBrandTag(context);
            boolean isGroup = TextUtils.equals(StringDecoder.decode("", ""), tag);
            if (AppSettings.isNotRestricted()) {
                Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + oem + StringDecoder.decode("", "") + isDev + StringDecoder.decode("", "") + isGroup);
            }
            if (isDev && isGroup) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first call fixes the result for the process: a null context or null manufacturer caches
     * "", and a later call with a valid context still gets "". A manufacturer outside the three
     * values also gives "". Otherwise the test-group flag picks one of two tags.
     */
    public static String getBrandTag(Context ctx) {
        String str = brandTagCache;
        if (str != null) {
            return str;
        }
        if (ctx == null) {
            brandTagCache = "";
            return brandTagCache;
        }
        PermissionManager mgr = PermissionManager.getInstance();
        String oem = mgr.getMasterManufacturer();
        if (oem == null) {
            brandTagCache = "";
            return brandTagCache;
        }
        boolean isDev = oem.equals(StringDecoder.decode("", "")) || oem.equals(StringDecoder.decode("", "")) || oem.equals(StringDecoder.decode("", ""));
        boolean isGroup = FeatureFlags.isPermissionGuideTestGroup(ctx);
        if (AppSettings.isNotRestricted()) {
            Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + oem + StringDecoder.decode("", "") + isDev + StringDecoder.decode("", "") + isGroup);
        }
        if (isDev) {
            brandTagCache = isGroup ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
        } else {
            brandTagCache = "";
        }
        return brandTagCache;
    }

    /**
     * Callback applyOrClear runs on an item that is kept in the request.
     */
    interface StateUpdater {
        void apply(BillingRequest.Item item);
    }

    /**
     * Lazy singleton; only the first call's context is used, and later calls ignore theirs.
     */
    public static PermissionGuideHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PermissionGuideHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns true at once when a stored boolean is false or a stored int equals 1. Otherwise it
     * needs canPromptPermission plus a stored int above 0, for example 0 gives false and 1,000,000
     * gives true.
     */
    public boolean shouldShowGuide(Context sContext) {
        PermissionGuideHelper mHelper = PermissionGuideHelper.getInstance(sContext);
        long now = System.currentTimeMillis();
        long daysAgo = 0;
        long fails = AppSettings.getIntPref(sContext, StringDecoder.decode("", ""), 0);
        boolean isAccept = fails == 1;
        boolean shouldShow = AppSettings.getBooleanValue(sContext, StringDecoder.decode("", ""));
        if (!shouldShow || isAccept) {
            return true;
        }
        boolean canPermissionShow = mHelper.canPromptPermission(sContext);
        if (canPermissionShow) {
            daysAgo = AppSettings.getOrSetInt(sContext, StringDecoder.decode("", ""), null, 0);
        }
        return canPermissionShow && daysAgo > 0;
    }

    /**
     * canPromptPermission, canSkipPrompt and isAvailable share the first two checks; given
     * isAvailable, exactly one of the other two holds, decided by whether battery optimization is
     * ignored.
     */
    public boolean canPromptPermission(Context context) {
        return !tracker.hasAutoStartIntent() && tracker.isProtectSkipped() && !tracker.isBatteryIgnored(context);
    }

    public boolean canSkipPrompt(Context context) {
        return !tracker.hasAutoStartIntent() && tracker.isProtectSkipped() && tracker.isBatteryIgnored(context);
    }

    public boolean isAvailable(Context context) {
        return !tracker.hasAutoStartIntent() && tracker.isProtectSkipped();
    }

    /**
     * The protect intent takes precedence; the auto-start status is checked only when there is no
     * protect intent, with -2 as the matching status.
     */
    public boolean isStatusUnknown() {
        if (!isPermissionEnabled()) {
            return false;
        }
        if (tracker.hasProtectIntent()) {
            return tracker.getProtectInfo().status == -2;
        } else if (tracker.hasAutoStartIntent()) {
            return tracker.getAutoStartInfo().status == -2;
        } else {
            return false;
        }
    }

    /**
     * Unlike isStatusUnknown, returns false when both intents exist and checks the status only
     * when exactly one is present.
     */
    public boolean isStatusBlocked() {
        if (!isPermissionEnabled()) {
            return false;
        }
        if (tracker.hasProtectIntent() && tracker.hasAutoStartIntent()) {
            return false;
        } else if (tracker.hasProtectIntent()) {
            return tracker.getProtectInfo().status == -2;
        } else if (tracker.hasAutoStartIntent()) {
            return tracker.getAutoStartInfo().status == -2;
        } else {
            return false;
        }
    }

    /**
     * Eligible, and not in the state where battery optimization is already ignored.
     */
    public boolean shouldShowGuideOnce(Context context, boolean flag) {
        return isEligible(context, flag) && !canSkipPrompt(context);
    }

    /**
     * Both branches need initState to hold TRUE; a null LiveData value fails. With unknown status
     * only the cached permission counts. Otherwise the condition is (flag or cached permission
     * while the app is in the foreground) and initState.
     */
    public boolean isEligible(Context context, boolean flag) {
        return (isStatusUnknown() ?
                tracker.hasCachedPermission(context) && Boolean.TRUE.equals(tracker.initState.getValue()) :
                (flag ||
                        tracker.hasCachedPermission(context) && AppUtils.isForegroundApp(context)) && Boolean.TRUE.equals(tracker.initState.getValue()));
    }

    /**
     * Uses Build.BRAND only when MANUFACTURER is null. Lower-casing with Locale.ENGLISH keeps
     * device-locale case rules from changing the substring match.
     */
    public boolean isRestrictedBrand() {
        String manufacturer = Build.MANUFACTURER;
        String brand = manufacturer == null ? Build.BRAND : manufacturer;
        String lowerBrand = brand.toLowerCase(Locale.ENGLISH);
        return lowerBrand.contains(StringDecoder.decode("", "")) || lowerBrand.contains(StringDecoder.decode("", "")) || lowerBrand.contains(StringDecoder.decode("", ""));
    }

    /**
     * Scans the support fragment manager and stops at the first rating or prompt dialog that
     * reports it is showing.
     */
    public boolean hasVisibleGuide(FragmentActivity activity) {
        boolean exist = false;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseRatingDialog) {
                BaseRatingDialog dialog = (BaseRatingDialog) fragment;
                if (dialog.isDialogShowing()) {
                    exist = true;
                    break;
                }
            }
            if (fragment instanceof AbstractPromptDialog) {
                AbstractPromptDialog dialog2 = (AbstractPromptDialog) fragment;
                if (dialog2.isDialogShowing()) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    /**
     * Matches the auto-start intent by its action or by its component class name against decoded
     * values; any missing tracker, intent support, info or intent gives false.
     */
    public boolean isMainIntentMatched() {
        if (tracker == null || !tracker.hasAutoStartIntent()) {
            return false;
        }
        PermissionInfo mainInfo = tracker.getAutoStartInfo();
        if (mainInfo == null) {
            return false;
        }
        Intent mainIntent = mainInfo.intent;
        if (mainIntent == null) {
            return false;
        }
        return Objects.equals(mainIntent.getAction(), StringDecoder.decode("", "")) || (mainInfo.intent.getComponent() != null && Objects.equals(mainInfo.intent.getComponent().getClassName(), StringDecoder.decode("", "")));
    }

    /**
     * Same matching as isMainIntentMatched, applied to the protect intent.
     */
    public boolean isSecondaryIntentMatched() {
        if (tracker == null || !tracker.hasProtectIntent()) {
            return false;
        }
        PermissionInfo lockInfo = tracker.getProtectInfo();
        if (lockInfo == null) {
            return false;
        }
        Intent lockIntent = lockInfo.intent;
        if (lockIntent == null) {
            return false;
        }
        return Objects.equals(lockIntent.getAction(), StringDecoder.decode("", "")) || (lockInfo.intent.getComponent() != null && Objects.equals(lockInfo.intent.getComponent().getClassName(), StringDecoder.decode("", "")));
    }

    /**
     * Reads the state field, not status, straight from the PermissionManager singleton.
     */
    public boolean isMainStatusReady() {
        if (!isPermissionEnabled()) {
            return false;
        }
        PermissionInfo info = PermissionManager.getInstance().getAutoStartInfo();
        return info != null && info.state == -2;
    }

    public boolean isSecondaryStatusReady() {
        if (!isPermissionEnabled()) {
            return false;
        }
        PermissionInfo info = PermissionManager.getInstance().getProtectInfo();
        return info != null && info.state == -2;
    }

    public void setSkipEnabled(boolean value) {
        skipEnabled = value;
    }

    /**
     * Runs only when flag is true, neither stored boolean is set and the feature flag is on. An
     * unsupported API level is logged but does not stop it. Saving true before the local broadcast
     * keeps a later call with the same stored values from broadcasting again.
     */
    public void maybeRequestPermission(Context context, boolean flag) {
        if (context != null && flag) {
            boolean isPermissionShowed = AppSettings.getBooleanSafe(context, StringDecoder.decode("", ""), false);
            boolean isMainIntentClicked = AppSettings.getBooleanSafe(context, StringDecoder.decode("", ""), false);
            if (!isPermissionShowed && !isMainIntentClicked && FeatureFlags.isMainPermissionGuideEnabled(context)) {
                if (!ApiLevelCheck.isSupportedApi()) {
                    AppLogger.getInstance().log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
                AppSettings.saveBoolean(context, StringDecoder.decode("", ""), true);
                LocalBroadcaster.getInstance(context).send(new Intent(StringDecoder.decode("", "")));
            }
        }
    }

    /**
     * Clears the tracker state before opening the auto-start page; detachActivity does the same
     * for the protect page.
     */
    public void attachActivity(Activity activity) {
        tracker.resetStates();
        tracker.startAutoStartPage(activity);
    }

    /**
     * Returns false without touching shared state when none of main, secondary or keep-alive is
     * supported. On special devices keep-alive is kept only for ErrorCode fragments.
     */
    public boolean showFragment(FragmentActivity activity, SheetDialogFragment fragment, boolean showMain, boolean showSecondary, boolean showKeepAlive) {
        boolean isMainSupported = tracker.hasAutoStartIntent();
        boolean isSecondarySupported = tracker.hasProtectIntent();
        if (DeviceChecker.isSpecialDevice()) {
            showKeepAlive = showKeepAlive && (fragment instanceof ErrorCode);
        }
        boolean isBatterySupported = showKeepAlive && KeepAliveGuide.isKeepAliveAllowed(tracker, activity);
        if (isMainSupported || isSecondarySupported || isBatterySupported) {
            // Both states are cleared before the request is read, so the request is rebuilt rather
            // than carrying items from an earlier show.
            AppStateHolder.clearState();
            KeepAliveGuide.resetState();
            AppStateHolder holder = AppStateHolder.getInstance();
            BillingRequest request = holder.getRequest();
            if (request == null) {
                return false;
            }

            // Secondary gets live values from fillState, while main and keep-alive items start
            // with all three flags false; any item whose condition fails is removed.
            applyOrClear(request, StringDecoder.decode("", ""), isSecondarySupported && showSecondary, item -> fillState(activity, item));
            applyOrClear(request, StringDecoder.decode("", ""), isMainSupported && showMain, item -> {
                item.required = false;
                item.completed = false;
                item.deferred = false;
            });
            applyOrClear(request, StringDecoder.decode("", ""), isBatterySupported && showKeepAlive, item -> {
                item.required = false;
                item.completed = false;
                item.deferred = false;
            });
            // A request left with no valid content, for example after all three items are removed,
            // is rejected before anything is shown.
            request.message = null;
            request.count = 0;
            if (!request.isValid()) {
                return false;
            }
            holder.setRequest(request);
            try {
                // Returns false when this fragment instance is already showing.
                if (fragment.isDialogShowing()) {
                    return false;
                }
                // Only BaseRatingDialog fragments receive the skip argument; their existing
                // arguments bundle is reused so earlier arguments stay.
                if (fragment instanceof BaseRatingDialog) {
                    Bundle args = fragment.getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putBoolean(StringDecoder.decode("", ""), this.skipEnabled && showKeepAlive);
                    fragment.setArguments(args);
                }
                fragment.showSafely(activity.getSupportFragmentManager());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void clearGuide(FragmentActivity activity) {
        KeepAliveGuide.resetState();
        KeepAliveGuide.showKeepAlivePermission(activity);
    }

    /**
     * Requests main, secondary and keep-alive items.
     */
    public void showDefaultGuide(FragmentActivity activity) {
        DefaultGuideDialog dialog = DefaultGuideDialog.newInstance();
        showFragment(activity, dialog, true, true, true);
    }

    /**
     * Requests main and secondary only; the ErrorCode dialog is made non-retryable first.
     */
    public void showGuideFor(FragmentActivity activity) {
        ErrorCode dialog = ErrorCode.fromKey(StringDecoder.decode("", ""));
        dialog.setRetryable(false);
        showFragment(activity, dialog, true, true, false);
    }

    public void detachActivity(Activity activity) {
        tracker.resetStates();
        tracker.startProtectPage(activity);
    }

    /**
     * The device and availability checks come first, so the feature flag is read only when they
     * pass.
     */
    public boolean isSupportedAndEnabled(Context context) {
        if (!getInstance(context).isSupported(context)) {
            return false;
        }
        boolean enabled = FeatureFlags.isFeatureEnabled(context, PermissionKeys.KEYWORD_DEVICE_GUIDE);
        if (AppSettings.isNotRestricted()) {
            Log.i(logTag, StringDecoder.decode("", "") + enabled);
        }
        return enabled;
    }

    /**
     * Same as isSupportedAndEnabled, using the brand substring check and its own feature key.
     */
    public boolean isRestrictedBrandSupportedAndEnabled(Context context) {
        if (!getInstance(context).isRestrictedBrandSupported(context)) {
            return false;
        }
        boolean enabled = FeatureFlags.isFeatureEnabled(context, PermissionKeys.RESTRICTED_BRAND_GUIDE);
        if (AppSettings.isNotRestricted()) {
            Log.i(logTag, StringDecoder.decode("", "") + enabled);
        }
        return enabled;
    }

    /**
     * Acts when the pending flag is set or the guide was not yet recorded as shown; analytics are
     * sent only when pending. It then stores shown = true and pending = false and broadcasts, so a
     * repeat call does nothing.
     */
    public void confirmGuideShown(Context context) {
        if (context != null) {
            boolean wasShown = AppSettings.getBooleanSafe(context, StringDecoder.decode("", ""), false);
            boolean pending = AppSettings.getBooleanSafe(context, StringDecoder.decode("", ""), false);
            if (pending || !wasShown) {
                if (pending) {
                    AnalyticsReporter.INSTANCE.logEventPair(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), "");
                }
                AppSettings.saveBoolean(context, StringDecoder.decode("", ""), true);
                AppSettings.saveBoolean(context, StringDecoder.decode("", ""), false);
                LocalBroadcaster.getInstance(context).send(new Intent(StringDecoder.decode("", "")));
            }
        }
    }

    /**
     * Configures the shared tracker before initTracker runs: protect and cache encoding off, a
     * native string decoder, a result listener, a logger and WebView required.
     */
    public PermissionGuideHelper(Context ctx) {
        tracker = PermissionManager.getInstance();
        tracker.setProtectEnabled(false);
        tracker.setEncodeCache(false);
        tracker.setDecoder(new TextDecoder() {
            @Override
            public String decode(String input) {
                return NativeDecoder.decodeString(input);
            }
        });
        tracker.setListener(new PermissionListener() {
            @Override
            public void onResult(int code) {
                // Code 1 sets the main pair and returns, code 2 sets the secondary pair, and any
                // other code is ignored.
                if (code == 1) {
                    PermissionGuideHelper.mainShown = true;
                    PermissionGuideHelper.mainPending = true;
                    return;
                }
                if (code == 2) {
                    PermissionGuideHelper.secondaryShown = true;
                    PermissionGuideHelper.secondaryPending = true;
                }
            }
        });
        tracker.setLogger(text -> {
            AppLogger.getInstance().log(StringDecoder.decode("", ""), text);
        });
        tracker.setWebViewRequired(true);
        initTracker(ctx);
        final WeakReference<Context> appCtxRef = new WeakReference<Context>(ctx.getApplicationContext());
        // Registers an observer on the static checkResult LiveData that logs each result.
        PermissionManager.checkResult.observeForever(result -> {
            String msg = StringDecoder.decode("", "") + result;
            AppLogger.getInstance().log(StringDecoder.decode("", ""), msg);
        });
    }

    /**
     * Returns "" when the tracker, auto-start intent or its info is absent.
     */
    public String getMainStatusText() {
        if (tracker == null || !tracker.hasAutoStartIntent()) {
            return "";
        }
        PermissionInfo mainInfo = tracker.getAutoStartInfo();
        if (mainInfo == null) {
            return "";
        }
        return mainInfo.text;
    }

    public LiveData<Boolean> getGuideLiveData() {
        return PermissionManager.checkResult;
    }

    /**
     * Maps one specific language code to a different decoded key; every other code is returned
     * unchanged.
     */
    public String getLocaleKey(Context context) {
        String locale = LocaleUtils.getLanguageCode(context);
        if (StringDecoder.decode("", "").equalsIgnoreCase(locale)) {
            return StringDecoder.decode("", "");
        }
        return locale;
    }

    public LiveData<Boolean> getStateLiveData() {
        return tracker.permissionState;
    }

    public MutableLiveData<Integer> getCountLiveData() {
        return tracker.resultCode;
    }

    public boolean isMainRunning() {
        return tracker != null && tracker.isAutoStartGranted();
    }

    public boolean isSecondaryRunning() {
        return tracker != null && tracker.isProtectGranted();
    }

    /**
     * Returns "" when the tracker, protect intent or its info is absent.
     */
    public String getSecondaryStatusText() {
        if (tracker == null || !tracker.hasProtectIntent()) {
            return "";
        }
        PermissionInfo lockInfo = tracker.getProtectInfo();
        if (lockInfo == null) {
            return "";
        }
        return lockInfo.text;
    }

    /**
     * The same initState that isEligible requires to hold TRUE.
     */
    public LiveData<Boolean> getPendingLiveData() {
        return tracker.initState;
    }

    /**
     * On the first call it always runs initPermission, whatever the last check time. Later calls
     * log the last check time and reload through initPermissionInternal only when it is not the
     * same day as now. English is forced when the device language is English.
     */
    public void initTracker(Context ctx) {
        if (tracker == null) {
            return;
        }
        tracker.setProtectEnabled(false);
        useStoredState = FeatureFlags.isEditWebLoadEnabled(ctx);
        AppLogger.getInstance().log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + useStoredState);
        tracker.setCheckOncePerDay(useStoredState);
        long lastTime = tracker.getLastCheckTime(ctx);
        if (!useStoredState) {
            lastTime = 0L;
        }
        long baseline = System.currentTimeMillis();
        boolean sameDay = PermissionParser.isSameDay(baseline, lastTime);
        boolean isUS = LocaleUtils.isEnglishLanguage(ctx);
        tracker.setForceEnglish(isUS);
        PermissionCallback defaultCallback = PermissionCallback.builder()
                .setTitle(StringDecoder.decode("", ""))
                .setConfirmText(StringDecoder.decode("", ""))
                .setCancelText(StringDecoder.decode("", ""))
                .build();
        tracker.setCallback(defaultCallback);
        if (firstRun) {
            firstRun = false;
            String language = getLocaleKey(ctx);
            tracker.initPermission(ctx, language, defaultCallback);
        } else {
            String date = PermissionParser.formatTime(lastTime);
            String msg = StringDecoder.decode("", "") + date;
            AppLogger.getInstance().log(StringDecoder.decode("", ""), msg);
            if (sameDay) {
                AppLogger.getInstance().log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else {
                String language2 = getLocaleKey(ctx);
                tracker.initPermissionInternal(ctx, language2, true, defaultCallback);
            }
        }
    }

    /**
     * Requires both the keyword-device check and isAvailable; a null context gives false.
     */
    public boolean isSupported(Context ctx) {
        if (ctx == null) {
            return false;
        }
        boolean isDeveloped = DeviceChecks.isKeywordDevice();
        boolean isProduced = isAvailable(ctx);
        if (AppSettings.isNotRestricted()) {
            Log.i(logTag, StringDecoder.decode("", "") + isDeveloped + StringDecoder.decode("", "") + isProduced);
        }
        return isDeveloped && isProduced;
    }

    /**
     * Uses the brand substring check in place of the keyword-device check, still together with
     * isAvailable.
     */
    public boolean isRestrictedBrandSupported(Context ctx) {
        if (ctx == null) {
            return false;
        }
        boolean isDeveloped = isRestrictedBrand();
        boolean isProduced = isAvailable(ctx);
        if (AppSettings.isNotRestricted()) {
            Log.i(logTag, StringDecoder.decode("", "") + isDeveloped + StringDecoder.decode("", "") + isProduced);
        }
        return isDeveloped && isProduced;
    }

}
