package billingflow;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/** Switches of the paywall screens that the remote configuration sets. */
public class RemoteFlags {

    /** The back key is kept from closing the paywall while the remote flag says so. */
    public static boolean shouldBlockKey(Context context) {
        return "true".equals(FirebaseRemoteConfig.getInstance().getString("paywall_block_back_key"));
    }
}
