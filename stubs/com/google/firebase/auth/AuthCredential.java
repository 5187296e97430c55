// Stand-in for Firebase Authentication (firebase-auth, not served): a credential of a provider.
package com.google.firebase.auth;

public abstract class AuthCredential {
    public abstract String getProvider();
}
