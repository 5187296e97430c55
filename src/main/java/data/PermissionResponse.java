package data;

/**
 * The guide config for this phone, from the server or the bundled asset: the reply code and the
 * auto-start and protect entries (either may be null).
 */
public class PermissionResponse {
    public int code;
    public PermissionInfo autoStart;
    public PermissionInfo protect;
}
