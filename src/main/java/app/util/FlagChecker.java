/*
 * A lazily created singleton that reports whether the packages named by KEY_FIRST and KEY_SECOND
 * are installed, asking PackageUtil each time it is called.
 */
package app.util;

import android.content.Context;

import ads.policy.PackageUtil;
import app.base.StringDecoder;

public class FlagChecker {

    private static FlagChecker instance;

    public final static String KEY_FIRST = StringDecoder.decode("", "");
    public final static String KEY_SECOND = StringDecoder.decode("", "");

    private FlagChecker() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized FlagChecker getInstance() {
        if (instance == null) {
            instance = new FlagChecker();
        }
        return instance;
    }

    public boolean isSecondFlagSet(Context context) {
        return PackageUtil.isPackageInstalled(context, KEY_SECOND);
    }

    public boolean isFirstFlagSet(Context context) {
        return PackageUtil.isPackageInstalled(context, KEY_FIRST);
    }
}
