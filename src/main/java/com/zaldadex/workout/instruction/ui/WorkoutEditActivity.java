package com.zaldadex.workout.instruction.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cylalor.workouthelper.vo.WorkoutVo;
import com.zaldadex.workout.instruction.adapter.InstructionEditAdapter;

import app.workout.WorkoutManager;
import pedometer.steptracker.calorieburner.stepcounter.R;
import unnamed.WorkoutDataLoader;

/**
 * Edits a day of a workout (opened from the instruction screen's edit menu with workout_id and
 * workout_day): its actions in a list where a tap on an action selects it.
 */
public class WorkoutEditActivity extends BaseInstructionActivity {
    private WorkoutVo workoutVo;

    @Override
    public int getLayoutId() {
        return R.layout.wp_activity_workout_edit;
    }

    @Override
    public void readIntentData() {
        long workoutId = getIntent().getLongExtra("workout_id", -1L);
        int workoutDay = getIntent().getIntExtra("workout_day", -1);
        workoutVo = WorkoutDataLoader.load(WorkoutManager.getInstance(), workoutId, workoutDay);
    }

    @Override
    public void initView() {
        super.initView();
        final InstructionEditAdapter adapter = new InstructionEditAdapter(workoutVo);
        getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        getRecyclerView().setAdapter(adapter);
        getLifecycle().addObserver(adapter);
        adapter.setOnItemChildClickListener((a, view, position) -> {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        });
    }
}
