/*
 * Reads an action and a workout object from the launching intent's serialized extras, hands both
 * to a new info fragment as its arguments, and shows that fragment in the layout's container.
 * onCreate sets the layout before loading, so the container exists when the transaction runs.
 */
package com.cylalor.workouthelper.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cylalor.workouthelper.vo.ActionListVo
import com.cylalor.workouthelper.vo.WorkoutVo
import app.exercise.ui.ExerciseInfoFragment as InfoFragment
import com.bumptech.glide.Glide
import unnamed.Layouts
import unnamed.ViewIds

class ActionInfoActivity : AppCompatActivity() {

    private lateinit var infoFragment: InfoFragment
    private var actionListVo: ActionListVo? = null
    private var workoutVo: WorkoutVo? = null

    open fun createInfoFragment(): InfoFragment = InfoFragment()

    fun loadDataAndShowFragment() {
        Glide.get(this)
        actionListVo = intent.getSerializableExtra("action_data") as ActionListVo
        workoutVo = intent.getSerializableExtra("workout_data") as WorkoutVo

        val vo1 = actionListVo
        if (vo1 != null) {
            val vo2 = workoutVo
            if (vo2 != null) {
                infoFragment = createInfoFragment()
                // The fragment receives the same two keys the intent carried, "action_data" and
                // "workout_data".
                val bundle = Bundle().apply {
                    putSerializable("action_data", vo1)
                    putSerializable("workout_data", vo2)
                }
                infoFragment.arguments = bundle

                // replace removes any fragment already in the container, so calling this again
                // swaps in a fresh fragment.
                supportFragmentManager.beginTransaction().apply {
                    replace(ViewIds.container, infoFragment)
                    commit()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.activityActionInfo)
        loadDataAndShowFragment()
    }
}
