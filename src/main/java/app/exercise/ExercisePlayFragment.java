/*
 * Exercise detail screen that plays one action of a workout. loadActionData reads a WorkoutVo and
 * an ActionListVo from the fragment arguments. From the workout's maps, keyed by action id, it
 * derives the frames, hint texts, name and video path. togglePause may log an analytics event
 * before delegating, onDestroyView detaches the action player, and createPlayer picks a Lottie or
 * image player based on device support.
 */
package app.exercise;

import app.base.StringDecoder;

import app.exercise.ui.ActionDetailFragment;

import app.workout2.Exercise;
import app.workout2.WorkoutCache;

import config.DeviceType;

import app.settings.AppSettings;

import app.util.LogUtils;

import app.action.ActionCache;

import pedometer.steptracker.calorieburner.stepcounter.R;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import app.player.image.BasePlayer;
import app.player.image.ImagePlayer;
import app.player.image.LottieActionPlayer;

import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import java.util.Map;

public class ExercisePlayFragment extends ActionDetailFragment {

    private WorkoutVo workoutVo;

    /**
     * Left empty, so the play area gets no setup here.
     */
    protected void initPlayView(ViewGroup playView) {

    }

    @Override
    protected void loadActionData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // These are cleared before the reads. If a payload is missing, they stay at false and
            // 0 while earlier action fields are kept.
            dataReady = false;
            pageState = 0;

            workoutVo = (WorkoutVo) bundle.getSerializable(StringDecoder.decode("", ""));
            ActionListVo actionVo = (ActionListVo) bundle.getSerializable(StringDecoder.decode("", ""));
            if (workoutVo != null && actionVo != null) {
                this.actionVo = actionVo;

                Map<Integer, ActionFrames> actionFramesMap = workoutVo.getActionFramesMap();
                if (actionFramesMap != null) {
                    this.actionFrames = actionFramesMap.get(actionVo.actionId);
                }

                Map<Integer, ActionCache> cacheMap = workoutVo.getExerciseVoMap();
                if (cacheMap != null) {
                    ActionCache cache = cacheMap.get(actionVo.actionId);
                    if (cache != null) {
                        // The ready hint joins title and time with a decoded separator. For timed
                        // units it is rebuilt as title, a space, the time and a decoded suffix.
                        readyHint = cache.title + StringDecoder.decode("", "") + actionVo.time;
                        timeBased = isTimedUnit(actionVo);
                        if (timeBased) {
                            readyHint = cache.title + " " + actionVo.time + StringDecoder.decode("", "");
                        }
                        // Applies to a count-based action done on both sides. A time of 20 shows
                        // 10 per side; integer division drops the remainder, so 15 shows 7. Timed
                        // or one-sided actions clear timeHint.
                        if (cache.bothSides && !timeBased) {
                            // Count-based action done on both sides: show half the count per side
                            timeHint = getString(R.string.video_hold_left_right) + StringDecoder.decode("", "") + actionVo.time / 2;
                        } else {
                            timeHint = null;
                        }
                        actionName = cache.name;
                        videoPath = cache.video;
                    }
                }
            }
        }
    }

    /**
     * An action counts as timed when its unit equals a decoded constant; a null unit is not equal.
     */
    private boolean isTimedUnit(ActionListVo actionVo) {
        return TextUtils.equals(StringDecoder.decode("", ""), actionVo.unit);
    }

    /**
     * The start button here closes the hosting activity; exceptions are printed and ignored.
     */
    @Override
    protected void onStartClick() {
        try {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void togglePause() {
        // Logs only when pageState is 0, a context exists, the variant matches, and the workout id
        // resolves in WorkoutCache. The event joins the category name, workout id and action id
        // with decoded separators. super.togglePause runs in every case.
        if (pageState == 0) {
            final Context context = getContext();
            if (context != null) {
                if (AppSettings.instance.getVariant().equals(StringDecoder.decode("", ""))) {
                    Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    if (workoutVo != null) {
                        long workoutId = workoutVo.getWorkoutId();
                        Exercise exercise = WorkoutCache.findWorkoutById(workoutId);
                        if (exercise != null) {
                            LogUtils.logEvent(context, StringDecoder.decode("", ""), WorkoutCache.getCategoryName(context, exercise.getCategory()) + StringDecoder.decode("", "") + workoutId + StringDecoder.decode("", "") + actionVo.actionId);
                        }
                    }
                }
            }
        }

        super.togglePause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the parent's teardown, the action view is detached from its player and emptied;
        // any exception is printed so teardown finishes.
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

    /**
     * Returns null without a context. Otherwise it returns a Lottie player when DeviceType reports
     * support, and an image player when it does not.
     */
    @Override
    protected BasePlayer createPlayer() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        if (DeviceType.isLottieSupported()) {
            return new LottieActionPlayer(context);
        }
        return new ImagePlayer(context);
    }
}
