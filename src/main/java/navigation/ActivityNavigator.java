/*
 * Builds explicit intents whose extras come from a Kotlin Pair array through bundleOf, and starts
 * them either plainly or for a result. Both starters go through createIntent.
 */
package navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.os.BundleKt;

import kotlin.Pair;

/**
 * Starts an activity with extras given as name/value pairs.
 */
public class ActivityNavigator {

    public static Intent createIntent(Context context, Class<?> target, Pair<String, ?>[] extras) {
        Intent intent = new Intent(context, target);
        // bundleOf throws IllegalArgumentException for a value type a Bundle can't hold, so every
        // extra must be Bundle-compatible.
        Bundle bundle = BundleKt.bundleOf(extras);
        intent.putExtras(bundle);
        return intent;
    }

    public static void start(Context context, Class<?> target, Pair<String, ?>[] extras) {
        context.startActivity(createIntent(context, target, extras));
    }

    public static void startForResult(Activity activity, Class<?> target, int requestCode, Pair<String, ?>[] extras) {
        activity.startActivityForResult(createIntent(activity, target, extras), requestCode);
    }
}
