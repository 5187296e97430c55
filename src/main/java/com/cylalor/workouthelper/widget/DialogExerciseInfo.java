/*
 * Shows one row of a WorkoutVo's action list at a time in a dialog. newInstance packs the workout,
 * start index and navigation flag into the arguments. onCreateView reads them back, wires the
 * buttons and shows the start row. show fills in the name, description, time and animation, and
 * moves index. The ActionPlayer is released with the view.
 */
package com.cylalor.workouthelper.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import app.action.ActionCache;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * One action of a workout, opened from its row in an instruction list: the animation, name, time
 * ("30 s", or "x12" for repeats) and description, with previous/next to step through the list
 * where the caller asks for them.
 */
public class DialogExerciseInfo extends DialogFragment {
    private WorkoutVo workoutVo;
    private int index;
    private boolean showNavigation;
    private ActionPlayer actionPlayer;

    /**
     * from names the opening page (0: an instruction list) and replaceable whether the action may
     * be swapped for another; the dialog shows the action the same way for all of them.
     */
    public static DialogExerciseInfo newInstance(WorkoutVo workoutVo, int index, int from,
                                                 boolean showNavigation, boolean replaceable) {
        DialogExerciseInfo dialog = new DialogExerciseInfo();
        Bundle args = new Bundle();
        // Arguments survive the fragment being recreated; the workout is serialized whole, with
        // its maps.
        args.putSerializable("workout_data", workoutVo);
        args.putInt("index", index);
        args.putBoolean("show_navigation", showNavigation);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        workoutVo = (WorkoutVo) args.getSerializable("workout_data");
        index = args.getInt("index");
        showNavigation = args.getBoolean("show_navigation");
        View view = inflater.inflate(R.layout.dialog_exercise_info, container, false);
        actionPlayer = new ActionPlayer(view.getContext(), (ImageView) view.findViewById(R.id.iv_info_action), "DialogExerciseInfo");
        // The listeners read index when tapped, so each step starts from the row shown last.
        view.findViewById(R.id.tv_info_prev).setOnClickListener(v -> show(view, index - 1));
        view.findViewById(R.id.tv_info_next).setOnClickListener(v -> show(view, index + 1));
        view.findViewById(R.id.tv_info_close).setOnClickListener(v -> dismiss());
        show(view, index);
        return view;
    }

    private void show(View view, int position) {
        int count = workoutVo.getDataList().size();
        // A position outside the list changes nothing, e.g. prev on row 0; index moves only after
        // this check.
        if (position < 0 || position >= count) {
            return;
        }
        index = position;
        ActionListVo item = workoutVo.getDataList().get(position);
        // An action absent from the description map shows an empty name and description.
        ActionCache action = workoutVo.getExerciseVoMap().get(item.actionId);
        ((TextView) view.findViewById(R.id.tv_info_name)).setText(action != null ? action.name : "");
        ((TextView) view.findViewById(R.id.tv_info_desc)).setText(action != null ? action.description : "");
        ((TextView) view.findViewById(R.id.tv_info_time)).setText("s".equals(item.unit) ? item.time + " s" : "x" + item.time);
        // The arrows stay INVISIBLE, keeping their space, unless navigation is on and a neighbour
        // exists: with 3 rows, row 0 offers only next and row 2 only prev.
        view.findViewById(R.id.tv_info_prev).setVisibility(showNavigation && position > 0 ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.tv_info_next).setVisibility(showNavigation && position < count - 1 ? View.VISIBLE : View.INVISIBLE);
        // With no frames for the action, start does nothing and the player keeps what it last
        // showed.
        actionPlayer.setActionFrames(workoutVo.getActionFramesMap().get(item.actionId));
        actionPlayer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the player for good once its image view is gone.
        actionPlayer.release();
    }
}
