/*
 * Binds a workout's action list as rows with exercise name, amount and a looping frame animation,
 * or as numbered placeholders when the workout id is 0. convert reads the current workoutVo's
 * exercise and frame maps. updateWorkout swaps in a new workout and its list, and later binds then
 * use it. Each holder's player is recorded when the holder is created, so the lifecycle callbacks
 * can pause, resume or release all of them together.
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
import unnamed.StringRes2;

public final class InstructionAdapter extends BaseQuickAdapter<ActionListVo, InstructionViewHolder> implements LifecycleObserver {
    private final ArrayList<ActionPlayer> actionPlayers;
    private WorkoutVo workoutVo;

    public InstructionAdapter(WorkoutVo workoutVo) {
        super(LayoutRes2.item_instruction, workoutVo.getDataList());
        Intrinsics.checkParameterIsNotNull(workoutVo, "workoutVo");

        this.workoutVo = workoutVo;
        this.actionPlayers = new ArrayList<>();
        // This tells RecyclerView that items keep their ids across data changes. The ids come from
        // the inherited getItemId, because this class does not override it.
        setHasStableIds(true);
    }

    @Override
    protected void convert(InstructionViewHolder helper, ActionListVo item) {
        Intrinsics.checkParameterIsNotNull(helper, "helper");
        // Unlike the replace adapter, a null item is rejected here instead of being skipped.
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Id 0 switches every row to the placeholder whatever the data list holds. Labels count
        // from 1: the first item, below any header, shows "<prefix> 1".
        if (this.workoutVo.getWorkoutId() == 0L) {
            // no real workout: show a numbered placeholder and hide the time
            helper.setText(IdRes2.action_name, this.mContext.getString(StringRes2.action_index_prefix) + " " + (helper.getLayoutPosition() - getHeaderLayoutCount() + 1));
            // The time is hidden so placeholder rows show only the numbered label.
            helper.setVisible(IdRes2.action_time, false);
        } else {
            Map actionFramesMap = this.workoutVo.getActionFramesMap();
            ActionCache exercise = (ActionCache) this.workoutVo.getExerciseVoMap().get(Integer.valueOf(item.actionId));
            if (exercise != null) {
                String actionName = exercise.name;
                // For example, unit "s" and time 45 give "45 s", and reps of 12 give "x12". A null
                // unit falls to the "x" form.
                String time = "s".equals(item.unit) ? item.time + " s" : "x" + item.time;
                String timeDesc = time;
                // Here the frames are keyed by the item's actionId, the same key used to find the
                // exercise.
                ActionFrames actionFrame = (ActionFrames) actionFramesMap.get(Integer.valueOf(item.actionId));
                helper.setText(IdRes2.action_name, actionName);
                // The time must be made visible again because a reused holder may have been hidden
                // while the placeholder mode was in effect.
                helper.setVisible(IdRes2.action_time, true);
                helper.setText(IdRes2.action_time, timeDesc);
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
        // Reading the player creates it here, so it is recorded for the lifecycle methods whether
        // or not any frames are ever set on it.
        this.actionPlayers.add(holder.getActionPlayer2());
        return holder;
    }

    /**
     * Replaces the workout and the data list together. Because convert reads workoutVo on every
     * bind, rebound rows switch to the new maps. Players that are already recorded stay in
     * actionPlayers.
     */
    public final void updateWorkout(WorkoutVo workoutVo) {
        Intrinsics.checkParameterIsNotNull(workoutVo, "workoutVo");
        this.workoutVo = workoutVo;
        setNewData(this.workoutVo.getDataList());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void destroy() {
        for (ActionPlayer player : this.actionPlayers) {
            // After release and clear, the holders still point to released players.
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
        for (ActionPlayer player : this.actionPlayers) {
            // Players are restarted and then unpaused.
            player.start();
            player.setPaused(false);
        }
    }
}
