/*
 * Drives Google sign-in for one Activity and links the Google account to Firebase Auth, as a
 * single Handler shared by the whole app. signIn and signInSilently start a silent sign-in task,
 * and its result goes through onSignInResult, onSilentSignInResult or handleSignedInAccount. Each
 * of these posts a Message to this Handler with what set to resultMessageWhat and an arg1 outcome
 * code. handleMessage then dismisses the progress dialog, sends local broadcasts or launches a
 * picker Intent, and ends with finishSignIn, which fires the one-shot result callback once. The
 * activity must forward picker results to onActivityResult, which feeds the chosen account back
 * into the flow. The static helpers chain session checks through WeightUpdateListener callbacks
 * and do not use the singleton state.
 */
package app.backup;

import app.util.AppLogger;
import app.util.CrashReporter;
import app.util.LogUtils;
import app.util.StepUtils;

import com.google.firebase.FirebaseApp;

import app.dialog4.WeightUpdateListener;

import app.base.StringDecoder;

import steptracker.stepcounter.pedometer.R;


import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

/**
 * Handles Google Sign-In, Firebase sign-in, sign-out and session checks for an Activity.
 */
public class GoogleSignInHelper extends Handler implements CallbackRegistry {

    /**
     * Tag for the instance's own log calls and for the raw-value log in isSameAccount.
     */
    private final static String logTag = StringDecoder.decode("","");
    /**
     * Created lazily by getInstance and reset by clearInstance; both take lock while they create
     * or reset it.
     */
    private static GoogleSignInHelper instance = null;
    /**
     * Serves only as the monitor object for synchronized blocks; its contents are never read.
     */
    private static final Object lock = new byte[0];

    /**
     * Passed to requestIdToken in createTokenClient, so accounts from the token client carry an ID
     * token that GoogleAuthProvider.getCredential can turn into a Firebase credential.
     */
    public static final String serverClientId = StringDecoder.decode("","");

    /**
     * Obtained once in the constructor after checkPlayServices, and used by handleSignedInAccount;
     * the static helpers call FirebaseAuth.getInstance() themselves.
     */
    private FirebaseAuth firebaseAuth;
    /**
     * Held weakly so the long-lived singleton does not keep a destroyed Activity alive; the
     * sign-in entry points and handleMessage return early once it has been cleared, and
     * setActivity swaps in a new one.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Shown only while a silent sign-in task is still pending, and dismissed by handleMessage when
     * the matching result message arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Cached by getEmailClient and set back to null by finishSignIn, so the next flow builds a
     * client with the savedEmail current at that time.
     */
    private GoogleSignInClient emailSignInClient;
    /**
     * Cached by getTokenClient and cleared by finishSignIn for the same reason as
     * emailSignInClient.
     */
    private GoogleSignInClient tokenSignInClient;

    /**
     * Request codes for startActivityForResult in handleMessage, matched again in
     * onActivityResult; silentRequestCode and interactiveRequestCode share one branch there.
     */
    private final int silentRequestCode = 205;
    private final int interactiveRequestCode = 207;
    private final int recoveryRequestCode = 208;
    /**
     * Used for the token client's picker; its result resumes the flow through signIn(true).
     */
    private final int tokenRequestCode = 209;

    // Message.what codes
    private final int resultMessageWhat = 100;
    /**
     * Posted by handleSignedInAccount only when interactive is TRUE; handleMessage turns it into a
     * broadcast carrying code 10.
     */
    private final int refreshMessageWhat = 101;

    // Message.arg1 result codes
    private final int successArg = 1;
    /**
     * Shared by every failure path; handleMessage clears savedEmail, broadcasts code 12 and
     * reports through notifyFailure with is_silent false.
     */
    private final int failureArg = 7;

    /**
     * msg.obj carries the email client's sign-in Intent, which handleMessage starts with
     * interactiveRequestCode.
     */
    private final int launchIntentArg = 3;
    /**
     * msg.obj carries the token client's sign-in Intent, which handleMessage starts with
     * tokenRequestCode.
     */
    private final int tokenReadyArg = 4;
    /**
     * Carries no obj; handleMessage clears savedEmail and broadcasts code 11.
     */
    private final int resolvableArg = 5;
    /**
     * Firebase sign-in with the Google credential succeeded; handleMessage treats it the same as
     * successArg.
     */
    private final int accountReadyArg = 8;
    /**
     * Posted when a silent sign-in fails with status 5; handleMessage broadcasts code 19 and
     * finishes with status code 5.
     */
    private final int accountConflictArg = 9;

    /**
     * Loaded from the stored account name in the constructor and replaced by the account picked in
     * onActivityResult; failure paths reset it to "", which signIn treats as having no saved
     * account.
     */
    private String savedEmail = "";
    /**
     * Stored by onMessage and attached as an extra to the failure broadcasts sent from
     * handleMessage.
     */
    private String extraData;
    /**
     * Three states: null when unset or after the progress dialog was dismissed, otherwise the mode
     * signIn was called with; handleSignedInAccount posts the refresh message only when it is
     * TRUE.
     */
    private Boolean interactive = null;

    /**
     * Set by setSilentMode and reset to false when a silentRequestCode result arrives.
     */
    private boolean silentRetried = false;
    /**
     * Makes signIn launch the token picker at most once; a tokenRequestCode result in
     * onActivityResult resets it.
     */
    private boolean fallbackTried = false;
    private boolean signingIn = false;

    // The actual result callback
    private app.backup.Callback resultCallback = null;

