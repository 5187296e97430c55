package app.dialog2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.broadcast.LocalBroadcaster;
import steptracker.stepcounter.pedometer.R;

/**
 * A prompt whose two buttons answer through local broadcasts: the positive button sends the
 * positive action, the other one (and, in subclasses, going away unanswered) the target action.
 * The base prompt asks to turn on the phone's location (GPS) for a walking workout.
 */
public class NotificationDialog extends AlertDialog implements View.OnClickListener {
    /** The second wording of the prompt (e.g. "open settings" once asking is no use). */
    protected final boolean alternate;
    protected final String positiveAction;
    protected final String targetAction;
    /** Set once a button answered, so the prompt's answer is sent once. */
    protected boolean handled = false;

    public NotificationDialog(Context context, boolean alternate, String positiveAction, boolean cancelable,
                              String targetAction) {
        this(context, alternate, positiveAction, cancelable, targetAction, 0);
    }

    public NotificationDialog(Context context, boolean alternate, String positiveAction, boolean cancelable,
                              String targetAction, int theme) {
        super(context, theme);
        this.alternate = alternate;
        this.positiveAction = positiveAction;
        this.targetAction = targetAction;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRes(), null);
        TextView title = view.findViewById(R.id.tv_dialog_title);
        TextView message = view.findViewById(R.id.tv_dialog_message);
        TextView positive = view.findViewById(R.id.btn_dialog_positive);
        TextView negative = view.findViewById(R.id.btn_dialog_negative);
        if (title != null) {
            title.setText(getTitleRes());
        }
        if (message != null) {
            message.setText(getMessageRes());
        }
        if (positive != null) {
            positive.setText(getPositiveRes());
            positive.setOnClickListener(this);
        }
        if (negative != null) {
            negative.setOnClickListener(this);
        }
        setView(view);
    }

    protected int getLayoutRes() {
        return R.layout.dialog_workout_prompt;
    }

    protected int getTitleRes() {
        return R.string.gps_off_title;
    }

    protected int getMessageRes() {
        return R.string.gps_off_message;
    }

    protected int getPositiveRes() {
        return alternate ? R.string.open_settings : R.string.turn_on;
    }

    /** Whether a button closes the prompt. */
    public boolean isAutoDismiss() {
        return true;
    }

    @Override
    public void onClick(View view) {
        handled = true;
        String action = view.getId() == R.id.btn_dialog_positive ? positiveAction : targetAction;
        if (!TextUtils.isEmpty(action)) {
            LocalBroadcaster.getInstance(getContext()).sendBroadcast(new Intent(action));
        }
        if (isAutoDismiss() || view.getId() != R.id.btn_dialog_positive) {
            dismiss();
        }
    }
}
