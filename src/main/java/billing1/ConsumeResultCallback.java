package billing1;

/** The result of consuming a purchase. */
public interface ConsumeResultCallback {
    void onConsumeSuccess();

    void onConsumeFailed(String error);

    /** The billing client could not connect. */
    void onInitFailed(String error);
}
