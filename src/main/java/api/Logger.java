package api;

/** Receives the permission guide's log lines. */
public interface Logger {
    void log(String message);
}
