/*
 * A DialogFragment that builds a yes/no AlertDialog naming the current goal. Both buttons share
 * one listener, which logs the answer and the goal as an analytics event. When the dialog was
 * shown on the way back, the listener also finishes the activity. fromBack is kept in the instance
 * state, so a recreated dialog still knows whether to finish.
 */
package oi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import bj.ActivityLauncher;
import bj.AnalyticsTracker;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * Asks, once, whether the daily step goal suits the user. Shown on the way out of the main
 * screen; when it was, answering goes on leaving.
 */
public class GoalQueryFragment extends DialogFragment {
    private boolean fromBack;

    public void show(FragmentActivity activity, boolean fromBack) {
        this.fromBack = fromBack;
        show(activity.getSupportFragmentManager(), "GoalQueryFragment");
    }

    public void dismissDialog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment starts with fromBack false, so the saved flag must be restored
        // before the click listener reads it.
        if (savedInstanceState != null) {
            fromBack = savedInstanceState.getBoolean("fromBack", fromBack);
        }
        final FragmentActivity activity = requireActivity();
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean suits = which == DialogInterface.BUTTON_POSITIVE;
                // The goal is read again at click time, so the event carries the goal as it is
                // when the user answers, not when the dialog was built.
                AnalyticsTracker.event(activity, "goal_query", suits ? "yes" : "no", String.valueOf(ActivityLauncher.getGoal(activity)), null);
                if (fromBack) {
                    activity.finish();
                }
            }
        };
        return new AlertDialog.Builder(activity)
                .setMessage(getString(R.string.goal_query_message, ActivityLauncher.getGoal(activity)))
                .setPositiveButton(android.R.string.yes, answer)
                .setNegativeButton(android.R.string.no, answer)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fromBack", fromBack);
    }
}
