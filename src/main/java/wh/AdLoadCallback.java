package wh;

/** What a splash ad reports back while it loads and shows. */
public interface AdLoadCallback {
    void onLoaded();

    void onFailed();

    void onShown();
}
