package ni;

/** What the user answered to "do you like the app?". */
public interface FeedbackQueryListener {
    void onPositive();

    void onNegative();

    void onDismiss();
}
