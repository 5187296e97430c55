package app.constants;

/**
 * Build-time switches of the app. This is a release build: every debug, test and override switch
 * is off; the few that the app itself flips at run time (developer mode, settings opened, pick
 * order) start in their release state.
 */
public class Constants {
    public static final boolean DEBUG = false;
    public static boolean debug = false;
    public static boolean isDebug = false;
    public static boolean debugMode = false;
    public static boolean debugToggle = false;
    public static boolean developerMode = false;
    public static boolean isTestMode = false;
    public static boolean TRACKING_ENABLED = false;
    public static boolean overridesEnabled = false;
    public static boolean refreshEnabled = false;
    public static boolean checkHealthSwitch = true;
    public static boolean needPermissionCheck = true;
    public static boolean requestStoragePermission = true;
    public static boolean sequentialPick = true;
    public static boolean settingsOpened = false;
    public static boolean useCustomBannerId = false;
    public static boolean alternateBannerIds = false;
}
