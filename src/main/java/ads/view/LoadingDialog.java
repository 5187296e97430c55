/*
 * A non-cancelable dialog that closes itself after a set number of seconds and then runs a
 * one-shot callback. The constructor picks the content: the promo's own view, or else a spinner
 * with optional promo text. show() starts the timer, and any dismiss clears the timer and calls
 * the listener.
 */
package ads.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The short wait shown before a full-screen ad: a spinner (or the app's promotion) for the given
 * number of seconds; when it closes, the ad is shown by the dismiss listener.
 */
public class LoadingDialog extends Dialog {

    public interface DismissListener {
        void onDismiss();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int seconds;
    private DismissListener dismissListener;

    public LoadingDialog(Context context, int seconds, PromoView promo) {
        super(context);
        this.seconds = seconds;
        setCancelable(false);
        if (promo != null && promo.view != null) {
            // A view can have only one parent, so it is detached from any earlier one before it
            // becomes this dialog's content.
            if (promo.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) promo.view.getParent()).removeView(promo.view);
            }
            setContentView(promo.view);
        } else {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(new ProgressBar(context));
            if (promo != null && !TextUtils.isEmpty(promo.text)) {
                TextView text = new TextView(context);
                text.setText(promo.text);
                layout.addView(text);
            }
            setContentView(layout);
        }
        setOnDismissListener(d -> {
            // Drops the pending auto-close, so a manual dismiss leaves no timer queued.
            handler.removeCallbacksAndMessages(null);
            if (dismissListener != null) {
                DismissListener listener = dismissListener;
                // Cleared before the call, so a listener that was set once runs at most once, even
                // if the dialog is dismissed again.
                dismissListener = null;
                listener.onDismiss();
            }
        });
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void onDismiss(Runnable action) {
        setDismissListener(action::run);
    }

    @Override
    public void show() {
        super.show();
        // Runs on the main looper: with seconds = 3 the dialog closes after 3000 ms unless it was
        // already dismissed.
        handler.postDelayed(() -> {
            if (isShowing()) {
                dismiss();
            }
        }, seconds * 1000L);
    }
}
