/*
 * Checks whether an arbitrary object is the platform exception thrown when a foreground service
 * start is refused. A null object yields false.
 */
package app.util;

import android.app.ForegroundServiceStartNotAllowedException;

public final class ForegroundExceptions {
    public static boolean isForegroundStartNotAllowed(Object obj) {
        return obj instanceof ForegroundServiceStartNotAllowedException;
    }
}
