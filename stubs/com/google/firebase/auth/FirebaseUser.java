// Stand-in for Firebase Authentication (firebase-auth, not served): the signed-in user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getEmail();

    public abstract String getDisplayName();

    /** Refreshes the user's account data from the backend. */
    public abstract Task<Void> reload();

    public abstract Task<Void> reauthenticate(AuthCredential credential);
}
