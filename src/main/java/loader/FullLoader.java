package loader;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the full-screen ad the workout screen asks to load (ads are not rebuilt here):
 * no ad network answers, so there is never one to load.
 */
public class FullLoader {
    private static FullLoader instance;

    public static synchronized FullLoader getInstance(Context context) {
        if (instance == null) {
            instance = new FullLoader();
        }
        return instance;
    }

    public boolean canLoad() {
        return false;
    }

    public void load(Activity activity) {
    }
}
