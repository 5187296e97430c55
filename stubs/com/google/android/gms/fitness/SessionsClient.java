// Stand-in for the Google Fit API (play-services-fitness, not served): records sessions of
// activity with their data.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SessionsClient {
    private final GoogleSignInAccount account;

    SessionsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Fails: with no account, as signed out; else as Google Play services are unavailable. */
    public Task<Void> insertSession(SessionInsertRequest request) {
        Status status = account == null
                ? new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "The user must be signed in to make this API call.")
                : new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Play services are not available to insert session "
                        + request.getSession().getIdentifier());
        return Tasks.forException(new ApiException(status));
    }
}
