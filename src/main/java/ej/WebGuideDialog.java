/*
 * Shows a guide built on SheetDialogFragment, which supplies its layout, cancelability and content
 * through the overridden hooks. The constructor stores the origin label and the cancelable flag in
 * the fragment arguments, and bindContent reads them back. It logs a show event and wires two
 * buttons. The go button logs again, attaches the activity to PermissionGuideHelper and closes;
 * the later button only closes.
 */
package ej;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SheetDialogFragment;
import app.dialog3.PermissionGuideHelper;
import bj.AnalyticsTracker;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The guide that asks to let the app run in the background (auto-start), so steps keep being
 * counted; "first" on the first open, "redisplay" when it is offered once more.
 */
public class WebGuideDialog extends SheetDialogFragment {
    private static final String ARG_FROM = "from";

    /**
     * The fragment framework needs this no-argument constructor to recreate the fragment.
     * Instances built with it have no arguments and fall back to the defaults read below.
     */
    public WebGuideDialog() {
    }

    public WebGuideDialog(Context context, boolean cancelable, String from) {
        Bundle args = new Bundle();
        args.putString(ARG_FROM, from);
        args.putBoolean("cancelable", cancelable);
        setArguments(args);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_web_guide;
    }

    @Override
    public boolean isDialogCancelable() {
        // With no arguments, or no cancelable key, the dialog stays cancelable.
        return getArguments() == null || getArguments().getBoolean("cancelable", true);
    }

    @Override
    public void bindContent(View rootView, final Context context) {
        final String from = getArguments() != null ? getArguments().getString(ARG_FROM, "") : "";
        AnalyticsTracker.event(context, "web_guide", "show", from, null);
        rootView.findViewById(R.id.tv_guide_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.event(context, "web_guide", "go", from, null);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    PermissionGuideHelper.getInstance(activity).attachActivity(activity);
                }
                dismissSafely();
            }
        });
        rootView.findViewById(R.id.tv_guide_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
        ((TextView) rootView.findViewById(R.id.tv_guide_title)).setText(R.string.web_guide_title);
    }
}
