/*
 * Maps a DRM-related exception to an integer error code. Checks against platform exception types
 * sit in nested helper classes that are reached only after an SDK_INT gate, so those platform
 * types are used only on API levels that have them.
 */
package drm;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;

import util.TypeCasts;

public final class DrmUtil {

    /**
     * Checks run in order and the first match wins: platform state, reset, not-provisioned and
     * denied exceptions, then the app's own exception types, then a fallback on errorSource 1, 2
     * or 3. For example, a plain IOException with errorSource 2 yields 6004, and with any other
     * source value it throws IllegalArgumentException.
     */
    public static int toDrmErrorCode(Exception exception, int errorSource) {
        if (TypeCasts.SDK_INT >= 21 && StateErrorHelper.isMediaDrmStateException(exception)) {
            return StateErrorHelper.getDiagnosticErrorCode(exception);
        } else if (TypeCasts.SDK_INT >= 23 && ResetErrorHelper.isMediaDrmResetException(exception)) {
            return 6006;
        } else if (TypeCasts.SDK_INT >= 18 && ProvisionErrorHelper.isNotProvisionedException(exception)) {
            return 6002;
        } else if (TypeCasts.SDK_INT >= 18 && ProvisionErrorHelper.isDeniedByServerException(exception)) {
            return 6007;
        } else if (exception instanceof AppLogger) {
            return 6001;
        } else if (exception instanceof AdHelper.ContentException) {
            return 6003;
        } else if(exception instanceof LicenseExpiredException) {
            return 6008;
        } else if (errorSource == 1) {
            return 6006;
        } else if (errorSource == 2) {
            return 6004;
        } else if (errorSource == 3) {
            return 6002;
        }
        throw new IllegalArgumentException();
    }

    private static final class ResetErrorHelper {

        public static boolean isMediaDrmResetException(Throwable throwable) {
            return throwable instanceof MediaDrmResetException;
        }
    }

    private static final class StateErrorHelper {

        public static boolean isMediaDrmStateException(Throwable throwable) {
            return throwable instanceof MediaDrm.MediaDrmStateException;
        }

        public static int getDiagnosticErrorCode(Throwable throwable) {
            // Takes the diagnostic info string from the state exception and converts it through
            // TypeCasts into the returned code.
            return TypeCasts.getDrmErrorCode(TypeCasts.getDiagnosticCode(((MediaDrm.MediaDrmStateException) throwable).getDiagnosticInfo()));
        }
    }

    private static final class ProvisionErrorHelper {

        public static boolean isDeniedByServerException(Throwable throwable) {
            return throwable instanceof DeniedByServerException;
        }

        public static boolean isNotProvisionedException(Throwable throwable) {
            return throwable instanceof NotProvisionedException;
        }
    }
}
