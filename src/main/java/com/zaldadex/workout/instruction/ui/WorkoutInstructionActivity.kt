/*
 * Shows the instructions of one workout day. The workout id and day come from the launching
 * intent, and the exercises are loaded into a WorkoutVo that InstructionAdapter lists under an
 * extra header whose subtitle is built from a WorkoutData. readIntentData has to run before
 * workoutVo, mAdapter or workoutData are touched, because they depend on the id, the day and the
 * loaded workout. Tapping an exercise opens its info dialog. The edit menu starts
 * WorkoutEditActivity with request code 20, and an OK result reloads the workout into the adapter.
 */
package com.zaldadex.workout.instruction.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zaldadex.workout.instruction.R
import com.zaldadex.workout.instruction.adapter.InstructionAdapter
import com.cylalor.explore.util.ResourceHelper
import com.cylalor.workouthelper.vo.WorkoutVo
import com.cylalor.workouthelper.widget.DialogExerciseInfo as ExerciseInfoDialog
import navigation.ActivityNavigator
import unnamed.ViewBindings
import unnamed.WorkoutData
import unnamed.WorkoutDataLoader
import app.workout.WorkoutManager as WorkoutHelper
import unnamed.WorkoutNavigator
import unnamed.clickWithDebounce

open class WorkoutInstructionActivity : BaseInstructionActivity(), BaseQuickAdapter.OnItemClickListener {
    /**
     * Lazy, so the first access fixes the result; reading it before readIntentData would build it
     * with the -1 defaults.
     */
    val workoutData: WorkoutData by lazy { createWorkoutData(this, workoutId, workoutDay) }
    lateinit var workoutVo: WorkoutVo

    /**
     * Reading this before workoutVo is assigned throws, since workoutVo is lateinit.
     */
    val mAdapter: InstructionAdapter by lazy {
        InstructionAdapter(workoutVo)
    }

    val startBtn: LinearLayout by ViewBindings.bindView(this, R.id.start_button)

    var workoutId: Long = -1
        private set
    var workoutDay: Int = -1
        private set

    // Duration in minutes, followed by either the description or the exercise count of the day
    private fun buildSubtitle(workoutData: WorkoutData?): String {
            if (workoutData == null) return ""

        var subtitleStr = ""

            // Integer division drops the remainder: getTime() 150 gives 2, while 59 gives 0, which
            // leaves the duration part out.
            var totalMinutes = 0
            if (workoutData.getTime() > 0) {
                totalMinutes = workoutData.getTime() / 60
            }
            // Takes the entry of getSportsDataList() at the day index; a missing list, an
            // out-of-range day or an entry whose toInt() throws all fall back to 0.
            val level: Int = workoutData.getSportsDataList()?.let {
                try {
                    it.get(workoutData.getDay()).toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
            } ?: 0

            if (totalMinutes > 0) {
                subtitleStr += getString(R.string.wp_workout_instruction, ((totalMinutes.toString()) + ""))
            }
            // The description takes priority, and the level is appended only when there is no
            // description and the level is above 0; with 2 minutes, no description and level 3 the
            // text is the minutes string, " • ", "3" and the difficulty string.
            if (!TextUtils.isEmpty(workoutData.getDescription())) {
                if (!TextUtils.isEmpty(subtitleStr)) {
                    subtitleStr += " • "
                }
                subtitleStr += workoutData.getDescription()
            } else {
                if (level > 0) {
                    if (!TextUtils.isEmpty(subtitleStr)) {
                        subtitleStr += " • "
                    }
                    subtitleStr += level.toString() + " " + getString(R.string.wp_difficulty)
                }
            }

        return subtitleStr
    }

    private fun addHeaderView2(workoutData: WorkoutData) {
        val inflater = layoutInflater
        // The RecyclerView's parent supplies layout params, but attachToRoot is false because the
        // adapter adds the header itself.
        val header = inflater.inflate(R.layout.wp_header_workout_instruction2, getRecyclerView().parent as ViewGroup, false)
        mAdapter.addHeaderView(header)

        val subtitle = header.findViewById<TextView>(R.id.subtitle)
        subtitle.text = buildSubtitle(workoutData)
    }

    override fun getLayoutId(): Int {
        return R.layout.wp_activity_workout_instruction
    }

    override fun readIntentData() {
        workoutId = intent.getLongExtra("workout_id", -1L)
        workoutDay = intent.getIntExtra("workout_day", -1)

        workoutVo = WorkoutDataLoader.load(WorkoutHelper.getInstance(), workoutId, workoutDay)
    }

    override fun initView() {
        super.initView()

        getRecyclerView().layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        getRecyclerView().adapter = mAdapter
        lifecycle.addObserver(mAdapter)
        mAdapter.setOnItemClickListener(this)
        initHeader(workoutData)
        addHeaderView2(workoutData)

        startBtn.clickWithDebounce { startWorkoutActivity(workoutVo) }
    }

    open fun hasOptionsMenu(): Boolean = false
    /**
     * Builds a placeholder WorkoutData from the id and day, with a name numbered from 1 (day 0
     * shows 1) and a fixed cover image; subclasses can override it.
     */
    open fun createWorkoutData(context: Context, workoutId: Long, workoutDay: Int) = WorkoutData().apply {
        setId(workoutId)
        setDay(workoutDay)
        setType(0)
        setStatus(0)
        setCoverImage(ResourceHelper.getResourceUri(context, R.drawable.wp_workout_ins_placeholder))
        setName("第 ${workoutDay + 1} 天")
        setLevelText("初级")
    }

    open fun startWorkoutActivity(workoutVo: WorkoutVo) {
        startActivity(WorkoutNavigator.getInstance().getWorkoutIntent(this, workoutId, workoutDay))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // 20 is the request code used when opening WorkoutEditActivity; on RESULT_OK the workout
        // is reloaded and the whole list redrawn, while the header subtitle stays as built.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                workoutVo = WorkoutDataLoader.load(WorkoutHelper.getInstance(), workoutId, workoutDay)
                mAdapter.updateWorkout(workoutVo)
                mAdapter.notifyDataSetChanged()
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (hasOptionsMenu()) {
            menuInflater.inflate(R.menu.wp_menu_workout_instruction, menu)
        }
        return true
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The adapter position goes straight to the dialog as the exercise index.
        ExerciseInfoDialog.newInstance(
            workoutVo, position, 0,
            true,
            false
        ).show(supportFragmentManager, "DialogExerciseInfo")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_edit) {
            // Passes the same extra keys that readIntentData reads, so the edit screen gets the
            // current id and day.
            ActivityNavigator.startForResult(this, WorkoutEditActivity::class.java, 20,
                    arrayOf<Pair<String, Any?>>(
                            Pair("workout_id", workoutId),
                            Pair("workout_day", workoutDay)
                    ))
        }
        return super.onOptionsItemSelected(item)
    }


}
