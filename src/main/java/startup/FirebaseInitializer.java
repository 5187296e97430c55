package startup;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/** Starts the default FirebaseApp once; without Firebase options it stays unstarted. */
public class FirebaseInitializer {
    public static synchronized void initialize(Context context) {
        try {
            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context.getApplicationContext());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
