package ej;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import bj.ActivityLauncher;

/**
 * Yesterday's report, shown once a day on the main screen: the main screen's handle on the app's
 * report sheet ({@link app.dialog2.DailyReportDialog}), whose showing and closing it reports to the
 * show and dismiss listeners. Showing it stamps the day, so it isn't shown again before tomorrow.
 */
public class DailyReportDialog extends AlertDialog implements app.dialog2.DailyReportDialog.Listener {
    private final app.dialog2.DailyReportDialog report = app.dialog2.DailyReportDialog.createInstance();
    private OnShowListener showListener;
    private OnDismissListener dismissListener;
    private final FragmentActivity activity;

    public DailyReportDialog(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        report.setListener(this);
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        showListener = listener;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void show() {
        ActivityLauncher.putLong(getContext(), "key_last_show_daily_report_time", System.currentTimeMillis());
        report.showSafely(activity.getSupportFragmentManager());
    }

    @Override
    public boolean isShowing() {
        return report.isDialogShowing();
    }

    @Override
    public void dismiss() {
        report.dismissSafely();
    }

    @Override
    public void onReady() {
        showListener.onShow(this);
    }

    @Override
    public void onDismiss() {
        dismissListener.onDismiss(this);
    }
}
