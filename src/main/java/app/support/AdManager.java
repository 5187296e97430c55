package app.support;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The storage step before a workout file is fetched from Firebase Storage: Firebase can only
 * reach the file through Google Play services, so where they are missing the plain HTTP download
 * (the fallback) starts at once.
 */
public class AdManager {

    public static void loadAd(Context context, String path, Function0<Unit> fallback) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            fallback.invoke();
        }
    }
}
