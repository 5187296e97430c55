package ej;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The bar in the main screen's snack container that tells how a backup or sync went. A failure
 * with a retry action offers it; the bar goes away by itself after a few seconds.
 */
public class SyncSnack {
    private static final long SHOW_TIME = 4000L;
    private final ViewGroup container;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            container.removeAllViews();
        }
    };

    public SyncSnack(ViewGroup container) {
        this.container = container;
    }

    /** source 16 is the step goal; other sources are backups (auto: the daily automatic one). */
    public void show(boolean success, int source, boolean auto, final String retryAction) {
        if (container == null) {
            return;
        }
        final Context context = container.getContext();
        container.removeCallbacks(hide);
        container.removeAllViews();
        View bar = LayoutInflater.from(context).inflate(R.layout.main_sync_snack, container, false);
        TextView message = bar.findViewById(R.id.tv_snack_message);
        TextView action = bar.findViewById(R.id.tv_snack_action);
        if (source == 16) {
            message.setText(R.string.goal_saved);
        } else {
            message.setText(success ? R.string.sync_success : auto ? R.string.auto_backup_failed : R.string.drive_sync_failed);
        }
        if (!success && retryAction != null && retryAction.length() > 0) {
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.removeAllViews();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(retryAction).putExtra("from", "FROM_SNACK"));
                }
            });
        } else {
            action.setVisibility(View.GONE);
        }
        container.addView(bar);
        container.postDelayed(hide, SHOW_TIME);
    }
}
