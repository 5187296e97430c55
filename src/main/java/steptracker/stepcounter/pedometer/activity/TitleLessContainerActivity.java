/*
 * Container activity without a title bar, plus static launchers that build the intent with
 * prepareIntent and start it through ActivityLauncher. Most launchers open this activity. The
 * dialog variants open DialogContainerActivity instead on screens of at least large layout size,
 * and prepare the intent as type 7.
 */
package steptracker.stepcounter.pedometer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.fragment.app.Fragment;

import bj.ActivityLauncher;

import pedometer.steptracker.calorieburner.stepcounter.R;

public class TitleLessContainerActivity extends ContainerActivity {
    @Override
    protected int getLayoutId() {
        // The same layout StretchActivity uses for its content.
        return R.layout.activity_titleless_container;
    }

    // Large screens show the page in the dialog-style container.
    static boolean shouldUseDialog(Context context) {
        return context.getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static void startContainer(Context context, int dialogType, Object data) {
        Intent intent = new Intent(context, TitleLessContainerActivity.class);
        prepareIntent(context, intent, dialogType, data);
        ActivityLauncher.launch(context, intent);
    }

    /**
     * The result comes back to the given activity under requestCode; StretchActivity uses code 100
     * for its summary.
     */
    public static void startContainerForResult(Activity activity, int dialogType, Object data, int requestCode) {
        Intent intent = new Intent(activity, TitleLessContainerActivity.class);
        prepareIntent(activity, intent, dialogType, data);
        ActivityLauncher.launchForResult(activity, intent, requestCode);
    }

    public static void startContainerOnly(Context context, int dialogType) {
        // Opens the container with no data.
        startContainer(context, dialogType, null);
    }

    public static void startDialogContainer(Context context, int dialogType) {
        startDialogContainerWithData(context, dialogType, null);
    }

    public static void startDialogContainerWithData(Context context, int dialogType, Object data) {
        // shouldUseDialog picks the activity class, and the intent is prepared as type 7.
        Intent intent = shouldUseDialog(context) ? new Intent(context, DialogContainerActivity.class) : new Intent(context, TitleLessContainerActivity.class);
        prepareIntent(context, intent, 7, data);
        ActivityLauncher.launch(context, intent);
    }

    public static void startFragmentInContainer(Context context, Fragment fragment, int dialogType, Object data, int requestCode) {
        Intent intent = shouldUseDialog(context) ? new Intent(context, DialogContainerActivity.class) : new Intent(context, TitleLessContainerActivity.class);
        prepareIntent(context, intent, 7, data);
        // Same class choice and type 7 as above, but launched from the given fragment with
        // requestCode.
        ActivityLauncher.launchFromFragment(context, fragment, intent, requestCode);
    }
}
