/*
 * Contract through which a player asks for DRM sessions and crypto types per Format. DUMMY serves
 * content without DRM. For a format without drmInitInfo it reports crypto type 0 and returns a
 * null session. For a protected format it reports crypto type 1 and returns a session that has
 * already failed with error code 6001. release, prepare and acquireReference default to doing
 * nothing.
 */
package drm;

import media.Format;

import player.PlayerId;

import android.os.Looper;

public interface DrmSessionManager {

    DrmSessionManager DUMMY = new DrmSessionManager() {
        @Override
        public int getCryptoType(Format format) {
            if(format.drmInitInfo != null)
                return 1;
            return 0;
        }

        @Override
        public DrmSession acquireSession(DrmEventListener.EventDispatcher eventDispatcher, Format format) {
            if (format.drmInitInfo == null) {
                return null;
            }
            return new FailedDrmSession(new DrmSession.SessionException(new AppLogger(1), 6001));
        }

        @Override
        public void setPlayer(Looper playbackLooper, PlayerId playerId) {}
    };

    @Deprecated
    DrmSessionManager DUMMY_DEPRECATED = DUMMY;

    default void release() {}

    default void prepare() {}

    default Reference2 acquireReference(DrmEventListener.EventDispatcher user, Format format) {
        return Reference2.NO_OP;
    }

    int getCryptoType(Format format);

    DrmSession acquireSession(DrmEventListener.EventDispatcher user, Format format);

    void setPlayer(Looper playbackLooper, PlayerId playerId);

    interface Reference2 {

        /**
         * Shared no-op reference that the default acquireReference returns.
         */
        Reference2 NO_OP = () -> {};

        void release();
    }
}
