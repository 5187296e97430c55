/*
 * Watches every activity of the application to show an ad when the app returns to the foreground.
 * startedCount follows started minus stopped activities. When it drops to zero, resumePending is
 * set, and the next resumed activity runs handleResume. handleResume records a usage timestamp,
 * tries to show an ad through AdDisplayManager and bumps a stored counter. Whether an ad may
 * appear depends on isEligible, which rules out listed activity types, name patterns,
 * AdGatedActivity vetoes and certain activities still alive in aliveActivityNames.
 */
package app.lifecycle;

import app.util.StepUtils;

import app.base.StringDecoder;

import android.ab.cf.ac.AppGuideActivity;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

import app.lp.common.core.activity.PolicyActivity;

import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.NewRecordActivity;
import steptracker.stepcounter.pedometer.ProfileActivity;
import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.activity.EmptyActivity;
import steptracker.stepcounter.pedometer.activity.ShareActivity;
import steptracker.stepcounter.pedometer.activity.SplashActivity;
import steptracker.stepcounter.pedometer.activity.WorkoutActivity;
import steptracker.stepcounter.pedometer.ads.AdDisplayManager;
import steptracker.stepcounter.pedometer.billing.plan.PlanActivity;
import steptracker.stepcounter.pedometer.billing.removead.RemoveAdBaseActivity;
import steptracker.stepcounter.pedometer.dailyworkout.activity.ExerciseActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.GetAchievementActivity;
import steptracker.stepcounter.pedometer.hr.HeartRateMeasureActivity;

import app.prompt.AppUsageTracker;

import app.util.AppLogger;

public class AdLifecycleTracker implements Application.ActivityLifecycleCallbacks {
	private static final String logTag =StringDecoder.decode("","");

	/**
	 * Any nonzero value blocks exactly one ad check in canShowAd and is then reset to zero.
	 */
	public static int skipNextCheck = 0;
	private int startedCount = 0;
	private boolean resumePending = false;
	/**
	 * Full class names of created and not yet destroyed activities; a class opened twice appears
	 * twice, and each destroy removes one entry.
	 */
	private List<String> aliveActivityNames = new ArrayList<>();

	public AdLifecycleTracker(Application application) {
		application.registerActivityLifecycleCallbacks(this);
	}

	private boolean canShowAd(Activity activity) {
		if (skipNextCheck != 0) {
			skipNextCheck = 0;
			AppLogger.getInstance().d(logTag,StringDecoder.decode("",""));
			return false;
		}

		// Checks run left to right and stop at the first false, so AdDisplayManager is only asked
		// about activities that passed isEligible.
		return  isEligible(activity)
			  && AdDisplayManager.getInstance().canShowAd(activity)
			   && AdDisplayManager.getInstance().isAdTypeNative();
	}

	private void handleActivityShown(Activity activity) {
		if (canShowAd(activity)) {
			// Shows at once unless the activity is an AdGatedActivity with a decor view that
			// reports ads disabled; that case is retried from the decor view's message queue.
			if (!(activity instanceof AdGatedActivity) || activity.getWindow() == null || activity.getWindow().getDecorView() == null || !((AdGatedActivity) activity).isAdDisabled()) {
				AppLogger.getInstance().d(logTag, StringDecoder.decode("", "") + activity.getClass().getSimpleName() + "  " + activity.hasWindowFocus());
				AdDisplayManager.getInstance().show(activity, 2);
			} else {
				// Deferred: show only if the activity is still alive within a second after layout
				long time = System.currentTimeMillis();
				activity.getWindow().getDecorView().post(() -> {
					long em = System.currentTimeMillis() - time;
					if (activity != null && !activity.isFinishing()) {
						// Skipped if the posted task ran a second or more after posting, or if an
						// AdBaseActivity has its paused2 flag set.
						if (em < 1000 && (!(activity instanceof AdBaseActivity) || !((AdBaseActivity) activity).paused2)) {
							AppLogger.getInstance().d(logTag, StringDecoder.decode("", "") + activity.getClass().getSimpleName() + "  " + em + StringDecoder.decode("",""));
							AdDisplayManager.getInstance().show(activity, 2);
						}
					}
				});
			}
		} else if (activity instanceof AdActivity) {
			// For an ad's own activity, a show is attempted only if that activity is already
			// finishing within one second of being shown.
			Window window = activity.getWindow();
			if (window != null && window.getDecorView() != null) {
				long time = System.currentTimeMillis();
				window.getDecorView().post(() -> {
					long em = System.currentTimeMillis() - time;
					if (em < 1000) {
						if (activity != null && activity.isFinishing()) {
							AppLogger.getInstance().d(logTag, StringDecoder.decode("",""));
							AdDisplayManager.getInstance().show(activity, 2);
						}
					}
				});

			}
		}
	}

