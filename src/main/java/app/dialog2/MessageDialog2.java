/*
 * Message dialog with a title, a message, extra text, a positive view, a negative button and a
 * close icon. Builder collects the texts, listeners and flags. create builds the dialog, copies
 * them in and calls applyContent, which writes them to the views once and wires the clicks.
 * Clicking the positive or negative view calls the matching listener and then dismisses; the close
 * icon cancels.
 */
package app.dialog2;

import app.base.StringDecoder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import steptracker.stepcounter.pedometer.R;

public class MessageDialog2 extends AlertDialog implements View.OnClickListener {
    public static final String DEFAULT_TAG = StringDecoder.decode("", "");

    /**
     * -1 keeps the layout's own background on the positive view; textColor uses the same sentinel
     * for the extra text.
     */
    private int backgroundRes;

    private ImageView closeView;

    private TextView extraView;

    /**
     * Text shown in the extra view; the builder fills it from setExtraButton.
     */
    private CharSequence messageText;

    /**
     * Called with which -1 when the positive view is clicked; the builder fills it from
     * setExtraButton's listener.
     */
    private DialogInterface.OnClickListener positiveListener;

    private String message;

    private CharSequence negativeText;

    private DialogInterface.OnClickListener negativeListener;

    private int textColor;

    private String title;

    private View positiveButton;

    private TextView negativeButton;

    private TextView titleView;

    private TextView messageView;

    protected MessageDialog2(Context context) {
        super(context);
        this.backgroundRes = -1;
        this.textColor = -1;
        // Views are inflated and bound here but filled only by applyContent, which Builder.create
        // calls after copying its fields.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        bindViews(inflate);
        onCreateViews();
        setView(inflate);
    }

    private void onCreateViews() {
    }

    private void bindViews(View view) {
        this.titleView = (TextView) view.findViewById(R.id.dialog_message_title);
        this.messageView = (TextView) view.findViewById(R.id.dialog_message_summary);
        this.positiveButton = view.findViewById(R.id.dialog_message_positive);
        this.negativeButton = (TextView) view.findViewById(R.id.dialog_message_negative);
        this.extraView = (TextView) view.findViewById(R.id.dialog_message_extra);
        this.closeView = (ImageView) view.findViewById(R.id.dialog_message_close);
    }

    /**
     * Reads the fields once; changing them after this call does not update the views.
     */
    private void applyContent() {
        this.titleView.setText(this.title);
        this.messageView.setText(this.message);
        this.extraView.setText(this.messageText);
        this.negativeButton.setText(this.negativeText);
        // Resource values of -1 are skipped, which leaves the layout defaults.
        int i = this.backgroundRes;
        if (i != -1) {
            this.positiveButton.setBackgroundResource(i);
        }
        int i2 = this.textColor;
        if (i2 != -1) {
            this.extraView.setTextColor(getContext().getResources().getColor(i2));
        }
        this.positiveButton.setOnClickListener(this);
        this.negativeButton.setOnClickListener(this);
        this.closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Close calls cancel, which runs the cancel listener. Negative and positive pass
        // DialogInterface's BUTTON_NEGATIVE (-2) and BUTTON_POSITIVE (-1) to their listeners
        // before dismissing. A null listener still dismisses.
        if (id != R.id.dialog_message_close) {
            if (id != R.id.dialog_message_negative) {
                if (id == R.id.dialog_message_positive) {
                    DialogInterface.OnClickListener onClickListener = this.positiveListener;
                    if (onClickListener != null) {
                        onClickListener.onClick(this, -1);
                    }
                    dismiss();
                }
            } else {
                DialogInterface.OnClickListener onClickListener2 = this.negativeListener;
                if (onClickListener2 != null) {
                    onClickListener2.onClick(this, -2);
                }
                dismiss();
            }
        } else {
            cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // -2 is WRAP_CONTENT, so the window shrinks to its content, and the transparent
            // drawable replaces the default window background.
            window.setLayout(-2, -2);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));
        }
    }

    public static class Builder {

        private Context appContext;

        private boolean cancelable;

        private boolean canceledOnTouchOutside;

        private DialogInterface.OnCancelListener cancelListener;

        private int backgroundRes;

        private int textColor;

        private DialogInterface.OnDismissListener dismissListener;

        private String title;

        private String message;

        private CharSequence extraText;

        private DialogInterface.OnClickListener extraListener;

        private CharSequence negativeText;

        private DialogInterface.OnClickListener negativeListener;

        /**
         * Defaults: cancelable, cancelable on outside touch, and -1 for both resource settings.
         */
        public Builder(Context context) {
            this.cancelable = true;
            this.canceledOnTouchOutside = true;
            this.backgroundRes = -1;
            this.textColor = -1;
            this.appContext = context.getApplicationContext();
        }

        /**
         * Fields are copied before applyContent reads them; the dismiss and cancel listeners and
         * both flags go straight onto the dialog.
         */
        public MessageDialog2 create(Context context) {
            MessageDialog2 dialog2 = new MessageDialog2(context);
            dialog2.title = this.title;
            dialog2.message = this.message;
            dialog2.messageText = this.extraText;
            dialog2.positiveListener = this.extraListener;
            dialog2.negativeText = this.negativeText;
            dialog2.negativeListener = this.negativeListener;
            dialog2.backgroundRes = this.backgroundRes;
            dialog2.textColor = this.textColor;
            dialog2.setOnDismissListener(this.dismissListener);
            dialog2.setCancelable(this.cancelable);
            dialog2.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            dialog2.setOnCancelListener(this.cancelListener);
            dialog2.applyContent();
            return dialog2;
        }

        public Builder setCancelable(boolean z) {
            this.cancelable = z;
            return this;
        }

        public Builder setMessage(String str) {
            this.message = str;
            return this;
        }

        /**
         * The listener gets which -2 on a negative-button click; null is allowed and the dialog
         * still dismisses.
         */
        public Builder setNegativeButton(String str, DialogInterface.OnClickListener onClickListener) {
            this.negativeText = str;
            this.negativeListener = onClickListener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.cancelListener = onCancelListener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean z) {
            this.canceledOnTouchOutside = z;
            return this;
        }

        /**
         * The text goes to the extra view, and the listener runs when the positive view is
         * clicked.
         */
        public Builder setExtraButton(String str, DialogInterface.OnClickListener onClickListener) {
            this.extraText = str;
            this.extraListener = onClickListener;
            return this;
        }

        public Builder setTitle(String str) {
            this.title = str;
            return this;
        }

        /**
         * Creates the dialog on the given context, shows it and returns it.
         */
        public MessageDialog2 show(Context context) {
            MessageDialog2 create = create(context);
            create.show();
            return create;
        }
    }
}
