/*
 * Shows a workout's instruction list with a bottom button that either downloads the workout or
 * opens it once it is on the device. initViews sets the lock overlay, derives downloadState from
 * WorkoutDownloader, then fills the list with either the stored WorkoutVo or blank placeholder
 * rows. Download results travel from WorkoutDownloadCallback as EventBus WorkoutDownloadEvent
 * posts into onWorkoutDownload on the main thread, which updates downloadState and the button
 * views together. Unlocking follows the same pattern: unLockWorkout reacts to an
 * UnlockWorkoutEvent by hiding the lock layer and starting the download, or by showing a failure
 * tip.
 */
package com.zaldadex.workout.instruction.ui

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zaldadex.workout.instruction.adapter.InstructionAdapter
import com.google.android.material.snackbar.Snackbar
import com.cylalor.workouthelper.vo.ActionFrames
import com.cylalor.workouthelper.vo.ActionListVo
import com.cylalor.workouthelper.vo.WorkoutVo
import com.cylalor.workouthelper.widget.DialogExerciseInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AndroidIdRes
import unnamed.ColorRes
import app.config.DensityUtils
import unnamed.DrawableRes2
import app.action.ActionCache as ExerciseDetail
import unnamed.IdRes2
import unnamed.LayoutRes2
import unnamed.StringRes2
import unnamed.UnlockWorkoutEvent
import unnamed.WorkoutData
import unnamed.WorkoutDownloadEvent
import unnamed.WorkoutDownloader
import unnamed.WorkoutNavigator
import unnamed.bindView
import unnamed.clickWithDebounce

