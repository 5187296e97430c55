package config;

import app.context.AppContextProvider;

/**
 * Where the app's own configuration server lives. The server can't be had here, so the address is
 * a setting (system property "app.config.baseUrl") that points at this machine by default.
 */
public class AppInfo {
    public static String getBaseUrl() {
        return System.getProperty("app.config.baseUrl", "http://localhost/");
    }

    /** The app's name on its servers: its package name. */
    public static String getIdentifier() {
        return AppContextProvider.getContext().getPackageName();
    }
}
