/*
 * Asks the user whether to raise the step goal: the title shows the current goal and the step
 * count passed in, and the body offers the goal plus 1000. Either button calls
 * StepUtils.adjustGoal, with true for confirm and false for cancel, and then closes the dialog.
 * The dialog is not cancelable, so one of the two buttons has to be pressed.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

import steptracker.stepcounter.pedometer.R;
import app.util.StepUtils;

public class SetGoalDialog extends AlertDialog implements View.OnClickListener {
    public SetGoalDialog(@NonNull Context context, int step) {
        super(context, R.style.PopUpDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_new_goal, null);
        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView newGoalView = (TextView) view.findViewById(R.id.tv_new_goal);
        int goal = StepUtils.getGoal(context);
        titleView.setText(context.getString(R.string.dialog_set_new_goal_title, String.valueOf(goal), String.valueOf(step)));
        // Locale.ENGLISH keeps the digits ASCII; with a goal of 6000 this builds "<b>7000</b>"
        // followed by the steps string, which toSpanned turns into styled text.
        newGoalView.setText(StepUtils.toSpanned(String.format(Locale.ENGLISH, "<b>%d</b> %s", goal + 1000, context.getString(R.string.steps))));
        setView(view);
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm_button:
                StepUtils.adjustGoal(getContext(), true);
                break;
            case R.id.tv_cancel_button:
                StepUtils.adjustGoal(getContext(), false);
                break;
            default:
                break;
        }
        // Every click reaching here dismisses the dialog, including one with an unmatched id.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // The window is adjusted in onStart, once it exists; getWindow can return null, which
            // is why it is checked first.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
