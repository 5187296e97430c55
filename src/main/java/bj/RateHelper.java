package bj;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;
import ui.dialogs.RatingDialogFragment;

/**
 * The rate prompt: the rating dialog leads to the app's store page (rate) or to the feedback
 * screen (feedback). Google Play's own review flow is not part of the app, so a store rating
 * opens the store page, as on a phone without Play's review service.
 */
public class RateHelper {

    /** 1 after a store rating was opened for the prompt, 0 otherwise (kept by MainActivity). */
    public static int source = 0;

    private static final String MARKET_PACKAGE = "com.android.vending";

    /** Shows the rating dialog; false when the activity can't host it. */
    public static boolean showRate(Activity activity, String from) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return false;
        }
        final RatingDialogFragment dialog = new RatingDialogFragment();
        dialog.setListener(new RatingDialogFragment.RatingListener() {
            @Override
            public void onFeedback() {
                dialog.dismissAllowingStateLoss();
                MyFeedbackActivity.start(activity, from);
            }

            @Override
            public void onRate(boolean isRate) {
                if (isRate) {
                    ActivityLauncher.hasRated(activity, 1);
                    showGoogleRate(activity, from);
                }
            }

            @Override
            public void onClose() {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void dismiss() {
            }
        });
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), RatingDialogFragment.tagName);
        return true;
    }

    /** Opens the app's page in the store (the store app when installed); false if nothing can. */
    public static boolean showGoogleRate(Activity activity, String from) {
        String pkg = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (isMarketInstalled(activity)) {
            intent.setPackage(MARKET_PACKAGE);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                return true;
            } catch (ActivityNotFoundException e2) {
                return false;
            }
        }
    }

    /** Without the store app the rating dialog guides the user instead. */
    public static boolean showRateGuide(Activity activity, String from) {
        return showRate(activity, from);
    }

    private static boolean isMarketInstalled(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
