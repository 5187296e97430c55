/*
 * Prompt dialog whose title and hint text switch by state: updateState compares its argument with
 * defaultState to pick the text, and a single button calls the listener's onPositive and then
 * dismisses. initView binds the text views that updateState needs.
 */
package app.dialog;

import steptracker.stepcounter.pedometer.R;

import app.base.StringDecoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;

public class PromptDialog extends BaseDialog {

    private TextView titleView;
    private TextView hintView;

    /**
     * Shared by all instances and writable from outside; this is the state value that selects the
     * first text variant.
     */
    public static int defaultState = 1;

    public PromptDialog(@NotNull Context context, DialogListener listener) {
        super(context, listener);
    }

    @SuppressLint("")
    public void updateState(int state) {
        // Does nothing until initView has bound both views.
        if (hintView != null && titleView != null) {
            Context c = hintView.getContext();
            // With defaultState at 1, updateState(1) shows the app-name title plus the first
            // description line and hides the hint; any other value shows the choice-list title and
            // the hint text.
            if (defaultState == state) {
                titleView.setText(c.getString(R.string.txt_setting_prompt_title, c.getString(R.string.app_name))  + "\n" +
                        c.getString(R.string.init_setting_prompt_desc1)
                );
                hintView.setVisibility(View.GONE);
            } else {
                titleView.setText(c.getString(R.string.txt_setting_choice_list_prompt_title));
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(c.getString(R.string.txt_setting_choice_list_prompt_hint));
            }
        }
    }

    @Override
    public boolean shouldTrackDismiss() {
        return true;
    }

    protected int getLayoutId() {
        return R.layout.dialog_setting_prompt;
    }

    public String getEventName() {
        return StringDecoder.decode("", "");
    }

    protected void initView(View rootView) {
        titleView = rootView.findViewById(R.id.prompt_title_view);
        hintView = rootView.findViewById(R.id.message_view);
        rootView.findViewById(R.id.by_me_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPositive();
                dismiss();
            }
        });
    }

}