    /**
     * Private because only getInstance creates the helper. checkPlayServices runs before
     * FirebaseAuth.getInstance() because that call needs the default FirebaseApp to exist.
     */
    private GoogleSignInHelper(Activity activity)
    {
        activityRef = new WeakReference<>(activity);
        savedEmail = StepUtils.getGoogleDriveAccountName(activity);
        checkPlayServices(activity);
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Reports with status code -1. handleMessage also calls it on the success path with is_silent
     * true, so the name does not decide the outcome the callback sees.
     */
    private void notifyFailure(boolean is_silent, String status) {
        finishSignIn(is_silent, status, -1);
    }

    /**
     * Fires the stored callback at most once and then drops it, so a later result with no new
     * callback only clears the clients. Clearing both cached clients makes the next flow rebuild
     * them with the current savedEmail.
     */
    private void finishSignIn(boolean is_silent, String status, int statusCode) {
        if (resultCallback != null) {
            resultCallback.onResult(is_silent, status, statusCode);
            resultCallback = null;
        }
        tokenSignInClient = null;
        emailSignInClient = null;
    }

    /**
     * All instance logging goes to AppLogger at debug level.
     */
    private static void logInfo(String TAG, String msg) {
        AppLogger.getInstance().debug(TAG, msg);
    }

    /**
     * Only stores the value; handleMessage reads it later when it builds failure broadcasts.
     */
    @Override
    public void onMessage(String extraData) {
        this.extraData = extraData;
    }

    /**
     * The callback is stored before signIn starts. Calling this again before the flow ends
     * replaces the earlier callback, which then never hears a result.
     */
    @Override
    public void signInWithCallback(final app.backup.Callback result_callback) {
        resultCallback = result_callback;
        signIn(false);
    }

    /**
     * Same callback handling as signInWithCallback, but runs signInSilently, which uses the email
     * client and checks scopes.
     */
    @Override
    public void signInSilentlyWithCallback(final app.backup.Callback result_callback) {
        resultCallback = result_callback;
        signInSilently();
    }

    /**
     * Runs a silent sign-in with the token client and uses its ID token to reauthenticate the
     * current Firebase user. It then calls reloadCurrentUser again with the same error_indices
     * array, so the shared counter ends the reload-and-retry loop. When callback is non-null, each
     * path ends with exactly one onApplied or onSkipped call.
     */
    private static void trySilentSignIn(Activity context, WeightUpdateListener callback, String email, int [] error_indices) {
        AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
        GoogleSignInClient client = createTokenClient(context, email);
        Task<GoogleSignInAccount> task = client.silentSignIn();

        // With the Activity overload, the library removes the listener when the activity stops, so
        // no callback fires after that point.
        task.addOnCompleteListener(context, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                FirebaseUser user = firebaseAuth.getCurrentUser();

                // A Firebase user is needed to reauthenticate and a successful task is needed for
                // the ID token; if either is missing the code drops to the failure handling below.
                if (task.isSuccessful() && user != null) {
                    AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
                    AppLogger.getInstance().logStep(context, StringDecoder.decode("",""));
                    try {
                        GoogleSignInAccount account = task.getResult();
                        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                        // Reauthentication is asynchronous, and the return that follows keeps the
                        // code from also running the failure handling below.
                        user.reauthenticate(credential).addOnCompleteListener(reauthTask -> {
                            if (reauthTask.isSuccessful()) {
                                AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
                                AppLogger.getInstance().logStep(context, StringDecoder.decode("",""));
                                reloadCurrentUser(context, callback, error_indices);
                            } else {
                                AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
                                if (callback != null) {
                                    callback.onSkipped(context, true);
                                }
                            }
                        });
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onSkipped(context, true);
                        }
                        return;
                    }
                }

                // Silent sign-in failed
                AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("","") + task.getException());
                AppLogger.getInstance().logStep(context, StringDecoder.decode("",""));
                // Status 5 is reported as applied rather than skipped, so the caller goes on as if
                // nothing more were needed.
                if (task.getException() instanceof com.google.android.gms.common.api.ApiException) {
                    com.google.android.gms.common.api.ApiException apiException = (com.google.android.gms.common.api.ApiException) task.getException();
                    if (apiException.getStatusCode() == 5) {
                        AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
                        AppLogger.getInstance().logStep(context, StringDecoder.decode("",""));
                        if (callback != null) {
                            callback.onApplied(context, true);
                        }
                        return;
                    }
                }

                // Any other silent sign-in failure, including a successful task with no Firebase
                // user, ends here.
                if (callback != null) {
                    callback.onSkipped(context, true);
                }
            }
        });
    }

    /**
     * Clears the saved account name and notifies the callback.
     */
    public static void clearSavedAccount(Activity context, WeightUpdateListener callback) {
        // Get the current account before clearing
        String current_account = StepUtils.getGoogleDriveAccountName(context);
        // Reads the stored account first, because the value is cleared next and is still needed to
        // build the revoke client.
        AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("","") + current_account);

        // With nothing stored, the method reports applied right away, without writing,
        // broadcasting or revoking.
        if (android.text.TextUtils.isEmpty(current_account)) {
            if (callback != null) {
                callback.onApplied(context, true);
            }
            return;
        }

        // Clear the saved account name locally
        StepUtils.putStringSafe(context, StringDecoder.decode("",""),"");

        // Sent after the stored name has been cleared, so receivers that read it see the empty
        // value.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(StringDecoder.decode("","")));

        // The client is built for the account that was just cleared. Its revokeAccess result is
        // only logged and the callback does not wait for it, so revocation may still be pending
        // when onApplied runs.
        GoogleSignInClient client = createTokenClient(context, current_account);
        client.revokeAccess()
                .addOnCompleteListener(context, task -> {
                    AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
                });

        if (callback != null) {
            callback.onApplied(context, true);
        }
    }

    /**
     * Reload the current Firebase user to get fresh credentials
     */
    public static void reloadCurrentUser(Activity context, WeightUpdateListener callback, int [] error_indices) {
        // Reloads the Firebase user to refresh its state. It counts attempts in error_indices[0]
        // and allows at most two reloads per chain, with trySilentSignIn as the retry for an
        // invalid-user error.
        AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));

        FirebaseAuth firebase_auth = FirebaseAuth.getInstance();
        FirebaseUser user = firebase_auth.getCurrentUser();

        // With no signed-in Firebase user there is nothing to reload, so the call is skipped.
        if (user == null) {
            AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
            AppLogger.getInstance().logStep(context, StringDecoder.decode("",""));
            if (callback != null) {
                callback.onSkipped(context, true);
            }
            return;
        }

        String email = user.getEmail();
        // The network check comes before the counter increment, so a run skipped while offline
        // does not use up an attempt.
        if (!guide.AppUtils.isNetworkAvailable(context)) {
            AppLogger.getInstance().logStep(context, StringDecoder.decode("",""));
            if (callback != null) {
                callback.onSkipped(context, true);
            }
            return;
        }

        // The array is a shared mutable counter; without at least one slot the retry limit cannot
        // be tracked, so the call is skipped.
        if (error_indices == null || error_indices.length == 0) {
            if (callback != null) {
                callback.onSkipped(context, true);
            }
            return;
        }

        // The counter is incremented before the limit check. Starting from new int[]{0}, the first
        // call makes it 1 and reloads, the call after one trySilentSignIn round makes it 2 and
        // reloads, and a third call makes it 3 and skips.
        error_indices[0]++;
        AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("","") + error_indices[0] + StringDecoder.decode("",""));
        AppLogger.getInstance().logStep(context, StringDecoder.decode("","") + error_indices[0] + StringDecoder.decode("","") + StepUtils.encodeBase64(email) + StringDecoder.decode("","") + StepUtils.encodeBase64(user.getUid()));

        if (error_indices[0] <= 2) {
            user.reload()
                    .addOnCompleteListener(reload_task -> {
                        // The reload outcome is logged before branching, so the log shows it
                        // whichever path is taken.
                        AppLogger.getInstance().logStep(context, StringDecoder.decode("","") + reload_task.isSuccessful());
                        // A successful reload clears the stored account, and clearSavedAccount is
                        // the one that reports onApplied.
                        if (reload_task.isSuccessful()) {
                            AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
                            clearSavedAccount(context, callback);
                            return;
                        }

                        Exception e = reload_task.getException();
                        // Check if we need interactive re-authentication
                        if (e instanceof FirebaseAuthInvalidUserException && !android.text.TextUtils.isEmpty(email)) {
                            AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("","") + e);
                            AppLogger.getInstance().logStep(context, StringDecoder.decode("",""));

                            // Try a silent sign-in and reauthenticate with its token
                            trySilentSignIn(context, callback, email, error_indices);
                            return;
                        }
                        AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("","") + e);

                        if (callback != null) {
                            callback.onSkipped(context, true);
                        }
                    });
            return;
        }

        // Reached once the counter has passed 2, which stops the reload and silent sign-in cycle.
        if (callback != null) {
            callback.onSkipped(context, true);
        }
    }

    /**
     * Checks that the stored account matches the Firebase user and deletes the user's backup in storage.
     */
    public static void refreshUserSession(Activity context, boolean enable_interactive, WeightUpdateListener callback) {
        // Deletes the storage object kept under the user's id, but only when the stored account
        // matches the Firebase user and the device is online. In interactive mode it then reloads
        // the user.
        AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("","") + enable_interactive);

        // Make sure Firebase is initialized
        checkPlayServices(context);

        // Firebase was made available by checkPlayServices just before, so getInstance here can
        // find the default app.
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        // With no Firebase user there is nothing to delete, and this counts as applied rather than
        // skipped.
        if (user == null) {
            AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
            AppLogger.getInstance().logStep(context, StringDecoder.decode("",""));
            if (callback != null) {
                callback.onApplied(context, enable_interactive);
            }
            return;
        }

        // This is the root reference; the user's path is built under it only after the account and
        // network checks pass.
        final StorageReference storage = FirebaseStorage
                .getInstance()
                .getReference();

        String stored_email = StepUtils.getGoogleDriveAccountName(context);
        final String current_email = user.getEmail();
        AppLogger.getInstance().logStep(context, StringDecoder.decode("","") + StepUtils.encodeBase64(stored_email) + StringDecoder.decode("","") + StepUtils.encodeBase64(current_email) + StringDecoder.decode("","") + StepUtils.encodeBase64(user.getUid()) + StringDecoder.decode("","") + enable_interactive);

        // An empty stored name or a different account also counts as applied, and nothing is
        // deleted.
        if (android.text.TextUtils.isEmpty(stored_email) || !isSameAccount(stored_email, current_email)) {
            AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
            if (callback != null) {
                callback.onApplied(context, enable_interactive);
            }
            return;
        }

        // Offline is the one pre-check that reports skipped, so the caller can retry later.
        if (!guide.AppUtils.isNetworkAvailable(context)) {
            AppLogger.getInstance().logStep(context, StringDecoder.decode("",""));
            if (callback != null) {
                callback.onSkipped(context, enable_interactive);
            }
            return;
        }

        final String userId = user.getUid();
        // The path is the user id placed between two fixed strings, so each Firebase user has a
        // separate object.
        StorageReference userRoot = storage.child(StringDecoder.decode("","") + userId + StringDecoder.decode("",""));

        // The deletion is asynchronous, and the callback runs only from this listener.
        userRoot.delete().addOnCompleteListener(task -> {
            AppLogger.getInstance().logStep(context, StringDecoder.decode("","") + task.isSuccessful());
            if (task.isSuccessful()) {
                AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
                // A fresh counter new int[]{0} gives the reload chain its full two attempts.
                if (enable_interactive) {
                    // The backup is deleted; refresh the user's credentials
                    reloadCurrentUser(context, callback, new int[]{0});
                } else {
                    if (callback != null) {
                        callback.onApplied(context, false);
                    }
                }
            } else {
                AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("","") + task.getException());
                Exception e = task.getException();
                boolean notFound = false;
                if (e instanceof StorageException) {
                    int code = ((StorageException) e).getErrorCode();
                    // These three error codes are treated as not found, and that is handled like a
                    // successful deletion. With a null callback this failure branch does nothing
                    // at all, not even the reload, while the success branch still reloads.
                    notFound = (code == -13010 || code == -13011 || code == -13012);
                }

                if (callback != null) {
                    if (notFound) {
                        if (enable_interactive) {
                            AppLogger.getInstance().logStep(context, StringDecoder.decode("",""));
                            reloadCurrentUser(context, callback, new int[]{0});
                        } else {
                            callback.onApplied(context, false);
                        }
                    } else {
                        // Any other storage error is reported as skipped, with the same
                        // interactive flag passed back.
                        callback.onSkipped(context, enable_interactive);
                    }
                }
            }
        });
    }


    /**
     * FirebaseApp.getInstance() throws IllegalStateException when the default app does not exist
     * yet, and only in that case is initializeApp tried. It returns "" when the app already exists
     * and a different fixed string for a successful or failed initialization; the callers shown
     * here ignore the result.
     */
    public static String checkPlayServices(Context context) {
        try {
            FirebaseApp.getInstance();
            return "";
        } catch (IllegalStateException firebaseNotInitialized) {
            try {
                FirebaseApp.initializeApp(context);
                return StringDecoder.decode("","");
            } catch (Throwable error) {
                LogUtils.logError(context, StringDecoder.decode("",""), error, false);
                return StringDecoder.decode("","");
            }
        }
    }

    /**
     * Deletes the user's backup in storage and posts to the handler whether that worked.
     */
    public static void verifySession(Context context, final Handler _handler, final int msg) {
        StringDecoder.decode("","");
        checkPlayServices(context);
        // If there is no Firebase user or the account does not match, the method only logs and the
        // handler never gets a message, so a caller must not wait for one.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            StorageReference storage = FirebaseStorage.getInstance().getReference();
            String storedEmail = StepUtils.getGoogleDriveAccountName(context);
            String currentEmail = user.getEmail();
            // isSameAccount returns false for an empty name, so together with the null check an
            // unset stored account never triggers the deletion.
            if (storedEmail != null && isSameAccount(storedEmail, currentEmail)) {
                AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("","") + storedEmail);
                String userId = user.getUid();
                storage.child(StringDecoder.decode("","") + userId + StringDecoder.decode("","")).delete().addOnCompleteListener(new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(Task<Void> task) {
                        AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("","") + task.isSuccessful());
                        if (_handler != null) {
                            // obtainMessage(what, obj) puts msg in what and the boxed Boolean
                            // success in obj.
                            _handler.obtainMessage(msg, task.isSuccessful()).sendToTarget();
                        }
                    }
                });
            } else {
                AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("","") + currentEmail + StringDecoder.decode("","") + storedEmail);
            }
        } else {
            AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
        }
    }

    /**
     * Saves the account's id, display name and photo URL, comparing each with the stored value and
     * writing only when it differs. An account without a photo gives a null URL.
     */
    private static void storeAccountInfo(GoogleSignInAccount account, Context context) {
        String name = account.getId();
        if (!StepUtils.getOrSetString(context, StringDecoder.decode("","")).equals(name)) {
            StepUtils.putStringSafe(context, StringDecoder.decode("",""), name);
        }
        String displayName = account.getDisplayName();
        if (!StepUtils.getOrSetString(context, StringDecoder.decode("","")).equals(displayName)) {
            StepUtils.putStringSafe(context, StringDecoder.decode("",""), displayName);
        }
        Uri photoUri = account.getPhotoUrl();
        String photoUrl = photoUri != null ? photoUri.toString() : null;
        if (!StepUtils.getOrSetString(context, StringDecoder.decode("","")).equals(photoUrl)) {
            StepUtils.putStringSafe(context, StringDecoder.decode("","") , photoUrl);
        }
    }

    /**
     * Static accessors that the anonymous listener in handleSignedInAccount uses to reach instance
     * state.
     */
    static WeakReference getActivityRef(GoogleSignInHelper that) {
        return that.activityRef;
    }

    static Boolean getInteractive(GoogleSignInHelper that) {
        return that.interactive;
    }

    static void logSignIn(String TAG, String msg) {
        logInfo(TAG, msg);
    }

    /**
     * Pending messages are removed before the reference is dropped, so queued results are not
     * delivered to a helper nobody holds. The next getInstance with a non-null activity builds a
     * fresh one.
     */
    public static void clearInstance() {
        synchronized (lock) {
            if (instance != null) {
                instance.removeCallbacksAndMessages(null);
            }
            instance = null;
        }
    }

    /**
     * Turns the Google account's ID token into a Firebase credential and signs in with it. The
     * outcome is posted as accountReadyArg or failureArg; in interactive mode a refresh message is
     * also posted first, and since both go through this Handler's queue the refresh is handled
     * first.
     */
    private void handleSignedInAccount(GoogleSignInAccount account) {
        logInfo(logTag, StringDecoder.decode("","") + account.getId());
        final Activity activity = activityRef.get();
        // If the activity is gone, nothing is posted and the result callback is not called for
        // this attempt.
        if (activity == null) {
            return;
        }
        LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                Message msg = Message.obtain();
                msg.what = resultMessageWhat;
                boolean result = task.isSuccessful();
                logSignIn(StringDecoder.decode("",""), StringDecoder.decode("","") + result);
                if (result) {
                    msg.arg1 = accountReadyArg;
                    // Both calls are needed because interactive may be null, and unboxing null
                    // would throw.
                    if (getInteractive(GoogleSignInHelper.this) != null && getInteractive(GoogleSignInHelper.this)) {
                        sendEmptyMessage(refreshMessageWhat);
                    }
                    AppLogger.getInstance().logTagged(activity, StringDecoder.decode("",""), StringDecoder.decode("",""));
                } else {
                    msg.arg1 = failureArg;
                    // The exception is reported to the crash reporter, and its message, or "" when
                    // there is none, goes into the tagged log.
                    CrashReporter.getInstance().logException((Context) getActivityRef(GoogleSignInHelper.this).get(), task.getException());
                    Throwable t = task.getException();
                    String errorMessage;

                    if (t != null) {
                        errorMessage = t.getMessage();
                    } else {
                        errorMessage = "";
                    }
                    AppLogger.getInstance().logTagged(activity, StringDecoder.decode("",""), StringDecoder.decode("","") + errorMessage);
                }
                // The weak reference is read again because this listener runs later, when the
                // activity may already be gone.
                if (getActivityRef(GoogleSignInHelper.this).get() != null) {
                    LogUtils.logEvent((Context) getActivityRef(GoogleSignInHelper.this).get(), StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("","") + (result ? StringDecoder.decode("","") : StringDecoder.decode("","")), null);
                }
                sendMessage(msg);
            }
        });
    }

    /**
     * Builds an OAuth2 credential with a single scope only when none is passed in, then always
     * sets the given account on it. A credential that is passed in is returned with only its
     * account changed.
     */
    public static GoogleAccountCredential ensureCredential(Context context, GoogleAccountCredential credential, Account account) {
        if (credential == null) {
            ArrayList<String> scopeList = new ArrayList<>();
            scopeList.add(StringDecoder.decode("",""));
            credential = GoogleAccountCredential.usingOAuth2(context, scopeList);
        }
        credential.setSelectedAccount(account);
        return credential;
    }

    /**
     * Asks for email, profile and one extra scope but no ID token. The account name is set only
     * when email is non-empty, so an empty email leaves the account choice to the library.
     */
    public static GoogleSignInClient createEmailClient(Activity activity, String email) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestScopes(new Scope(StringDecoder.decode("","")));
        if (!TextUtils.isEmpty(email)) {
            builder.setAccountName(email);
        }
        return GoogleSignIn.getClient(activity, builder.build());
    }

    /**
     * Asks for an ID token for serverClientId plus the email. This is the client whose accounts
     * handleSignedInAccount can use for Firebase.
     */
    public static GoogleSignInClient createTokenClient(Activity activity, String email) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail();
        if (!TextUtils.isEmpty(email)) {
            builder.setAccountName(email);
        }
        return GoogleSignIn.getClient(activity, builder.build());
    }

    /**
     * Uses double-checked locking. With a null activity it never creates anything and just returns
     * the current instance or null, which handleMessage uses to test whether the helper was
     * cleared. An existing instance keeps its activity until setActivity is called.
     */
    public static GoogleSignInHelper getInstance(Activity activity) {
        if (null == instance && null != activity) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new GoogleSignInHelper(activity);
                }
            }
        }

        return instance;
    }

    /**
     * email is used only when the client is first built; later calls get the cached client until
     * finishSignIn clears it.
     */
    private GoogleSignInClient getEmailClient(Activity activity, String email) {
        if (emailSignInClient == null) {
            emailSignInClient = createEmailClient(activity, email);
        }
        return emailSignInClient;
    }

    /**
     * Same caching as getEmailClient, so savedEmail changes take effect only after finishSignIn
     * has cleared the cache.
     */
    private GoogleSignInClient getTokenClient(Activity activity, String email) {
        if (tokenSignInClient == null) {
            tokenSignInClient = createTokenClient(activity, email);
        }
        return tokenSignInClient;
    }

    /**
     * Compares two account names up to the first occurrence of a separator, ignoring case.
     */
    public static boolean isSameAccount(String email, String otherEmail) {

        // Raw account names reach the system log only when StepUtils.isNotRestricted() allows it.
        if (StepUtils.isNotRestricted()) {
            Log.i(logTag, StringDecoder.decode("","") + email + StringDecoder.decode("","") + otherEmail);
        }

        // An empty or null name on either side gives false, so two unset accounts never count as
        // the same.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(otherEmail)) {
            return false;
        }

        // Each name is cut at the first occurrence of the separator, and a name without the
        // separator is compared whole. For example, "Foo" and "foo" without separators compare
        // equal because equalsIgnoreCase ignores case.
        String pre_at_email = email.contains(StringDecoder.decode("","")) ? email.substring(0, email.indexOf(StringDecoder.decode("",""))) : email;
        String pre_at_other_email = otherEmail.contains(StringDecoder.decode("","")) ? otherEmail.substring(0, otherEmail.indexOf(StringDecoder.decode("",""))) : otherEmail;

        return pre_at_email.equalsIgnoreCase(pre_at_other_email);
    }

    /**
     * Handles the result of the silent sign-in started by signIn
     */
    public void onSignInResult(Task<GoogleSignInAccount> task) {
        // Takes the result of the token client's silent sign-in from signIn. A success goes to
        // handleSignedInAccount for the Firebase step, and each failure becomes a result message.
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        try {
            // getResult(ApiException.class) rethrows a task failure of that type as ApiException;
            // any other failure reaches the generic catch below.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            handleSignedInAccount(account);
        } catch (ApiException e) {
            if (e instanceof ResolvableApiException) {
                AppLogger.getInstance().logTagged(activity, logTag, StringDecoder.decode("",""));
            }
            AppLogger.getInstance().logTagged(activity, logTag, StringDecoder.decode("","") + e);
            int statusCode = e.getStatusCode();
            // Status 4 or 6 posts tokenReadyArg with the token client's picker Intent for
            // savedEmail, so handleMessage starts it with tokenRequestCode.
            if (statusCode == 4 || statusCode == 6) {
                logInfo(logTag, StringDecoder.decode("",""));
                LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
                Message msg = Message.obtain();
                msg.what = resultMessageWhat;
                msg.arg1 = tokenReadyArg;
                msg.obj = getTokenClient(activity, savedEmail).getSignInIntent();
                sendMessage(msg);
                AppLogger.getInstance().logTagged(activity, logTag, StringDecoder.decode("","") + statusCode);

            } else if (statusCode == 7) {

                // Status 7 posts resolvableArg with no Intent, so the user is not shown a picker.
                Message msg = Message.obtain();
                msg.what = resultMessageWhat;
                msg.arg1 = resolvableArg;
                LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
                sendMessage(msg);
                AppLogger.getInstance().logTagged(activity, logTag, StringDecoder.decode("","") + msg.arg1);

            } else {

                // Every other status is treated as a failure and sent to the crash reporter.
                Message msg = Message.obtain();
                msg.what = resultMessageWhat;

                msg.arg1 = failureArg;

                CrashReporter.getInstance().logException(activity, e);
                LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
                sendMessage(msg);
                AppLogger.getInstance().logTagged(activity, logTag, StringDecoder.decode("","") + msg.arg1);
            }
        } catch (Exception ex) {
            // A non-API exception, for example from handleSignedInAccount, is reported as a
            // failure too.
            Message msg = Message.obtain();
            msg.what = resultMessageWhat;
            msg.arg1 = failureArg;
            CrashReporter.getInstance().logException(activity, ex);
            sendMessage(msg);
            LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
            AppLogger.getInstance().logTagged(activity, logTag, StringDecoder.decode("","") + ex);
        }
    }

    /**
     * Logs the request code; permissions are not handled here.
     */
    public boolean onRequestPermissionsResult(Activity c, int request_code, String[] permissions, int[] results) {
        // Always returns false, so the caller treats the permission result as not handled here.
        logInfo(logTag, StringDecoder.decode("","") + request_code);
        return false;
    }

    /**
     * Signs out asynchronously
     */
    public void signOut2(final SignOutCallback signout_callback) {
        // Nothing happens if the activity is gone at call time. The client is built without an
        // account name, and the callback runs from a listener tied to the activity.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        GoogleSignInClient client = createTokenClient(activity, "");
        client.signOut().addOnCompleteListener(activity, task -> {
            AppLogger.getInstance().debug(StringDecoder.decode("",""), StringDecoder.decode("",""));
            if (signout_callback != null) {
                signout_callback.onSignedOut();
            }
        });
    }

    /** Set by the sync service when a run starts. */
    public void setSilentMode(boolean silent) {
        // Only sets silentRetried; nothing else is changed here.
        silentRetried = silent;
    }

    /**
     * A null activity is ignored and the previous reference is kept.
     */
    public void setActivity(Activity activity) {
        if (activity != null) {
            activityRef = new WeakReference<Activity>(activity);
        }
    }

    /**
     * Sends the update broadcast, and a second one when requested
     */
    public void broadcastUpdate(boolean is_silent) {
        // The second broadcast goes out only when is_silent is true; onActivityResult failures
        // pass true, and handleMessage passes false.
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent(StringDecoder.decode("","")));
        if (is_silent) {
            LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(new Intent(StringDecoder.decode("","")));
        }
    }

    /**
     * Returns "" after any flow that cleared savedEmail, and whatever account onActivityResult
     * last stored.
     */
    public String getEmail() {
        return savedEmail;
    }

    /**
     * Signs in to Firebase with the saved Google account, or launches the account picker when there is none
     */
    public void signIn(final boolean interactive_mode) {
        // Signs in to Firebase through the token client's silent sign-in when a saved account
        // exists and matches the current Firebase user. Otherwise it signs out of Firebase and
        // posts the token picker, at most once until its result arrives.
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        final FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        boolean isEmailChanged = false;
        // A Firebase user for a different account is signed out and isEmailChanged is set, which
        // sends the flow to the picker branch below.
        if (!savedEmail.equalsIgnoreCase("")) {
            if (user != null) {
                String currentEmail = user.getEmail();
                logInfo(logTag, StringDecoder.decode("","") + currentEmail + StringDecoder.decode("","") + savedEmail);
                if (!isSameAccount(savedEmail, currentEmail)) {
                    auth.signOut();
                    isEmailChanged = true;
                }
            }
            logInfo(logTag, StringDecoder.decode("","") + savedEmail);
        }
        if (!savedEmail.equalsIgnoreCase("") && !isEmailChanged) {
            try {
                // silentSignIn may return an already finished task. isSuccessful() is false both
                // when it failed and when it is still pending, and both cases go to the listener
                // branch.
                final Task<GoogleSignInAccount> task = getTokenClient(activity, savedEmail).silentSignIn();
                boolean isSuccess = task.isSuccessful();
                AppLogger.getInstance().logTagged(activity, logTag, StringDecoder.decode("","") + isSuccess);
                LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
                // interactive is set before either branch, so handleSignedInAccount can read it on
                // the immediate-success path as well.
                this.interactive = interactive_mode;
                if (isSuccess) {
                    GoogleSignInAccount account = task.getResult();

                    handleSignedInAccount(account);
                } else {
                    // The dialog stays up until handleMessage dismisses it on the result message
                    // that onSignInResult posts.
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(activity.getString(R.string.syncing) + StringDecoder.decode("",""));
                    progressDialog.show();
                    task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            onSignInResult(task);
                        }
                    });
                }
            } catch (Exception e) {
                // A synchronous failure while starting the task is reported through the normal
                // failure message, so the callback still fires.
                Message msg = Message.obtain();
                msg.what = resultMessageWhat;
                msg.arg1 = failureArg;
                msg.obj = StringDecoder.decode("","");

                sendMessage(msg);
                CrashReporter.getInstance().logException(activity, e);
                LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
            }
        } else {
            // fallbackTried keeps this branch from launching the picker twice; until a
            // tokenRequestCode result resets it, later calls here only log.
            if (! fallbackTried) {
                fallbackTried = true;
                try {
                    logInfo(logTag, StringDecoder.decode("",""));
                    Message msg = Message.obtain();
                    msg.what = resultMessageWhat;
                    msg.arg1 = tokenReadyArg;
                    if (user != null) {
                        // Signs out any Firebase user before the picker so the chosen account does
                        // not mix with the old session.
                        auth.signOut();
                    }
                    msg.obj = getTokenClient(activity, savedEmail).getSignInIntent();
                    sendMessage(msg);
                } catch (Exception throwable) {
                    throwable.printStackTrace();
                }
            }
            AppLogger.getInstance().logTagged(activity, logTag, StringDecoder.decode("","") + StepUtils.encodeBase64(savedEmail));
            LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
        }
    }

    /**
     * Starts a silent sign-in
     */
    public void signInSilently() {
        // Runs a silent sign-in with the email client. An account that has the required scope and
        // no disabling flag succeeds directly; otherwise the email picker is posted so the user
        // can grant access.
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // Keep the saved email only if it matches the last signed-in account
        GoogleSignInAccount existingAccount = GoogleSignIn.getLastSignedInAccount(activity);
        boolean previous_account_compare = false;
        if (existingAccount != null) {
            Account acc = existingAccount.getAccount();
            if (acc != null) {
                previous_account_compare = isSameAccount(savedEmail, acc.name);
            }
        }

        // The saved email is kept only if it matches the last signed-in Google account; with no
        // such account it is cleared, and the email client is then built without an account name.
        if (!savedEmail.equalsIgnoreCase("")) {
            if (! previous_account_compare) {
                savedEmail = "";
            }
            logInfo(logTag, StringDecoder.decode("","") + savedEmail);
        }

        try {
            logInfo(logTag, StringDecoder.decode("","") + savedEmail);
            // The email client may already be cached from an earlier call, in which case the
            // savedEmail just computed is not applied to it.
            final Task<GoogleSignInAccount> task = getEmailClient(activity, savedEmail).silentSignIn();
            boolean isSuccess = task.isSuccessful();
            logInfo(logTag, StringDecoder.decode("","") + isSuccess);
            LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
            if (isSuccess) {
                GoogleSignInAccount account = task.getResult();
                storeAccountInfo(account, activity);
                Message msg = Message.obtain();
                msg.what = resultMessageWhat;
                Set<Scope> scopes = account.getGrantedScopes();
                boolean drive_access_disabled = StepUtils.getBooleanSafe(activity, StringDecoder.decode("",""), false);
                // Success needs both the specific granted scope and the stored disable flag unset;
                // if either fails, the picker is posted to request access.
                if (scopes.contains(new Scope(StringDecoder.decode("",""))) && ! drive_access_disabled) {
                    logInfo(logTag, StringDecoder.decode("",""));
                    msg.arg1 = successArg;
                    LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
                } else {

                    logInfo(logTag, StringDecoder.decode("","") + drive_access_disabled);

                    // The stored flag is reset to false before the picker is posted, so after the
                    // user grants access the next check can succeed.
                    StepUtils.saveBoolean(activity,StringDecoder.decode("","") ,false);

                    msg.arg1 = launchIntentArg;
                    msg.obj = getEmailClient(activity, savedEmail).getSignInIntent();
                    LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
                }
                sendMessage(msg);
            } else {
                // A pending task shows the dialog and defers to onSilentSignInResult, which posts
                // the result message that dismisses it.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.syncing) + StringDecoder.decode("",""));
                progressDialog.show();
                task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        onSilentSignInResult(task);
                    }
                });
            }
        } catch (Exception e) {
            // A synchronous failure becomes a failure message, so handleMessage still reports to
            // the callback.
            Message msg = Message.obtain();
            msg.what = resultMessageWhat;
            msg.arg1 = failureArg;
            msg.obj = StringDecoder.decode("","");

            sendMessage(msg);
            CrashReporter.getInstance().logException(activity, e);
            LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
        }
    }

    /**
     * Handles activity results from the sign-in flows
     */
    public boolean onActivityResult(int request_code, int result_code, Intent data) {
        // Must be called by the activity for the codes handleMessage starts. It returns true when
        // the code was handled and false otherwise.
        logInfo(logTag, StringDecoder.decode("","") + request_code + StringDecoder.decode("","") + result_code);
        switch (request_code) {
            case silentRequestCode:
                // No break, so a silent result is handled by the interactive branch right below.
                silentRetried = false;
                // falls through
            case interactiveRequestCode:
                try {
                    // getResult throws ApiException when the picker was cancelled or failed, which
                    // sends the flow to the catch block.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    // The picked email is saved and signInSilently runs again, so the chosen
                    // account goes through the scope check.
                    savedEmail = account.getEmail();
                    if (savedEmail != null && !savedEmail.equalsIgnoreCase("")) {
                        StepUtils.setGoogleDriveAccountName( activityRef.get(), savedEmail);
                    }
                    signInSilently();
                } catch (Throwable t) {
                    savedEmail = "";
                    broadcastUpdate(true);
                    LogUtils.logEvent(activityRef.get(), StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
                    // Status 5 with a live activity reaches the callback with status code 5; other
                    // failures get -1 through notifyFailure.
                    if (t instanceof  ApiException && ((com.google.android.gms.common.api.ApiException) t).getStatusCode() == 5 && activityRef.get() != null) {
                        finishSignIn(false, StringDecoder.decode("","") + t.getMessage(), 5);
                    } else {
                        notifyFailure(false, StringDecoder.decode("","") + t.getMessage());
                    }
                }
                return true;
            case tokenRequestCode:
                // Reset before the result is read, so a later signIn can launch the token picker
                // again even when this result failed.
                fallbackTried = false;
                try {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    savedEmail = account.getEmail();
                    if (savedEmail != null && !savedEmail.equalsIgnoreCase("")) {
                        StepUtils.setGoogleDriveAccountName( activityRef.get(), savedEmail);
                        AppLogger.getInstance().logTagged(activityRef.get(),logTag, StringDecoder.decode("","") + StepUtils.encodeBase64(savedEmail));
                    }
                    // With savedEmail now set, signIn(true) takes the silent branch, and because
                    // interactive is true a success also posts the refresh message.
                    signIn(true);
                } catch (Throwable t) {
                    savedEmail = "";
                    broadcastUpdate(true);
                    notifyFailure(false, StringDecoder.decode("","") + t.getMessage());
                    LogUtils.logEvent(activityRef.get(), StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
                    AppLogger.getInstance().logTagged(activityRef.get(),logTag, StringDecoder.decode("","") + t.getMessage());
                }
                return true;

            // Other request codes are not handled here, which lets the activity handle them
            // itself.
            default:
                return false;
        }
    }

    /**
     * Handler for a result from a silent sign in
     */
    public void onSilentSignInResult(Task<GoogleSignInAccount> task) {
        // Takes the result of the email client's silent sign-in. Success stores the account info
        // and posts successArg without checking scopes, unlike the immediate path in
        // signInSilently.
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            storeAccountInfo(account, activity);
            Message msg = Message.obtain();
            logInfo(logTag, StringDecoder.decode("",""));
            msg.what = resultMessageWhat;
            msg.arg1 = successArg;
            sendMessage(msg);

            LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
        } catch (ApiException e) {
            int statusCode = e.getStatusCode();
            // Status 4 or 6 posts the email picker, 7 posts resolvableArg, 5 posts
            // accountConflictArg, and any other status posts failureArg.
            if (statusCode == 4 || statusCode == 6) {
                logInfo(logTag, StringDecoder.decode("",""));
                Message msg = Message.obtain();
                msg.what = resultMessageWhat;
                msg.arg1 = launchIntentArg;
                msg.obj = getEmailClient(activity, savedEmail).getSignInIntent();
                sendMessage(msg);
                LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
            } else if (statusCode == 7) {
                Message msg = Message.obtain();
                msg.what = resultMessageWhat;
                msg.arg1 = resolvableArg;
                sendMessage(msg);

                LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
            } else if (statusCode == 5) {
                Message msg = Message.obtain();
                msg.what = resultMessageWhat;
                msg.arg1 = accountConflictArg;
                sendMessage(msg);

                LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
            } else {
                Message msg = Message.obtain();
                msg.what = resultMessageWhat;
                msg.arg1 = failureArg;

                CrashReporter.getInstance().logException(activity, e);
                sendMessage(msg);
                LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
            }
        } catch (Exception ex) {
            // A non-API exception is reported as a failure too, so the callback is still reached.
            Message msg = Message.obtain();
            msg.what = resultMessageWhat;
            msg.arg1 = failureArg;
            CrashReporter.getInstance().logException(activity, ex);
            sendMessage(msg);
            LogUtils.logEvent(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), StringDecoder.decode("",""), null);
        }
    }

    /**
     * Handles results of the sign-in flows: broadcasts the outcome or launches the sign-in activity
     */
    @Override
    public void handleMessage(Message msg) {
        // Runs on the Handler's looper and turns the posted outcome codes into broadcasts, picker
        // launches and the final callback. Messages that arrive after the activity is gone are
        // dropped without a callback.
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        logInfo(logTag, StringDecoder.decode("","") + msg.what + StringDecoder.decode("","") +msg.arg1);
        switch (msg.what) {
            case refreshMessageWhat:
                // The extra holding getInstance(null) == null tells receivers whether
                // clearInstance has already run.
                Intent broadcast_intent = new Intent(StringDecoder.decode("",""));
                broadcast_intent.putExtra(StringDecoder.decode("",""), 10);
                broadcast_intent.putExtra(StringDecoder.decode("",""), getInstance(null) == null);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast_intent);
                break;
            case resultMessageWhat:
                // interactive is reset only when a dialog was showing, so after an immediate
                // success with no dialog it keeps its value. dismiss can throw
                // IllegalArgumentException when the dialog's window is no longer attached, and
                // that is logged, not rethrown.
                if (progressDialog != null && progressDialog.isShowing()) {
                    interactive = null;

                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        CrashReporter.getInstance().logException(activity, e);
                    }
                }
                switch (msg.arg1) {
                    case successArg:
                    case accountReadyArg:
                        // Save the signed-in email if it differs from the stored one
                        String final_success_account = StepUtils.getGoogleDriveAccountName(activity);
                        if (! isSameAccount(savedEmail, final_success_account)) {
                            StepUtils.setGoogleDriveAccountName(activity, savedEmail);
                        }
                        broadcastUpdate(false);
                        // Success is reported through notifyFailure with is_silent true and status
                        // -1.
                        notifyFailure(true, StringDecoder.decode("",""));
                        break;
                    case launchIntentArg:
                        try {
                            Intent intent = (Intent) msg.obj;
                            // The result comes back through onActivityResult, which the activity
                            // has to forward. overridePendingTransition(0, 0) turns off the
                            // transition animation.
                            activity.startActivityForResult(intent, interactiveRequestCode);
                            activity.overridePendingTransition(0, 0);
                        } catch (ActivityNotFoundException e) {
                            broadcastUpdate(false);
                            Intent intent = new Intent(StringDecoder.decode("",""));
                            intent.putExtra(StringDecoder.decode("",""), 13);
                            intent.putExtra(StringDecoder.decode("",""), extraData);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            notifyFailure(false, StringDecoder.decode("",""));
                        }
                        break;
                    case tokenReadyArg:
                        try {
                            Intent tokenIntent = (Intent) msg.obj;
                            // tokenRequestCode sends the result to the branch that resets
                            // fallbackTried and calls signIn(true).
                            activity.startActivityForResult(tokenIntent, tokenRequestCode);
                            activity.overridePendingTransition(0, 0);
                        } catch (ActivityNotFoundException e) {
                            broadcastUpdate(false);
                            Intent intent = new Intent(StringDecoder.decode("",""));
                            intent.putExtra(StringDecoder.decode("",""), 13);
                            intent.putExtra(StringDecoder.decode("",""), extraData);
                            intent.putExtra(StringDecoder.decode("",""), getInstance(null) == null);
                            LocalBroadcastManager.getInstance(activity)
                                    .sendBroadcast(intent);
                            notifyFailure(false, StringDecoder.decode("",""));
                        }
                        break;
                    case resolvableArg:
                        // Clearing savedEmail sends the next signIn down the picker branch.
                        savedEmail = "";
                        broadcastUpdate(false);
                        Intent intent = new Intent(StringDecoder.decode("",""));
                        intent.putExtra(StringDecoder.decode("",""), 11);
                        intent.putExtra(StringDecoder.decode("",""), getInstance(null) == null);
                        intent.putExtra(StringDecoder.decode("",""), extraData);
                        LocalBroadcastManager.getInstance(activity)
                                .sendBroadcast(intent);
                        notifyFailure(false, StringDecoder.decode("",""));
                        break;
                    case accountConflictArg:
                        // Unlike the other failures, the instance-cleared extra is always false
                        // here, and the callback gets status code 5 through finishSignIn.
                        savedEmail = "";
                        broadcastUpdate(false);
                        Intent conflictIntent = new Intent(StringDecoder.decode("",""));
                        conflictIntent.putExtra(StringDecoder.decode("",""), 19);
                        conflictIntent.putExtra(StringDecoder.decode("",""), false);
                        conflictIntent.putExtra(StringDecoder.decode("",""), extraData);
                        LocalBroadcastManager.getInstance(activity)
                                .sendBroadcast(conflictIntent);
                        finishSignIn(false, StringDecoder.decode("",""), 5);
                        break;
                    case failureArg:
                        // savedEmail is cleared so the next attempt does not reuse an account that
                        // failed.
                        savedEmail = "";
                        broadcastUpdate(false);
                        Intent failureIntent = new Intent(StringDecoder.decode("",""));
                        failureIntent.putExtra(StringDecoder.decode("",""), 12);
                        failureIntent.putExtra(StringDecoder.decode("",""), getInstance(null) == null);
                        failureIntent.putExtra(StringDecoder.decode("",""), extraData);
                        LocalBroadcastManager.getInstance(activity)
                                .sendBroadcast(failureIntent);
                        notifyFailure(false, StringDecoder.decode("",""));
                        break;
                }
                break;
        }
    }

    /**
     * Implemented by callers of signOut2; it is called only if the activity was alive when
     * signOut2 started.
     */
    public interface SignOutCallback {
        /**
         * Called after sign out has been requested from the current account
         */
        void onSignedOut();
    }
}
