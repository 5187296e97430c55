/*
 * Shows a dialog with a number field filled with StepGoalManager's current goal. OK parses the
 * field and saves it through StepGoalManager, and Cancel closes it with no change. showDialog adds
 * it to the given FragmentManager under a fixed tag.
 */
package ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import goal.StepGoalManager;
import pedometer.steptracker.calorieburner.stepcounter.R;

/** Edits the daily step goal that StepGoalManager prepared. */
public class StepGoalSettingDialog extends DialogFragment {

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, "StepGoalSettingDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        // Number input without the signed or decimal flags, so the keyboard offers digits only.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(StepGoalManager.getInstance().getGoal()));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.step_goal_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        // "8000" saves 8000, while "3000000000" is past Integer.MAX_VALUE
                        // (2147483647) and throws before save is reached.
                        StepGoalManager.getInstance().save(requireContext(), Integer.parseInt(input.getText().toString()));
                    } catch (NumberFormatException e) {
                        // an empty or too long number keeps the goal
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
