package ej;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.util.AppSettings;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * After the goal was reached on goalDays days in a row, offers to raise it (by 1000 steps, see
 * AppSettings.updateNewGoal); "not now" is recorded too, which holds the offer back.
 */
public class GoalReachedDialog extends AlertDialog {
    public GoalReachedDialog(Context context, int goalDays) {
        super(context);
        setTitle(R.string.goal_reached_title);
        setMessage(context.getString(R.string.goal_reached_message, goalDays));
        setButton(BUTTON_POSITIVE, context.getString(R.string.raise_goal), answer(context, true));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.not_now), answer(context, false));
    }

    private static DialogInterface.OnClickListener answer(Context context, boolean accepted) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.updateNewGoal(context, accepted);
            }
        };
    }
}
