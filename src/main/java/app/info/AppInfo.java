package app.info;

import app.context.AppContextProvider;
import pedometer.steptracker.calorieburner.stepcounter.R;

/** Where the workout resource server is: a setting (string workout_server_url) pointed at this machine. */
public class AppInfo {

    public static String getBaseUrl() {
        return AppContextProvider.getContext().getString(R.string.workout_server_url);
    }
}
