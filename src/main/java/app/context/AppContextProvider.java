package app.context;

import android.content.Context;

/** The application context, set when the app starts its services (AdManager). */
public class AppContextProvider {

    public static Context context;

    public static Context getContext() {
        return context != null ? context : AppContextHolder.INSTANCE.getAppContext();
    }

    public static Context provide() {
        return getContext();
    }
}