	public static boolean isExcludedActivity(Activity activity) {
		if (activity == null) return false;

		if (activity instanceof AdActivity) return true;

		String name = activity.getClass().getSimpleName();
		// Matching is on the simple class name, so activities from any package with these
		// suffixes, or this prefix and suffix, are excluded.
		if (name.endsWith(StringDecoder.decode("",""))) return true;
		if (name.startsWith(StringDecoder.decode("","")) && name.endsWith(StringDecoder.decode("",""))) return true;
		if (name.endsWith(StringDecoder.decode("",""))) return true;

		if (name.endsWith(StringDecoder.decode("",""))) return true;
		if (name.endsWith(StringDecoder.decode("",""))) return true;
		if (name.endsWith(StringDecoder.decode("",""))) return true;
		return name.endsWith(StringDecoder.decode("",""));
	}

	private boolean containsExcludedActivity() {
		if (aliveActivityNames.isEmpty()) return false;
		// Compared with full class names, matching the entries added in onActivityCreated.
		for (String s : new String[] { GetAchievementActivity.class.getName(), NewRecordActivity.class.getName() }) {
			if (aliveActivityNames.contains(s)) {
				AppLogger.getInstance().d(logTag, StringDecoder.decode("","")+s);
				return true;
			}
		}
		return false;
	}

	private boolean isEligible(Activity activity) {
		boolean toReturn = activity != null && !isExcludedActivity(activity) && !(activity instanceof SplashActivity) && !(activity instanceof SignInHubActivity) && !(activity instanceof PolicyActivity) && !(activity instanceof ProxyBillingActivity) && !(activity instanceof ShareActivity) && !(activity instanceof GetAchievementActivity) && !(activity instanceof ExerciseActivity) && !(activity instanceof WorkoutActivity) && !(activity instanceof AppGuideActivity) && !(activity instanceof RemoveAdBaseActivity) && !(activity instanceof PlanActivity) && !(activity instanceof HeartRateMeasureActivity);
		// An AdGatedActivity that passes the type checks can still veto through canShowAdHere.
		if (toReturn && activity instanceof AdGatedActivity) {
			toReturn = ((AdGatedActivity) activity).canShowAdHere();
		}
		if (toReturn && containsExcludedActivity()) {
			return false;
		}
		return toReturn;
	}



	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		AppLogger.getInstance().d(logTag,StringDecoder.decode("","")+activity.getClass().getSimpleName());
		aliveActivityNames.add(activity.getClass().getName());
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		AppLogger.getInstance().d(logTag,StringDecoder.decode("","")+activity.getClass().getSimpleName());
		aliveActivityNames.remove(activity.getClass().getName());
	}

	@Override
	public void onActivityPaused(Activity activity) {
		AppLogger.getInstance().d(logTag,StringDecoder.decode("","")+activity.getClass().getSimpleName());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		AppLogger.getInstance().d(logTag,StringDecoder.decode("","")+activity.getClass().getSimpleName());
		// Only the first resume after the app went to the background triggers handleResume.
		if (resumePending) {
			handleResume(activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

		AppLogger.getInstance().d(logTag,StringDecoder.decode("","")+activity.getClass().getSimpleName()+StringDecoder.decode("","")+startedCount+StringDecoder.decode("","")+activity.isFinishing());
		// Incremented after logging, so the log shows the count before this start.
		startedCount++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		AppLogger.getInstance().d(logTag,StringDecoder.decode("","")+activity.getClass().getSimpleName());
		startedCount--;
		if (startedCount == 0) {
			markResumePending();
		}

		// Runs after markResumePending, so leaving an ad's activity never leaves a resume pending,
		// even when it was the last started activity.
		if (activity instanceof AdActivity) {
			resumePending = false;
		}
	}


	private void markResumePending() {
		resumePending = true;
	}

	private void handleResume(Activity activity) {
		// Cleared first so that later resumes do nothing until the app is backgrounded again.
		resumePending = false;
		if (activity != null) {
			AppUsageTracker.Companion.getOrSetTimestamp(activity, null);
			handleActivityShown(activity);
			if (!(activity instanceof SplashActivity) && !(activity instanceof EmptyActivity) && !(activity instanceof ProfileActivity)) {
				int num = StepUtils.getOrSetInt(activity, StringDecoder.decode("", ""), null, 0);
				// Passes num+1 back under the same key only while num is below 2 and no profile is
				// set, so from 0 the stored value goes to 1, then 2, and then stays.
				if (!(num >= 2) && !StepUtils.isProfileSet(activity)) {
					StepUtils.getOrSetInt(activity, StringDecoder.decode("", ""), num+1, 0);
				}
			}
		}
	}
}
