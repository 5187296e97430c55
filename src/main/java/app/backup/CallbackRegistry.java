/*
 * Declares a message hook plus silent and interactive sign-in, each reporting through a Callback.
 */
package app.backup;

public interface CallbackRegistry {
    void onMessage(String message);

    void signInSilentlyWithCallback(Callback callback);

    void signInWithCallback(Callback callback);
}
