package app.provider;

/** The app's file provider answers at the package name plus this suffix (see the manifest). */
public class ProviderConfig {
    public static final String authoritySuffix = ".fileprovider";
}
