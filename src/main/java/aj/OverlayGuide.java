package aj;

import android.content.Context;

import app.lifecycle2.AppLifecycleObserver;
import steptracker.stepcounter.pedometer.permission.PermissionGuideMaskActivity;

/** The permission guide shown over other screens; while it is up, the main screen stays quiet. */
public class OverlayGuide {
    public static final OverlayGuide INSTANCE = new OverlayGuide();

    public boolean isActive(Context context) {
        return AppLifecycleObserver.Companion.getCurrentActivity() instanceof PermissionGuideMaskActivity;
    }
}
