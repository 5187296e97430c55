/*
 * Builds a keep-alive sheet on BaseRatingDialog, with no source set by its factory: layoutResId
 * names the layout, and setupViews fills the sheet's title and message from string resources.
 */
package app.dialog3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** The keep-alive sheet of the settings' guide entry: every setting the device offers. */
public class DefaultGuideDialog extends BaseRatingDialog {

    public static DefaultGuideDialog newInstance() {
        return new DefaultGuideDialog();
    }

    @Override
    protected int layoutResId() {
        // ErrorCode and PermissionDialog use the same layout; this sheet differs from them only by
        // the title it sets.
        return R.layout.dialog_keep_alive_notice;
    }

    @Override
    protected int setupViews(Context context, View view) {
        ((TextView) view.findViewById(R.id.rate_title)).setText(R.string.keep_alive_title);
        ((TextView) view.findViewById(R.id.rate_message)).setText(R.string.keep_alive_message);
        return 0;
    }
}
