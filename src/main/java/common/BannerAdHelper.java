package common;

import android.app.Activity;

import java.lang.ref.WeakReference;

import workout.course.AdManager;

/**
 * Keeps the rest pages' banner (workout.course.AdManager) running for the exercise screen that
 * registered while a rest page shows; unregistering that screen pauses the banner.
 */
public class BannerAdHelper {
    private static final BannerAdHelper instance = new BannerAdHelper();
    private WeakReference<Activity> registered;

    public static BannerAdHelper getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        registered = new WeakReference<>(activity);
        AdManager.getInstance().onResume(activity);
    }

    public void unregister(Activity activity) {
        if (registered != null && registered.get() == activity) {
            registered = null;
            AdManager.getInstance().onPause(activity);
        }
    }
}
