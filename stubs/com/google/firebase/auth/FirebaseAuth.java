// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by any
// registry). There is no Firebase backend here, so it answers as on a device without a network:
// nobody is signed in, and every sign-in fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null: no sign-in ever completes without the backend. */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new FirebaseNetworkException(
                "A network error has occurred while signing in with " + credential.getProvider()));
    }

    /** Nobody is signed in, so there is nothing to sign out. */
    public void signOut() {
    }
}
