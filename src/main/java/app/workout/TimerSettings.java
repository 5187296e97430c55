package app.workout;

import android.content.Context;

import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import java.util.ArrayList;
import java.util.List;

import app.action.ActionCache;
import calc.WorkoutMath;
import app.model.ActionStep;

/**
 * The workout being played by the exercise screen: its actions in order, the one on screen, the
 * seconds spent and the actions done. The fragments and the voice announcers read the current
 * action from here.
 */
public class TimerSettings {

    public final WorkoutVo workoutVo;
    public final List<ActionListVo> actions;
    public final List<ActionStep> steps = new ArrayList<>();
    /** Ids of the actions done, in the order they were done. */
    public final List<Integer> doneSteps = new ArrayList<>();
    /** Seconds spent in the current action. */
    public long stepTime;
    /** Seconds of the current action the countdown has already run. */
    public int elapsed;
    /** Repeats counted in the current action. */
    public int count;
    public boolean running;
    /** The current action's step: what the announcers name. */
    public ActionStep label;
    /** A tip spoken after the action's name, and the one spoken later in the action. */
    public String speechText = "";
    public String delayedText = "";
    /** The tips of the current action. */
    public List<String> items = new ArrayList<>();

    private int index;
    private int flag;
    private double doneWeight;
    private int actionSeconds;
    private int restSeconds;
    private Context context;

    public TimerSettings(WorkoutVo workoutVo) {
        this.workoutVo = workoutVo;
        this.actions = workoutVo.getDataList() != null ? workoutVo.getDataList() : new ArrayList<ActionListVo>();
        for (ActionListVo vo : actions) {
            ActionStep step = new ActionStep();
            ActionCache cache = workoutVo.getExerciseVoMap().get(vo.actionId);
            if (cache != null) {
                step.name = cache.name.isEmpty() ? cache.title : cache.name;
                step.title = cache.title.isEmpty() ? cache.name : cache.title;
                step.hasTip = cache.bothSides;
            }
            steps.add(step);
        }
        refresh();
    }

    public WorkoutVo getWorkoutVo() {
        return workoutVo;
    }

    public int getIndex() {
        return index;
    }

    public int getCurrentIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ActionListVo getCurrentAction() {
        return index >= 0 && index < actions.size() ? actions.get(index) : null;
    }

    public ActionListVo getActionVo() {
        return getCurrentAction();
    }

    public ActionListVo getDuration() {
        return getCurrentAction();
    }

    public ActionStep getCurrentStep() {
        return index >= 0 && index < steps.size() ? steps.get(index) : null;
    }

    public ActionStep currentExercise() {
        return getCurrentStep();
    }

    public int currentIndex() {
        return index;
    }

    public List<ActionListVo> getActionList() {
        return actions;
    }

    /** Whether the workout's quit is logged under its own source: no daily workout is. */
    public boolean isSpecialWorkout() {
        return false;
    }

    public ActionStep getCurrent() {
        return getCurrentStep();
    }

    public ActionStep getActionInfo() {
        return getCurrentStep();
    }

    private ActionCache getCurrentCache() {
        ActionListVo vo = getCurrentAction();
        return vo == null ? null : workoutVo.getExerciseVoMap().get(vo.actionId);
    }

    /** An action is timed in seconds unless its unit counts repeats. */
    public boolean isTimeBased() {
        ActionListVo vo = getCurrentAction();
        if (vo != null && vo.unit != null && !vo.unit.isEmpty()) {
            return ActionCache.UNIT_SECONDS.equals(vo.unit);
        }
        ActionCache cache = getCurrentCache();
        return cache == null || cache.isTimeBased();
    }

    public boolean isTimeBasedAction() {
        return isTimeBased();
    }

    /** The unit ("seconds") is spoken after the time only for a timed action. */
    public boolean isHeaderEnabled() {
        return isTimeBased();
    }

    public ActionFrames getFrames(int actionId) {
        return workoutVo.getActionFramesMap().get(actionId);
    }

    public ActionFrames getActionFrames(int actionId) {
        return getFrames(actionId);
    }

    /** The current action's description, empty when it has none. */
    public String getHint(Context context) {
        ActionCache cache = getCurrentCache();
        return cache == null || cache.description == null ? "" : cache.description;
    }

    public String getVideoPath(Context context) {
        ActionCache cache = getCurrentCache();
        return cache == null ? "" : cache.videoUrl;
    }

    /** Records the action as done, counting its time and rest. */
    public void addStep(int stepId) {
        addStep(stepId, 0d);
    }

    public void addStep(int stepId, double weight) {
        doneSteps.add(stepId);
        doneWeight += weight;
        ActionListVo vo = getCurrentAction();
        if (vo != null && vo.actionId == stepId) {
            actionSeconds += isTimeBased() ? vo.time : (int) Math.max(stepTime, elapsed);
            restSeconds += vo.rest;
        }
    }

    /** The last action done, or -1. */
    public int getStep() {
        return doneSteps.isEmpty() ? -1 : doneSteps.get(doneSteps.size() - 1);
    }

    public int getFlag() {
        return flag;
    }

    /** The rest in seconds the user actually took after the last action. */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setElapsedSeconds(int seconds) {
        this.elapsed = seconds;
    }

    public int getActionTime() {
        return actionSeconds;
    }

    public int getRestTime() {
        return restSeconds;
    }

    /** Calories of the exercise time done, rests left out. */
    public double getCalories() {
        return actionSeconds / 60.0 * WorkoutMath.CALORIES_PER_MINUTE;
    }

    /** The current action under the name the exercise page uses. */
    public ActionListVo getActionItem() {
        return getCurrentAction();
    }

    public double getDoneWeight() {
        return doneWeight;
    }

    public void bind(Context context) {
        this.context = context;
    }

    /** Points the label and the spoken tips at the current action. */
    public void refresh() {
        label = getCurrentStep();
        elapsed = 0;
        count = 0;
        items = new ArrayList<>();
        ActionCache cache = getCurrentCache();
        speechText = "";
        delayedText = "";
        if (cache != null && cache.description != null && !cache.description.isEmpty()) {
            for (String line : cache.description.split("\\\\n|\n")) {
                if (!line.trim().isEmpty()) {
                    items.add(line.trim());
                }
            }
            speechText = items.isEmpty() ? "" : items.get(0);
            delayedText = items.size() > 1 ? items.get(1) : speechText;
        }
    }
}
