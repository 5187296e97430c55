package app.util;

import android.app.Application;
import android.content.Context;

import app.context.AppContextProvider;
import app.lifecycle2.AppLifecycleObserver;
import startup.FirebaseInitializer;

/**
 * Process-wide start, run by the first activity created (AdBaseActivity.onCreate) and again,
 * without effect, for the others: keeps the application context, starts Firebase and registers
 * the activity lifecycle observer.
 */
public final class AppInitializer {
    private static boolean initialized;

    private AppInitializer() {
    }

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        Context appContext = context.getApplicationContext();
        AppContextProvider.context = appContext;
        FirebaseInitializer.initialize(appContext);
        if (appContext instanceof Application) {
            new AppLifecycleObserver((Application) appContext);
        }
    }
}
