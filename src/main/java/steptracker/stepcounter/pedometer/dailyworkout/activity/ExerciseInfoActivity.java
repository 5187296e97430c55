/*
 * Hosts an ExerciseInfoFragment for one action of a workout. launch puts the WorkoutVo and
 * ActionListVo in the Intent, readIntentExtras reads them back and finishes when either is
 * missing, and showInfoFragment passes them to the fragment under the same keys before replacing
 * fl_content. The title colour follows the source stored in the shared BaseActivity.session.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import util.TitleHelper;

import app.exercise.ui.ExerciseInfoFragment;

import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.BaseActivity;

/**
 * 主要用于 显示 ExerciseInfoFragment
 */
public class ExerciseInfoActivity extends AppCompatActivity {

    private ExerciseInfoFragment infoFragment;
    private ActionListVo actionData;
    private WorkoutVo workoutData;

    /**
     * Returns false after calling finish() when the intent or either object is missing, so
     * onCreate skips the fragment.
     */
    private boolean readIntentExtras() {
        // 获取 传递的 参数
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return false;
        }
        actionData = (ActionListVo) intent.getSerializableExtra("action_data");
        workoutData = (WorkoutVo) intent.getSerializableExtra("workout_data");

        if (workoutData == null || actionData == null) {
            finish();
            return false;
        }

        return true;
    }


    public static void launch(Activity activity, WorkoutVo workoutVo, ActionListVo actionListVo) {
        Intent launchIntent = new Intent(activity, ExerciseInfoActivity.class);
        launchIntent.putExtra("workout_data", workoutVo);
        launchIntent.putExtra("action_data", actionListVo);
        activity.startActivity(launchIntent);
    }

    // 显示 ExerciseInfoFragment
    public void showInfoFragment() {
        if (actionData != null && workoutData != null) {
            Log.i("ExerciseInfo- ", "actionListVo != null && workoutVo != null: ");
            infoFragment = new ExerciseInfoFragment();
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putSerializable("action_data", actionData);
            fragmentArgs.putSerializable("workout_data", workoutData);
            infoFragment.setArguments(fragmentArgs);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_content, infoFragment);
            transaction.commit();
        }

        TitleHelper.setupTitle(this);
        // commit() only schedules the transaction, so initViews is posted to the main looper
        // instead of being called directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                infoFragment.initViews();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_info);

        if (readIntentExtras()) {
            showInfoFragment();
        }
        TitleHelper.setTitleColor(this, "type_from_daily".equals(BaseActivity.session.getFrom()) ? R.color.blue_1a5cab : R.color.dark_16131c);

    }
}
