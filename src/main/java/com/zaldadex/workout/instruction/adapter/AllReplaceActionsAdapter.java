/*
 * Binds each entry of a workout's action list as a row showing the exercise name, its amount and
 * an animated frame player, and keeps the players so that lifecycle events can drive all of them
 * at once. Rows read the exercise and frame maps of the WorkoutVo given at construction.
 * onCreateDefViewHolder records each new holder's player in actionPlayers, and pause, resume and
 * destroy walk that list. Those three methods run on ON_PAUSE, ON_RESUME and ON_DESTROY once the
 * adapter is added as an observer to a Lifecycle.
 */
package com.zaldadex.workout.instruction.adapter;

import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;
import com.cylalor.workouthelper.widget.ActionPlayer;

import java.util.ArrayList;
import java.util.Map;

import app.action.ActionCache;
import kotlin.jvm.internal.Intrinsics;
import unnamed.IdRes2;
import unnamed.LayoutRes2;

public final class AllReplaceActionsAdapter extends BaseQuickAdapter<ActionListVo, InstructionViewHolder> implements LifecycleObserver {
    /**
     * Holds one player per created view holder, not per item: holders that are rebound are never
     * added again. destroy empties the list.
     */
    private final ArrayList<ActionPlayer> actionPlayers;
    private WorkoutVo workoutVo;

    public AllReplaceActionsAdapter(WorkoutVo workoutVo) {
        super(LayoutRes2.item_replace_action, workoutVo.getDataList());
        Intrinsics.checkParameterIsNotNull(workoutVo, "workoutVo");

        this.workoutVo = workoutVo;
        this.actionPlayers = new ArrayList<>();
    }

    @Override
    protected void convert(InstructionViewHolder helper, ActionListVo item) {
        Intrinsics.checkParameterIsNotNull(helper, "helper");
        if (item != null) {
            Map actionFramesMap = this.workoutVo.getActionFramesMap();
            // The exercise is found by the item's actionId. If none is found, nothing in the row
            // is set, so a reused row keeps the text and animation it had before.
            ActionCache exercise = (ActionCache) this.workoutVo.getExerciseVoMap().get(Integer.valueOf(item.actionId));
            if (exercise != null) {
                String actionName = exercise.name;
                // frames are looked up by the exercise's own id, not the list item's action id
                ActionFrames actionFrame = (ActionFrames) actionFramesMap.get(Integer.valueOf(exercise.id));
                // For example, unit "s" with time 30 gives "30 s", and any other unit, null
                // included, gives "x30". areEqual tolerates a null unit.
                String time = Intrinsics.areEqual("s", item.unit) ? item.time + " s" : "x" + item.time;
                String timeDesc = time;
                helper.setText(IdRes2.replace_action_name, actionName);
                helper.setText(IdRes2.replace_action_time, timeDesc);
                // Without frames the player is left alone, so whatever it was playing before keeps
                // running.
                if (actionFrame != null) {
                    helper.getActionPlayer2().setActionFrames(actionFrame);
                    helper.getActionPlayer2().start();
                    helper.getActionPlayer2().setPaused(false);
                }
            }
        }
    }

    @Override
    protected InstructionViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        InstructionViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        // Reading the player here creates it, so every holder's player is registered before any
        // lifecycle call can reach it.
        this.actionPlayers.add(holder.getActionPlayer2());
        return holder;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void destroy() {
        for (ActionPlayer player : this.actionPlayers) {
            player.release();
        }
        this.actionPlayers.clear();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void pause() {
        for (ActionPlayer player : this.actionPlayers) {
            player.setPaused(true);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void resume() {
        // The player is started before it is unpaused, the same order convert uses when a row is
        // bound.
        for (ActionPlayer player : this.actionPlayers) {
            player.start();
            player.setPaused(false);
        }
    }
}
