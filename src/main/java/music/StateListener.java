package music;

import android.os.Bundle;

/**
 * What the music controls hear from the player they follow: its play state (PlaybackState
 * codes), the track's metadata (title under "key_title", artwork under "key_bmp") and the end of
 * its session.
 */
public interface StateListener {
    void onStateChanged(int state);

    void onMetadataChanged(Bundle metadata);

    void onSessionDestroyed();
}
