package pi;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xi.EntrySource;

/** The Health tab: weight, BMI and water, over the weight history page. */
public class HealthFragment extends app.fragments.WeightHistoryFragment {
    /** Asks the Health tab to open one of its entries, such as the water record. */
    public static void open(Context context, EntrySource source) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("ACTION_LOCAL_BROADCAST_HEALTH_OPEN").putExtra("entry", source.name()));
    }
}
