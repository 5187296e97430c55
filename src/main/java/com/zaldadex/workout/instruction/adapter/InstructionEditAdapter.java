/*
 * Binds an editable, draggable workout action list. Each row shows the exercise name, its amount,
 * a frame animation, a background that marks the selected row, and a clickable child view. The
 * constructor and updateWorkout cache the workout's exercise and frame maps, and convert reads
 * only those caches. setSelectedPosition only records a layout position; the highlight changes
 * when rows are next bound. Each holder's player is recorded when the holder is created, so pause,
 * resume and destroy can reach them on the matching lifecycle events.
 */
package com.zaldadex.workout.instruction.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;
import com.cylalor.workouthelper.widget.ActionPlayer;

import java.util.ArrayList;
import java.util.Map;

import unnamed.DrawableRes2;
import app.action.ActionCache;
import kotlin.jvm.internal.Intrinsics;
import unnamed.IdRes2;
import unnamed.LayoutRes2;

public final class InstructionEditAdapter extends BaseItemDraggableAdapter<ActionListVo, InstructionViewHolder> implements LifecycleObserver {
    private final ArrayList<ActionPlayer> actionPlayers;
    private WorkoutVo workoutVo;
    /**
     * The frame and exercise caches must be replaced together with the list, through
     * updateWorkout, or rows would look up ids in an old workout's maps.
     */
    private Map<Integer, ActionFrames> actionFramesMap;
    private Map<Integer, ActionCache> exerciseVoMap;
    /**
     * This is a layout position, so header rows count toward it. -1 matches no row, so at first
     * nothing is highlighted.
     */
    private int selectedPosition;

    public InstructionEditAdapter(WorkoutVo workoutVo) {
        super(LayoutRes2.item_instruction_edit, workoutVo.getDataList());
        Intrinsics.checkParameterIsNotNull(workoutVo, "workoutVo");

        this.workoutVo = workoutVo;
        // Exercises and frames are read from these maps captured here and in updateWorkout, not
        // from workoutVo, in convert.
        Map map = this.workoutVo.getActionFramesMap();
        // A null map from the workout fails here, at construction, instead of later during a bind.
        Intrinsics.checkExpressionValueIsNotNull(map, "workoutVo.actionFramesMap");
        this.actionFramesMap = map;
        Map map1 = this.workoutVo.getExerciseVoMap();
        Intrinsics.checkExpressionValueIsNotNull(map1, "workoutVo.exerciseVoMap");
        this.exerciseVoMap = map1;
        this.actionPlayers = new ArrayList<>();
        this.selectedPosition = -1;
    }

    @Override
    protected void convert(InstructionViewHolder helper, ActionListVo item) {
        Intrinsics.checkParameterIsNotNull(helper, "helper");
        Intrinsics.checkParameterIsNotNull(item, "item");
        ActionCache exercise = (ActionCache) this.exerciseVoMap.get(Integer.valueOf(item.actionId));
        if (exercise != null) {
            String actionName = exercise.name;
            String time = "s".equals(item.unit) ? item.time + " s" : "x" + item.time;
            String timeDesc = time;
            // The frames are keyed by the item's actionId.
            ActionFrames actionFrame = (ActionFrames) this.actionFramesMap.get(Integer.valueOf(item.actionId));
            helper.setText(IdRes2.action_name, actionName);
            helper.setText(IdRes2.action_time, timeDesc);
            if (actionFrame != null) {
                helper.getActionPlayer2().setActionFrames(actionFrame);
                helper.getActionPlayer2().start();
                helper.getActionPlayer2().setPaused(false);
            }
            View view;
            // For example, with one header and selectedPosition 2, the row at layout position 2,
            // which is the second data item, gets the selected background. Every other row is
            // reset to normal, which clears any stale highlight on a reused holder.
            if (this.selectedPosition == helper.getLayoutPosition()) {
                view = helper.itemView;
                view.setBackgroundResource(DrawableRes2.bg_item_selected);
            } else {
                view = helper.itemView;
                view.setBackgroundResource(DrawableRes2.bg_item_normal);
            }
            // Clicks on this child view are reported through the adapter's child-click listener.
            // This is wired only when the exercise exists.
            helper.addOnClickListener(IdRes2.action_click_view);
        }
    }

    @Override
    protected InstructionViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        InstructionViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        this.actionPlayers.add(holder.getActionPlayer2());
        Intrinsics.checkExpressionValueIsNotNull(holder, "holder");
        return holder;
    }

    /**
     * No notify call is made here, so the caller must refresh the affected rows for the background
     * to change.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public final void updateWorkout(WorkoutVo workoutVo) {
        Intrinsics.checkParameterIsNotNull(workoutVo, "workoutVo");
        this.workoutVo = workoutVo;
        // The maps are refreshed before setNewData so that the rebinds it triggers find the new
        // workout's exercises.
        this.actionFramesMap = this.workoutVo.getActionFramesMap();
        this.exerciseVoMap = this.workoutVo.getExerciseVoMap();
        setNewData(this.workoutVo.getDataList());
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
        for (ActionPlayer player : this.actionPlayers) {
            player.start();
            player.setPaused(false);
        }
    }
}