open class WorkoutDownloadInsActivity : BaseInstructionActivity(),
    BaseQuickAdapter.OnItemClickListener {

    /**
     * Only these three values are ever assigned to downloadState; the bottom button acts on START
     * and READY, so taps during PROGRESS are ignored.
     */
    companion object {
        const val STATE_START = 0
        const val STATE_READY = 2
        const val STATE_PROGRESS = 5
    }

    /**
     * Set in loadWorkoutVo, either from the downloader or as a placeholder, and replaced again
     * when a download finishes.
     */
    lateinit var workoutVo: WorkoutVo
    var downloadState: Int = STATE_START
        private set

    override fun getLayoutId(): Int = unnamed.LayoutRes2.activity_workout_download_ins

    lateinit var workoutData: WorkoutData

    /**
     * The lazy block reads workoutVo on first access, so nothing may touch mAdapter before
     * workoutVo is assigned; later data changes reach it through updateWorkout.
     */
    val mAdapter: InstructionAdapter by lazy {
        InstructionAdapter(workoutVo)
    }

    val lockLayout: View by bindView(unnamed.IdRes2.lock_layout)
    val bottomBtnLayout: LinearLayout by bindView(unnamed.IdRes2.bottom_btn_layout)
    val bottomBtnText: TextView by bindView(unnamed.IdRes2.bottom_btn_text)
    val downloadIcon: ImageView by bindView(unnamed.IdRes2.download_icon)
    val progressView: ProgressBar by bindView(unnamed.IdRes2.progress_view)

    override fun readIntentData() {
        super.readIntentData()
        // The cast throws if the extra is missing or of another type, so the screen cannot start
        // without it.
        workoutData = intent.getSerializableExtra("workout_data") as WorkoutData
    }

    /**
     * updateDownloadState must run before loadWorkoutVo, because loadWorkoutVo picks the stored
     * workout or placeholders from downloadState.
     */
    override fun initViews() {
        super.initViews()
        initWorkoutInfo(workoutData)
        bottomBtnLayout.clickWithDebounce {
            if (downloadState == STATE_START) {
                startDownload()
            } else if (downloadState == STATE_READY) {
                openWorkout(workoutVo)
            }
        }
        setupClickListeners()
        updateDownloadState()
        loadWorkoutVo()
    }

    /**
     * Only ever yields READY or START, so calling it during a download resets PROGRESS to START.
     */
    fun updateDownloadState() {
        val instance = WorkoutDownloader.getInstance()
        downloadState = if (instance.isDownloaded(this, workoutData.workoutId)) STATE_READY else STATE_START
    }

    @SuppressLint("StringFormatInvalid")
    private fun buildSubtitle(u: WorkoutData?): String {
        if (u == null) return ""

        var str = ""
        val listSize = u.duration
        // Integer division, so any duration under 60 yields 0 and the minutes part is left out.
        val minute = if (listSize > 0) listSize / 60 else 0
        // Any failure, such as day being outside the list or a non-number entry, is printed and
        // counted as 0, which hides the count part.
        val count = u.sportsDataList?.let {
            try {
                (it[u.day] as Number).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
        } ?: 0

        if (minute > 0) {
            str += "" + getString(unnamed.StringRes2.minutes_format, minute.toString())
        }

        // A non-empty description takes priority; the exercise count is shown only when there is
        // no description.
        if (!TextUtils.isEmpty(u.description)) {
            if (!TextUtils.isEmpty(str)) {
                str += " \u2022 "
            }
            str += u.description
        } else if (count > 0) {
            if (!TextUtils.isEmpty(str)) {
                str += " \u2022 "
            }
            str += "${count} ${getString(unnamed.StringRes2.exercises)}"
        }

        return str
    }

    /**
     * Both flags must be true; either one false shows the lock overlay.
     */
    private fun isUnlocked(): Boolean =
        workoutData.isAvailable && workoutData.isUnlocked

    private fun setupClickListeners() {
        setLocked(!isUnlocked())

        if (isLocked()) {
            lockLayout.visibility = View.VISIBLE
        } else {
            lockLayout.visibility = View.GONE
        }
        findViewById<View>(unnamed.IdRes2.btn_unlock).clickWithDebounce {
            postUnlockEvent()
        }
        findViewById<View>(unnamed.IdRes2.btn_cancel).clickWithDebounce {
            onCancelClicked()
        }
    }

    /**
     * The parent is passed only for layout parameters and attachToRoot is false, because the
     * adapter attaches the header itself.
     */
    private fun addHeaderInfo(u: WorkoutData?) {
        val newView = layoutInflater.inflate(
            unnamed.LayoutRes2.recycler_header,
            getRecyclerView().parent as ViewGroup,
            false
        )
        mAdapter.addHeaderView(newView)
        val title = newView.findViewById<TextView>(unnamed.IdRes2.recyclerTitleTv)
        title.text = buildSubtitle(u)
    }

    private fun showStartState() {
        bottomBtnText.setText(unnamed.StringRes2.download)
        downloadIcon.visibility = View.VISIBLE
        progressView.visibility = View.GONE
    }

    /**
     * The type flag is handed to retryDownload; with false, the retry action does nothing in this
     * class.
     */
    fun showLoadingFailedTip(type: Boolean = true) {
        val snackbar = Snackbar.make(
            findViewById<RelativeLayout>(unnamed.IdRes2.ly_root),
            unnamed.StringRes2.loading_failed,
            Snackbar.LENGTH_LONG
        )
        snackbar.setAction(
            unnamed.StringRes2.retry
        ) { retryDownload(type) }

        // This overrides the LENGTH_LONG given to make.
        snackbar.setDuration(3500)
        snackbar.setActionTextColor(
            resources.getColor(unnamed.ColorRes.snackbar_action_color)
        )

        val snackbarLayout = snackbar.view
        // Reaches into the snackbar's own text view to put a tip icon to the left of the message
        // with 6dp spacing.
        val textView = snackbarLayout.findViewById<View>(
            unnamed.AndroidIdRes.snackbar_text
        ) as TextView

        textView.setCompoundDrawablesWithIntrinsicBounds(unnamed.DrawableRes2.ic_snackbar_tip, 0, 0, 0)
        textView.compoundDrawablePadding = DensityUtils.dp2px(this, 6f)

        snackbar.show()
    }

    private fun showProgress(progress: Int) {
        bottomBtnText.setText(unnamed.StringRes2.downloading)
        downloadIcon.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        progressView.progress = progress
    }

    open fun retryDownload(type: Boolean) {
        if (type) startDownload()
    }

    private fun showReadyState() {
        bottomBtnText.setText(unnamed.StringRes2.start)
        downloadIcon.visibility = View.GONE
        progressView.visibility = View.GONE
    }

    /**
     * The guard plus setting PROGRESS first makes repeated calls harmless while a download runs;
     * progress reaches the UI only through the events the callback posts.
     */
    private fun startDownload() {
        if (downloadState == STATE_START) {
            downloadState = STATE_PROGRESS
            showProgress(0)
            val workoutId = workoutData.workoutId
            WorkoutDownloader.getInstance().download(this, workoutId)
                .setDownloadListener(WorkoutDownloadCallback(workoutId))
        }
    }

    /**
     * With a stored workout the list is built only after loadWorkout returns; onError is empty, so
     * a failed load leaves the list unset.
     */
    private fun loadWorkoutVo() {
        if (downloadState == STATE_READY) {
            WorkoutDownloader.getInstance().loadWorkout(this, workoutData.workoutId, 0)
                .setLoadListener(object : WorkoutDownloader.WorkoutLoadListener {
                    override fun onLoaded(vo: WorkoutVo?) {
                        if (vo != null) {
                            workoutVo = vo
                            setupRecyclerView()
                            showReadyState()
                        }
                    }

                    override fun onError(msg: String?) {}
                })
        } else {
            // Placeholder rows until the workout is downloaded
            val exerciseCount = workoutData.sportsDataList[0] as Int
            val placeholderList = (0 until exerciseCount)
                .map { ActionListVo() }

            val emptyFramesMap = emptyMap<Int, ActionFrames>()
            val exerciseMap = emptyMap<Int, ExerciseDetail>()

            // A workoutId of 0L marks this placeholder; onItemClick checks it to block opening
            // exercise details.
            workoutVo = WorkoutVo(
                0L,
                placeholderList,
                emptyFramesMap,
                exerciseMap
            )

            setupRecyclerView()
            showStartState()
        }
    }

    /**
     * Each call adds another header view, so it is expected to run once per screen.
     */
    fun setupRecyclerView() {
        getRecyclerView().layoutManager = LinearLayoutManager(this)
        getRecyclerView().adapter = mAdapter
        lifecycle.addObserver(mAdapter)
        mAdapter.setOnItemClickListener(this)
        addHeaderInfo(workoutData)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Placeholder rows hold no exercise data, so taps are ignored until a real workout is
        // loaded.
        if (workoutVo.workoutId == 0L) return

        DialogExerciseInfo.newInstance(workoutVo, position, 0, true, false)
            .show(supportFragmentManager, "DialogExerciseInfo")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWorkoutDownload(event: WorkoutDownloadEvent) {
        // Every subscriber receives every download event, so events for other workouts are dropped
        // here.
        if (event.workoutId != workoutData.workoutId) return

        // The statuses match what WorkoutDownloadCallback posts: 3 on success, 4 on error and 5 on
        // progress.
        when (event.status) {
            3 -> {
                // After a download the real workout is loaded from storage and swapped into the
                // existing adapter instead of building a new list.
                WorkoutDownloader.getInstance().loadWorkout(this, workoutData.workoutId, 0)
                    .setLoadListener(object : WorkoutDownloader.WorkoutLoadListener {
                        override fun onLoaded(vo: WorkoutVo?) {
                            if (vo != null) {
                                workoutVo = vo
                                mAdapter.updateWorkout(workoutVo)

                                // Posting defers the fade-in until after the adapter update has
                                // been queued on the view.
                                getRecyclerView().post {
                                    try {
                                        getRecyclerView().alpha = 0f
                                        getRecyclerView().animate()
                                            .alpha(1f)
                                            .setDuration(300)
                                            .start()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                downloadState = STATE_READY
                                showReadyState()
                            } else {
                                // A null workout is handled the same way as a load error.
                                onError(null)
                            }
                        }

                        override fun onError(msg: String?) {
                            downloadState = STATE_START
                            showStartState()
                            showLoadingFailedTip()
                        }
                    })
            }

            4 -> {
                downloadState = STATE_START
                showStartState()
                showLoadingFailedTip()
            }

            5 -> {
                downloadState = STATE_PROGRESS
                showProgress(event.progress)
            }
        }
    }

    /**
     * Does nothing here; it is a hook for subclasses.
     */
    open fun onCancelClicked() {}

    open fun openWorkout(workoutVo: WorkoutVo) {
        startActivity(
            WorkoutNavigator.getInstance().createWorkoutIntent(this, workoutVo.workoutId, 0)
        )
    }

    open fun postUnlockEvent() {
        EventBus.getDefault().post(UnlockWorkoutEvent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun unLockWorkout(event: UnlockWorkoutEvent) {
        if (event.isUnlocked) {
            lockLayout.visibility = View.GONE
            startDownload()
        } else {
            showLoadingFailedTip(false)
        }
    }

    /**
     * Holds only the workout id, not the activity, and reports through EventBus, so whichever
     * screen is subscribed when the download ends receives the result.
     */
    class WorkoutDownloadCallback(private val workoutId: Long) :
        WorkoutDownloader.WorkoutDownloadListener {

        override fun onSuccess() {
            Log.e("WorkoutInstruction", "workout($workoutId) download onSuccess")
            EventBus.getDefault().post(WorkoutDownloadEvent(workoutId, 3))
        }

        override fun onProgress(progress: Int) {
            val message = "workout($workoutId) download onProgress $progress"
            EventBus.getDefault().post(WorkoutDownloadEvent(workoutId, 5, progress))
        }

        override fun onError(error: String) {
            val message = "workout($workoutId) onError: $error"
            EventBus.getDefault().post(WorkoutDownloadEvent(workoutId, 4))
        }
    }
}
