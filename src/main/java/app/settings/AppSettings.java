package app.settings;

/**
 * The exercise screens' test group: which layout variant the user sees. Until the remote test
 * assigns one, every user is in the default group, named by the empty string.
 */
public class AppSettings {
    public static final AppSettings instance = new AppSettings();
    private static String userId = "";
    private String variant = "";

    /** The test group id of this user. */
    public static String getUserId() {
        return userId;
    }

    public String getVariant() {
        return variant;
    }
}
