package app.backup;

public interface CallbackRegistry {
    void onMessage(String message);

    void removeCallback(Callback callback);

    void addCallback(Callback callback);
}
