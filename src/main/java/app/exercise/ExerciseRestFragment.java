/*
 * Exercise detail screen built directly on ActionDetailFragment. It reads its workout and current
 * action from the inherited workoutManager instead of fragment arguments. It mirrors the play
 * fragments' ready and playing button states, togglePause analytics, player teardown and layout.
 * initViews also sizes the back button for devices that need a top inset and picks a root
 * background by app variant.
 */
package app.exercise;

import app.base.StringDecoder;

import app.exercise.ui.ActionDetailFragment;

import app.workout2.Exercise;
import app.workout2.WorkoutCache;

import app.settings.AppSettings;

import app.util.LogUtils;

import app.device.DeviceUtils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.workouthelper.vo.WorkoutVo;

import steptracker.stepcounter.pedometer.R;

public class ExerciseRestFragment extends ActionDetailFragment {

    private String subtitle = "";

    /**
     * Left empty, so the play area gets no setup here.
     */
    public void initPlayView(ViewGroup group) {

    }

    /**
     * Ready state shows the continue label and reload icon on a white button, shows the action
     * view, and hides the play area and tips.
     */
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
    protected void togglePause() {
        if (pageState == 0) {
            final Context context = getContext();
            if (context != null) {
                if (AppSettings.instance.getVariant().equals(StringDecoder.decode("", ""))) {
                    Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    // The workout comes from workoutManager, and the action id comes from its
                    // current action rather than a stored ActionListVo.
                    WorkoutVo workoutVo = workoutManager.workoutVo;
                    if (workoutVo != null) {
                        long workoutId = workoutVo.getWorkoutId();
                        Exercise exercise = WorkoutCache.findWorkoutById(workoutId);
                        if (exercise != null) {
                            LogUtils.logEvent(context, StringDecoder.decode("", ""), WorkoutCache.getCategoryName(context, exercise.getCategory()) + StringDecoder.decode("", "") + workoutId + StringDecoder.decode("", "") + workoutManager.getCurrentAction().actionId);
                        }
                    }
                }
            }
        }

        // Delegates whether or not an event was logged.
        super.togglePause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The action view is detached from its player and emptied after the parent's teardown;
        // exceptions are printed and ignored.
        if (this.actionPlayView != null) {
            try {
                this.actionPlayView.c();
                this.actionPlayView.a();
                this.actionPlayView.setPlayer(null);
                this.actionPlayView.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showPlayingState() {
        // Playing state shows the pause label and play icon on a green button, shows the play
        // area, and hides the action view and tips.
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

    @Override
    public int getLayoutId() {
        // Uses the same layout resource as ExerciseLayoutFragment.
        return R.layout.cl_fragment_day_play_page_v2;
    }

    @Override
    public void initViews() {
        super.initViews();

        // On devices needing a top inset, the back button's height is set to the status bar height
        // by changing its LayoutParams object in place.
        if (DeviceUtils.needsTopInset()) {
            View alerBackBtn = this.findView(R.id.alert_back_iv);
            ViewGroup.LayoutParams layoutParams = alerBackBtn.getLayoutParams();
            layoutParams.height = DeviceUtils.getStatusBarHeight(getContext());
        }

        // The background is chosen by comparing the app variant with a decoded name, the same way
        // ExerciseLayoutFragment does.
        if (AppSettings.instance.getVariant().equals(StringDecoder.decode("", ""))) {
            rootLayout.setBackgroundResource(2131231001);
        } else {
            rootLayout.setBackgroundResource(2131232214);
        }
    }
}
