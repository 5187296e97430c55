package ni;

/** The answer to "do you like the app?". */
public interface FeedbackQueryListener {
    void onNegative();

    void onPositive();

    void onDismiss();
}
