package gi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.lang.ref.WeakReference;

import bj.ActivityLauncher;
import steptracker.stepcounter.pedometer.service.GoogleFitService;

/**
 * Connects the step history to Google Fit from the main screen: the Google sign-in with the
 * fitness scope, then the upload service. Disconnecting signs out and stops the uploads.
 */
public class GoogleFitHelper extends Handler {
    static final int REQUEST_FIT_SIGN_IN = 1004;
    private static final Scope FITNESS_ACTIVITY = new Scope("https://www.googleapis.com/auth/fitness.activity.write");

    /** A sign-in is on screen. */
    public boolean authorizing;
    private final WeakReference<Activity> activityRef;

    public GoogleFitHelper(Activity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    private GoogleSignInClient client(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestScopes(FITNESS_ACTIVITY).build();
        return GoogleSignIn.getClient(activity, options);
    }

    public void connect() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        authorizing = true;
        activity.startActivityForResult(client(activity).getSignInIntent(), REQUEST_FIT_SIGN_IN);
    }

    public void disconnect() {
        signOut();
    }

    /** Forgets the Fit authorization; the next launch doesn't start the upload service. */
    public void signOut() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        ActivityLauncher.setFlag(activity, "key_google_fit_authed", false);
        activity.stopService(new Intent(activity, GoogleFitService.class));
        client(activity).signOut();
    }

    /** Takes the sign-in's result; true when the request was this helper's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FIT_SIGN_IN) {
            return false;
        }
        authorizing = false;
        Activity activity = activityRef.get();
        if (activity != null && resultCode == Activity.RESULT_OK) {
            ActivityLauncher.startServiceSafely(activity, GoogleFitService.class);
        }
        return true;
    }
}
