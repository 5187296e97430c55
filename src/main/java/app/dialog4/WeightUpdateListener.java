package app.dialog4;

import android.content.Context;

/** Told whether the signed-in account's data was refreshed (applied) or left as it was (skipped). */
public interface WeightUpdateListener {
    void onApplied(Context context, boolean isSet);

    void onSkipped(Context context, boolean isSet);
}
