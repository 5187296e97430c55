package ej;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * A tip bubble under the Today page's edit-steps icon: that steps can be corrected by hand, or,
 * after the counter was stopped by the system, that the missed steps can be added. Closing it
 * releases the main screen's dialog chain.
 */
public class EditStepsTip {
    private final PopupWindow popup;
    private final View anchor;

    EditStepsTip(Activity activity, View anchor, boolean killed) {
        this.anchor = anchor;
        View content = LayoutInflater.from(activity).inflate(R.layout.main_edit_steps_tip, null);
        ((TextView) content.findViewById(R.id.tv_tip)).setText(killed ? R.string.edit_steps_tip_killed : R.string.edit_steps_tip);
        popup = new PopupWindow(content, -2, -2, true);
        popup.setOutsideTouchable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_MAIN_DIALOG_DISMISSED"));
            }
        });
    }

    public void show() {
        if (anchor != null && anchor.getWindowToken() != null) {
            popup.showAsDropDown(anchor, 0, 0, Gravity.START);
        }
    }

    public static class Builder {
        private View anchor;
        private boolean killed;
        private int dialogFlag;

        public Builder anchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder killed(boolean killed) {
            this.killed = killed;
            return this;
        }

        /** The main screen's dialog bit the tip holds while it shows. */
        public Builder dialogFlag(int dialogFlag) {
            this.dialogFlag = dialogFlag;
            return this;
        }

        public EditStepsTip build(Activity activity) {
            return new EditStepsTip(activity, anchor, killed);
        }
    }
}
