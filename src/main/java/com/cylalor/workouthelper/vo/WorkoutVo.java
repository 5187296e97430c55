/*
 * Bundles a workout's action rows, in play order, with maps from action id to the action's frames
 * and to its description; being Serializable, it travels whole in a Bundle. Null maps become empty
 * ones, so lookups give null rather than fail; the row list is kept as given, null included.
 */
package com.cylalor.workouthelper.vo;

import app.action.ActionCache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A workout ready to play: its actions in order, the frames of each action and each action's
 * description, both by action id.
 */
public class WorkoutVo implements Serializable {

    public long workoutId;
    private final List<ActionListVo> dataList;
    private final Map<Integer, ActionFrames> actionFramesMap;
    private final Map<Integer, ActionCache> exerciseVoMap;

    public WorkoutVo(long workoutId, List<ActionListVo> dataList,
                     Map<Integer, ActionFrames> actionFramesMap,
                     Map<Integer, ActionCache> exerciseVoMap) {
        this.workoutId = workoutId;
        this.dataList = dataList;
        // Rows find their entries by actionId, so rows of the same action share one entry.
        this.actionFramesMap = actionFramesMap == null ? new HashMap<Integer, ActionFrames>() : actionFramesMap;
        this.exerciseVoMap = exerciseVoMap == null ? new HashMap<Integer, ActionCache>() : exerciseVoMap;
    }

    public long getWorkoutId() {
        return workoutId;
    }

    public List<ActionListVo> getDataList() {
        return dataList;
    }

    public Map<Integer, ActionFrames> getActionFramesMap() {
        return actionFramesMap;
    }

    public Map<Integer, ActionCache> getExerciseVoMap() {
        return exerciseVoMap;
    }
}
