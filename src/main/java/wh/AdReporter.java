package wh;

import android.content.Context;
import android.util.Log;

/** Records each chance to show a splash ad (the splash animation starting). */
public class AdReporter {
    private static final AdReporter instance = new AdReporter();
    private int opportunities;

    public static AdReporter getInstance() {
        return instance;
    }

    public void report(Context context, String placement) {
        opportunities++;
        Log.d("AdReporter", "splash ad opportunity " + opportunities + (placement != null ? " at " + placement : ""));
    }
}
