package app.adconfig;

import android.content.Context;

import app.util.CursorIds;

/**
 * The per-user keys of the ad settings: users who first installed a version that gives new users
 * their own ad ids keep their ad timings under their own keys. UserKeys and INSTANCE are the one
 * instance; reset() forgets the cached group.
 */
public final class AdConfig {
    public static final AdConfig INSTANCE = new AdConfig();
    public static final AdConfig UserKeys = INSTANCE;

    private static final String NEW_USER_PREFIX = "_new";

    private Boolean newUser;

    private AdConfig() {
    }

    private boolean isNewUser(Context context) {
        if (newUser == null) {
            newUser = CursorIds.isFeature81(context);
        }
        return newUser;
    }

    public String getUserPrefix(Context context) {
        return isNewUser(context) ? NEW_USER_PREFIX : "";
    }

    public String getUserKey(Context context) {
        return getUserPrefix(context);
    }

    public String getKeySuffix(Context context) {
        return getUserPrefix(context);
    }

    public void reset() {
        newUser = null;
    }
}
