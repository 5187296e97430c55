// Stand-in for the Google Fit API (com.google.android.gms:play-services-fitness, not served by
// any registry). Google Fit lives in Google Play services, which this host lacks: requests fail
// as they do on a device without it (or without a signed-in account).
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {
    private Fitness() {
    }

    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return new SessionsClient(account);
    }
}
