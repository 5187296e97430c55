package api;

/** Told when the guide page sends the user to settings: 1 auto start, 2 protect. */
public interface PermissionListener {
    void onResult(int code);
}
