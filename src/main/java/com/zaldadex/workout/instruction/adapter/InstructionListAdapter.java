/*
 * Binds a list of WorkoutData as rows. Each row shows the workout name, an optional tag, a line
 * with the duration in whole minutes plus an optional subtitle, and a cover image with an optional
 * gradient.
 */
package com.zaldadex.workout.instruction.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylalor.explore.view.CoverView;
import com.cylalor.explore.view.IconView;

import java.util.List;

import unnamed.IdRes2;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LayoutRes2;
import unnamed.StringRes2;
import unnamed.WorkoutData;

/**
 * Description:Workout instruction list adapter.
 */
public final class InstructionListAdapter extends BaseQuickAdapter<WorkoutData, BaseViewHolder> {
    public InstructionListAdapter(List<? extends WorkoutData> dataList) {
        super(LayoutRes2.item_instruction_list, (List<WorkoutData>) dataList);
        Intrinsics.checkParameterIsNotNull(dataList, "dataList");
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkoutData workoutVo) {
        Intrinsics.checkParameterIsNotNull(helper, "helper");
        // A null item returns at once and leaves the row as it was.
        if (workoutVo == null) {
            return;
        }
        helper.setText(IdRes2.workout_name, workoutVo.getName());

        // The tag view is toggled both ways so that a reused row does not keep an earlier tag.
        if (workoutVo.getTag() == null) {
            helper.setVisible(IdRes2.workout_tag, false);
        } else {
            helper.setVisible(IdRes2.workout_tag, true);
            helper.setText(IdRes2.workout_tag, workoutVo.getTag().getText(mContext));
        }
        // duration is stored in seconds
        int minutes = 0;
        // Integer division truncates, so 150 gives 2 minutes, and a zero or negative time gives 0.
        if (workoutVo.getTime() > 0) {
            minutes = workoutVo.getTime() / 60;
        }

        int minutes1 = minutes;
        String tips = "";
        // With no subtitle the line is just the formatted minutes. Otherwise a bullet separator
        // and the subtitle are appended to it.
        tips = TextUtils.isEmpty(workoutVo.getSubtitle()) ? mContext.getString(StringRes2.workout_minutes, String.valueOf(minutes1)) : mContext.getString(StringRes2.workout_minutes, String.valueOf(minutes1)) + " \u2022 " + workoutVo.getSubtitle();
        helper.setText(IdRes2.workout_time, tips);
        // The view is cast to IconView, which must extend CoverView for this assignment to
        // compile.
        CoverView coverView = (IconView) helper.getView(IdRes2.workout_icon);
        coverView.setImage(workoutVo.getImage());
        // With no gradient the cover keeps whatever gradient it had before.
        if (workoutVo.getGradient() != null) {
            coverView.setGradient(workoutVo.getGradient());
        }
    }
}
