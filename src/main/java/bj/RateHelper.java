package bj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import steptracker.stepcounter.pedometer.LowRateInstructionActivity;
import ui.dialogs.RatingDialogFragment;

/**
 * The rating prompt of the main screen: the app's rating dialog, the store's rating page, and the
 * feedback page for a low rating. Closing the prompt tells the main screen, which goes on with its
 * dialog chain.
 */
public class RateHelper {
    /** Where the last rating went: 1 to the store, 0 to the app's own feedback. */
    public static int source;

    public static boolean showRate(final Activity activity, final String from) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return false;
        }
        RatingDialogFragment dialog = new RatingDialogFragment();
        dialog.setListener(new RatingDialogFragment.RatingListener() {
            @Override
            public void onFeedback() {
                source = 0;
                LowRateInstructionActivity.start(activity, from, 0);
            }

            @Override
            public void onRate(boolean isRate) {
                if (isRate && showGoogleRate(activity, from)) {
                    source = 1;
                    ActivityLauncher.hasRated(activity, 1);
                }
            }

            @Override
            public void onClose() {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void dismiss() {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(
                        new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_RATE_CLOSED"));
            }
        });
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), RatingDialogFragment.tagName);
        return true;
    }

    /** Opens the app's page in the store app; false when no store app can open it. */
    public static boolean showGoogleRate(Activity activity, String from) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.setPackage("com.android.vending");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /** Without the store app, the rating goes through the app's own rating dialog. */
    public static boolean showRateGuide(Activity activity, String from) {
        return showRate(activity, from);
    }
}
