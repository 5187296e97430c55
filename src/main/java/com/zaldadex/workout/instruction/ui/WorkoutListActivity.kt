/*
 * Shows a list of workouts described by a WorkoutListData that arrives serialized in the intent.
 * readIntentData must set workoutListData before mAdapter or the header code runs, since both read
 * it. initView attaches the adapter and fills a collapsing header with banner, icon, title and
 * subtitle. Tapping a row opens WorkoutDownloadInsActivity with that row's WorkoutData.
 */
package com.zaldadex.workout.instruction.ui

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zaldadex.workout.instruction.R
import com.zaldadex.workout.instruction.adapter.InstructionListAdapter
import com.google.android.material.appbar.AppBarLayout
import imageloader.ImageLoader
import navigation.ActivityNavigator
import unnamed.ImageViewHelper
import unnamed.WorkoutListData

class WorkoutListActivity : BaseInstructionActivity(), BaseQuickAdapter.OnItemClickListener {
    lateinit var workoutListData: WorkoutListData

    /**
     * Lazy and reading the lateinit workoutListData, so it must not be touched before
     * readIntentData.
     */
    val mAdapter: InstructionListAdapter by lazy { InstructionListAdapter(workoutListData.workoutDataList) }

    private fun populateHeader() {
        if (!TextUtils.isEmpty(workoutListData.bannerUrl)) {
            try {
                ImageLoader.load(this, workoutListData.bannerUrl).into(getBannerImageView())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        getCollapsingToolbarLayout().setContentScrimColor(resources.getColor(R.color.wp_white))

        ImageViewHelper.setUp(findViewById<ImageView>(R.id.container))
        getTitleTextView().text = workoutListData.title
        getSubtitleTextView().text = workoutListData.subtitle
        // Shrink the text when it wraps over several lines
        getSubtitleTextView().post {
            if (getSubtitleTextView().lineCount >= 5) {
                getSubtitleTextView().textSize = 18f
            } else if (getSubtitleTextView().lineCount >= 3) {
                getSubtitleTextView().textSize = 20f
            }
        }


        try {
            // Without a banner URL a bundled placeholder is decoded as ARGB_8888, and the icon is
            // either loaded or hidden with INVISIBLE so its space stays; when a banner exists the
            // icon is not loaded.
            if (TextUtils.isEmpty(workoutListData.bannerUrl)) {
                val glideRequest = Glide.with(this)
                        .asBitmap()
                        .load(R.drawable.wp_ins_detail_placeholder)
                glideRequest.format(DecodeFormat.PREFER_ARGB_8888)
                glideRequest.into(getBannerImageView())

                if (TextUtils.isEmpty(workoutListData.iconUrl)) {
                    getIconImageView().visibility = View.INVISIBLE
                } else {
                    ImageLoader.load(this, workoutListData.iconUrl).into(getIconImageView())
                }
            } else {
                ImageLoader.load(this, workoutListData.bannerUrl).into(getBannerImageView())
            }
        } catch (error: Throwable) {
            error.printStackTrace()
        }

        // Show the title in the toolbar once the app bar is more than half collapsed
        getAppBarLayout().addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val alpha = Math.abs(verticalOffset / appBarLayout.totalScrollRange.toFloat()).toDouble()
            if (alpha > 0.5) {
                getToolbar().title = workoutListData.subtitle
            } else {
                getToolbar().title = ""
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.wp_activity_workout_instruction3
    }

    override fun readIntentData() {
        // A missing or wrongly typed extra makes this cast throw.
        this.workoutListData = intent.getSerializableExtra("workout_list_data") as WorkoutListData
    }

    override fun initView() {
        super.initView()

        getRecyclerView().layoutManager = LinearLayoutManager(this)
        getRecyclerView().adapter = mAdapter
        mAdapter.setOnItemClickListener(this)
        populateHeader()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The click position indexes workoutDataList directly.
        ActivityNavigator.start(this, WorkoutDownloadInsActivity::class.java,
            arrayOf<Pair<String, Any?>>(Pair("workout_data", this.workoutListData.workoutDataList.get(position))))
    }
}
