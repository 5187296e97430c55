/*
 * A base activity for the instruction screens: subclasses supply the layout id and may override
 * readIntentData and initView. onCreate calls these after setContentView, so the view lookups find
 * the layout's views. Each view getter calls findViewById on every call and returns null when the
 * layout lacks that id, which is why initView and initHeader check each one. Every screen tries to
 * register with the event bus and records whether it did, so onDestroy unregisters only a screen
 * that registered. The locked flag is only stored and read here.
 */
package com.zaldadex.workout.instruction.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import imageloader.ImageLoader;
import pedometer.steptracker.calorieburner.stepcounter.R;
import unnamed.WorkoutData;

/**
 * The instruction library's screens: a layout with a list of actions (recycler_view) and, where
 * the layout has them, a collapsing header (banner, icon, title, subtitle) under a toolbar with a
 * back arrow. onCreate reads the extras (readIntentData), then sets the views up (initViews, which
 * runs initView). Screens with event-bus subscribers are registered while they live.
 */
public abstract class BaseInstructionActivity extends AppCompatActivity {
    private boolean locked;
    /**
     * This is set only when register did not throw, so a screen without subscribers is never
     * unregistered.
     */
    private boolean registered;

    public abstract int getLayoutId();

    public void readIntentData() {
    }

    public void initView() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // setSupportActionBar has just installed the toolbar, so the action bar is present
            // here; the empty title keeps the activity label off the toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
    }

    public void initViews() {
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initView and the getters look views up
        // in it.
        setContentView(getLayoutId());
        readIntentData();
        initViews();
        try {
            EventBus.getDefault().register(this);
            registered = true;
        } catch (EventBusException e) {
            // this screen has no @Subscribe method
        }
    }

    @Override
    protected void onDestroy() {
        if (registered) {
            // Unregistering before super.onDestroy stops events from reaching a screen that is
            // being torn down.
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the back arrow that initView enables; it finishes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the workout's name, level and cover image in the header. */
    public void initHeader(WorkoutData workoutData) {
        // A null workout leaves the header as the layout built it.
        if (workoutData == null) {
            return;
        }
        if (getTitleTextView() != null) {
            getTitleTextView().setText(workoutData.getName());
        }
        if (getSubtitleTextView() != null) {
            getSubtitleTextView().setText(workoutData.getLevelText());
        }
        // An empty image address starts no load, so the banner keeps whatever the layout set.
        if (getBannerImageView() != null && !TextUtils.isEmpty(workoutData.getImage())) {
            ImageLoader.load(this, workoutData.getImage()).into(getBannerImageView());
        }
    }

    public void initWorkoutInfo(WorkoutData workoutData) {
        // This delegates to initHeader, so a subclass may override either method.
        initHeader(workoutData);
    }

    public RecyclerView getRecyclerView() {
        return findViewById(R.id.recycler_view);
    }

    public Toolbar getToolbar() {
        return findViewById(R.id.wp_toolbar);
    }

    public AppBarLayout getAppBarLayout() {
        return findViewById(R.id.wp_app_bar);
    }

    public CollapsingToolbarLayout getCollapsingToolbarLayout() {
        return findViewById(R.id.wp_collapsing_toolbar);
    }

    public ImageView getBannerImageView() {
        return findViewById(R.id.wp_banner);
    }

    public ImageView getIconImageView() {
        return findViewById(R.id.wp_icon);
    }

    public TextView getTitleTextView() {
        return findViewById(R.id.wp_title);
    }

    public TextView getSubtitleTextView() {
        return findViewById(R.id.wp_subtitle);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
