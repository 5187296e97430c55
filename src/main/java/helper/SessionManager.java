package helper;

import app.timeline2.PathSpec;
import app.timeline2.SegmentTimer;

/**
 * The walking workout in progress, shared by the workout screen and the workout service for as
 * long as the app's process lives: its timer, its measured route and whether the screen is up.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private static boolean activityVisible;

    private SegmentTimer session;
    private PathSpec stats;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public static void setActivityVisible(boolean visible) {
        activityVisible = visible;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void saveStats(PathSpec stats) {
        INSTANCE.stats = stats;
    }

    public PathSpec getStats() {
        return stats;
    }

    public SegmentTimer getSession() {
        return session;
    }

    public void setSession(SegmentTimer session) {
        this.session = session;
    }
}
