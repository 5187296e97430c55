package click;

import android.os.SystemClock;
import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * Click listeners that ignore taps coming faster than a given interval.
 */
public class ClickUtils {

    private static final long DEFAULT_INTERVAL = 500L;

    /**
     * Calls action with the view on a click, unless the last one was less than interval ms ago
     * (0 means the default 500 ms).
     */
    public static <T extends View> void setDebouncedClick(final T view, long interval,
                                                          final Function1<? super T, ?> action,
                                                          int mask, Object tag) {
        final long minInterval = interval > 0 ? interval : DEFAULT_INTERVAL;
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClick;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (lastClick != 0 && now - lastClick < minInterval) {
                    return;
                }
                lastClick = now;
                action.invoke(view);
            }
        });
    }
}
