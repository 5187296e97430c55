package pi;

import android.os.Handler;
import android.os.Looper;

import xi.WorkoutSession;

/**
 * A page of the stretch session (StretchActivity): it shows the session it is bound to and
 * redraws itself a few times a second while it is on screen.
 */
public abstract class SessionPageFragment extends PageFragment {
    private static final long REFRESH_MS = 250L;

    protected WorkoutSession session;
    private boolean autoRefresh = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            if (session != null && getView() != null) {
                refresh();
            }
            if (autoRefresh) {
                handler.postDelayed(this, REFRESH_MS);
            }
        }
    };

    public void bindSession(WorkoutSession session, boolean autoRefresh) {
        this.session = session;
        this.autoRefresh = autoRefresh;
    }

    public void bindSession(WorkoutSession session) {
        bindSession(session, true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void putArg(String key, String value) {
        putExtra(key, value);
    }

    /** Names the page and the session type it belongs to. */
    public void initArgs(String name, int type) {
        putExtra("page", name);
        getArguments().putInt("type", type);
    }

    /** Redraws the page from the session. */
    protected abstract void refresh();

    @Override
    public void onResume() {
        super.onResume();
        handler.removeCallbacks(refresher);
        handler.post(refresher);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refresher);
    }
}
