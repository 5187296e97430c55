/*
 * A variant of the exercise play screen with its own layout, root background and button states.
 * The ready and playing states mirror each other. Ready shows the continue label and the reload
 * icon on a white button, shows the action view and hides the play area. Playing shows the pause
 * label and the play icon on a green button, shows the play area and hides the action view. Both
 * states hide the tips and do nothing when the fragment is not attached, since getString would
 * throw on a detached fragment.
 */
package app.exercise;

import app.base.StringDecoder;

import app.ui2.StatusBarUtils;

import app.settings.AppSettings;

import android.content.Context;
import android.view.View;

import pedometer.steptracker.calorieburner.stepcounter.R;

public class ExerciseLayoutFragment extends ExercisePlayFragment {

    @Override
    protected void showReadyState() {
        if (isAdded()) {
            if (toggleText != null) {
                toggleText.setText(getString(R.string.cl_button_continue));
            }
            if (actionImage != null) {
                actionImage.setImageResource(R.drawable.cl_ic_reload8s);
            }
            if (playLayout != null) {
                playLayout.setVisibility(View.GONE);
            }
            if (toggleButton != null) {
                toggleButton.setBackgroundResource(R.drawable.cl_btn_white_oval);
            }
            if (actionPlayView != null) {
                actionPlayView.setVisibility(View.VISIBLE);
            }
            if (tipsLayout != null) {
                tipsLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The play area is emptied after the parent's teardown; any exception is printed and
        // ignored.
        try {
            if (playLayout != null) {
                playLayout.removeAllViews();
                playLayout.clearFocus();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showPlayingState() {
        if (isAdded()) {
            if (toggleText != null) {
                toggleText.setText(getString(R.string.cl_button_pause));
            }
            if (actionImage != null) {
                actionImage.setImageResource(R.drawable.cl_ic_action_play);
            }
            if (toggleButton != null) {
                toggleButton.setBackgroundResource(R.drawable.cl_btn_green_oval);
            }
            if (actionPlayView != null) {
                actionPlayView.setVisibility(View.GONE);
            }
            if (playLayout != null) {
                playLayout.setVisibility(View.VISIBLE);
            }

            if (tipsLayout != null) {
                tipsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pads the top of the root by the status bar height, or by 44 pixels when there is no context.
     * rootLayout must already be bound, because it is used without a null check.
     */
    public void applyTopPadding() {
        if (!isAdded()) {
            return;
        }
        Context context = getContext();
        int statusHeight = 44;
        if (context != null) {
            statusHeight = StatusBarUtils.getStatusBarHeight(context);
        }
        rootLayout.setPadding(0, statusHeight, 0, 0);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        // The background drawable depends on whether the app variant equals a decoded name; every
        // other variant gets the second drawable.
        if (AppSettings.instance.getVariant().equals(StringDecoder.decode("", ""))) {
            rootLayout.setBackgroundResource(2131231001);
        } else {
            rootLayout.setBackgroundResource(2131232214);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cl_fragment_day_play_page_v2;
    }
}
