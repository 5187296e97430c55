/*
 * A sheet on BaseRatingDialog with the keep-alive battery texts. newInstance stores whether to
 * show the title and the footer in the fragment arguments, and setupViews reads them back when the
 * views are built. A missing flag or bundle shows both.
 */
package app.dialog3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The battery-optimization sheet the settings open: its title and its footer link can be left
 * out.
 */
public class BaseFragment extends BaseRatingDialog {

    private static final String ARG_SHOW_TITLE = "show_title";
    private static final String ARG_SHOW_FOOTER = "show_footer";

    public static BaseFragment newInstance(String source, boolean showTitle, boolean showFooter) {
        BaseFragment dialog = new BaseFragment();
        dialog.setSource(source);
        // The flags go into the fragment arguments, which Android restores with the fragment when
        // it is recreated.
        Bundle args = dialog.getArguments();
        args.putBoolean(ARG_SHOW_TITLE, showTitle);
        args.putBoolean(ARG_SHOW_FOOTER, showFooter);
        return dialog;
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_keep_alive_notice;
    }

    @Override
    protected int setupViews(Context context, View view) {
        Bundle args = getArguments();
        TextView title = view.findViewById(R.id.rate_title);
        title.setText(R.string.keep_alive_row_battery);
        // The title is hidden only when the flag is explicitly false.
        title.setVisibility(args == null || args.getBoolean(ARG_SHOW_TITLE, true) ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.rate_message)).setText(R.string.keep_alive_message);
        // The hide is posted, so it runs after the current setup pass has finished.
        if (args != null && !args.getBoolean(ARG_SHOW_FOOTER, true) && footerLayout != null) {
            footerLayout.post(() -> footerLayout.setVisibility(View.GONE));
        }
        return 0;
    }
}
