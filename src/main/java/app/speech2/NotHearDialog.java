/*
 * Builds an alert dialog from the not-hear layout and binds its two buttons to listeners set
 * before it is shown. A button runs its listener, when one is set, and then closes the dialog.
 */
package app.speech2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import steptracker.stepcounter.pedometer.R;

/** Asked when the user can't hear the voice: get more engines, or choose another engine. */
public class NotHearDialog extends DialogFragment {

    /**
     * The listeners are held only in fields, so a fragment the system recreates starts with both
     * null and its buttons then only dismiss.
     */
    private View.OnClickListener moreEnginesListener;
    private View.OnClickListener chooseEngineListener;

    public void setOnMoreEnginesClickListener(View.OnClickListener listener) {
        moreEnginesListener = listener;
    }

    public void setOnChooseEngineClickListener(View.OnClickListener listener) {
        chooseEngineListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_tts_not_hear, null);
        // Each listener is captured when the dialog is built, so a setter called afterwards
        // doesn't change the buttons.
        bind(view.findViewById(R.id.tts_more_engines), moreEnginesListener);
        bind(view.findViewById(R.id.tts_choose_engine), chooseEngineListener);
        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }

    private void bind(View button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
    }
}
