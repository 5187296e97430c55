/*
 * Dialog offering two choices: one tap calls onPositive, the other onNegative, and each logs an
 * event and dismisses. selection records which one was tapped, and dismiss turns on the stored
 * choice flag in every case except the positive choice, then resets selection.
 */
package app.dialog;

import steptracker.stepcounter.pedometer.R;

import app.util.AppSettings;
import app.util.FeatureFlags;
import app.util.LogUtils;

import app.base.StringDecoder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;

public class ChoiceDialog extends BaseDialog {

    /**
     * -1 means nothing chosen, 1 positive and 0 negative; this initializer runs after the base
     * constructor has already called initView.
     */
    private int selection = -1;
    public ChoiceDialog(@NotNull Context c, @NotNull DialogListener l) {
        super(c, l);
        LogUtils.logEvent(c,  StringDecoder.decode("", ""), StringDecoder.decode("", ""), FeatureFlags.getCode(c));
    }

    protected int getLayoutId() {
        return R.layout.dialog_setting_choice_list;
    }

    protected String getEventName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Context ctx = getContext();
        if (ctx != null) {
            // For example, a negative tap (0) or a dismissal with no tap (-1) sets the flag, while
            // a positive tap (1) leaves it unchanged.
            if (selection != 1) {
                AppSettings.setChoiceFlag(ctx, true);
            }
            // Reset so a later dismiss without a new tap counts as no choice.
            selection = -1;
        }
    }

    protected void initView(View rootView) {
        Context c = rootView.getContext();
        ((TextView)rootView.findViewById(R.id.message_view)).setText(
                c.getString(R.string.txt_setting_choice_list_message, c.getString(R.string.app_name))
        );
        rootView.findViewById(R.id.stop_menu_empty_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so that dismiss sees the positive choice and skips the flag.
                selection = 1;
                LogUtils.logEvent(c,  StringDecoder.decode("", ""), StringDecoder.decode("", ""), FeatureFlags.getCode(v.getContext()));
                if (listener != null) listener.onPositive();
                dismiss();
            }
        });
        rootView.findViewById(R.id.manual_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection = 0;
                LogUtils.logEvent(c,  StringDecoder.decode("", ""), StringDecoder.decode("", ""),FeatureFlags.getCode(v.getContext()));
                if (listener != null) listener.onNegative();
                dismiss();
            }
        });
    }

    /**
     * Static helper that lets package code set the recorded choice before dismiss reads it.
     */
    static void setSelection(ChoiceDialog dialog, int select) {
        dialog.selection = select;
    }
}
