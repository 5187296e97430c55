package xh;

import android.content.Context;

import app.config2.FeatureFlags;

/**
 * Remote values of the splash screen. A value below 0 means none was fetched, and the screen
 * keeps its own default.
 */
public class RemoteConfig {
    public static final RemoteConfig instance = new RemoteConfig();
    private long splashTimeout = -1L;

    /** Reads the current values; the instance itself carries them. */
    public RemoteConfig get(Context context) {
        splashTimeout = FeatureFlags.getNumberConfig(context, "splash_timeout", -1).longValue();
        return this;
    }

    public long getSplashTimeout() {
        return splashTimeout;
    }
}
