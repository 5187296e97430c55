package snackbar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The "no network" bar shown in a page's snack container; its button sends the given local
 * broadcast, which the page answers by trying again.
 */
public class SnackBarHelper {

    private static final long SHOW_DELAY = 1000L;

    private final LinearLayout container;

    public SnackBarHelper(LinearLayout container) {
        this.container = container;
    }

    /**
     * Shows the bar, after a second when startDelay is set. A bar already shown is kept unless
     * force is set.
     */
    public void show(boolean startDelay, int position, boolean force, final String action) {
        if (container == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                showNow(force, action);
            }
        };
        if (startDelay) {
            container.postDelayed(show, SHOW_DELAY);
        } else {
            show.run();
        }
    }

    private void showNow(boolean force, final String action) {
        if (container.getChildCount() > 0 && !force) {
            return;
        }
        container.removeAllViews();
        final Context context = container.getContext();
        View bar = LayoutInflater.from(context).inflate(R.layout.daily_snack_bar, container, false);
        TextView button = bar.findViewById(R.id.tv_snack_action);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeAllViews();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
            }
        });
        container.addView(bar);
    }
}
