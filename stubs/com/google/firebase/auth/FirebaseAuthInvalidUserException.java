// Stand-in for Firebase Authentication (firebase-auth, not served): the user's account is
// disabled, deleted or its credential is no longer valid.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
