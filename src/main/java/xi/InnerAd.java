package xi;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * A native ("inner") ad on the Report page, with the times it was last shown and hidden (-2 and
 * -1 while it waits for its first showing). Ads come from the ad services, which aren't here:
 * none is ever loaded.
 */
public class InnerAd {
    private static final ArrayList<InnerAd> loaded = new ArrayList<>();
    public long showTime;
    public long hideTime;

    public static ArrayList<InnerAd> loadAll(Context context) {
        return new ArrayList<>(loaded);
    }

    public static void clearAll() {
        loaded.clear();
    }

    public void show(Activity activity) {
        showTime = System.currentTimeMillis();
    }

    public void hide(Activity activity) {
        hideTime = System.currentTimeMillis();
    }
}
