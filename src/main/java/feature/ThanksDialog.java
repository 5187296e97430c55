/*
 * Shows a one-button thanks message as a DialogFragment. show records whether it was opened from
 * the back key, then adds the fragment to the activity's fragment manager under a fixed tag. When
 * that flag is set, pressing OK finishes the hosting activity.
 */
package feature;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Thanks the user for the feedback on a new feature; from the back key, closing it leaves. */
public class ThanksDialog extends DialogFragment {
    private boolean fromBack;

    public void show(FragmentActivity activity, boolean fromBack) {
        this.fromBack = fromBack;
        show(activity.getSupportFragmentManager(), "ThanksDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.thanks_feedback)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (fromBack) {
                        requireActivity().finish();
                    }
                })
                .create();
    }
}
