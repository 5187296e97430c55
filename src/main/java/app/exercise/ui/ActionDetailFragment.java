/*
 * Shows one exercise step before it starts: a title with the step's time or count, an optional
 * half-time hint, the step name, a frame animation and, when a video path exists, a toggle that
 * swaps the frame animation for an embedded video player. initViews first calls loadActionData,
 * which copies everything it needs from timerSettings and the fragment arguments into fields, and
 * then applies those fields to the views found in bindViews. pageState selects the display:
 * togglePause and initViews pair 0 with showReadyState and 1 with showPlayingState plus video
 * playback. The video player is created on first play, resumed on later plays, and released on
 * error or destroy.
 */
package app.exercise.ui;

import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.StringDecoder;
import app.countdown.AdManager;
import app.countdown.WorkoutLauncher;
import app.countdown.YoutubePlayerView;
import app.model.ActionStep;

import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;

import org.jetbrains.annotations.Nullable;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

public class ActionDetailFragment extends BaseExerciseFragment
        implements View.OnClickListener {

    /**
     * The label is decoded on each call rather than stored.
     */
    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void startWorkout() {
        // onStartClick, reached from the start view, delegates here.
        WorkoutLauncher.launch();
    }

    /**
     * View references filled by bindViews; most uses below null-check them before touching them.
     */
    protected TextView hintView;
    protected TextView titleView;
    protected TextView descView;
    protected View startView;
    protected View toggleButton;
    protected ViewGroup tipsLayout;
    protected ImageView actionImage;
    protected TextView toggleText;
    protected ViewGroup playLayout;
    protected ConstraintLayout rootLayout;

    /**
     * Created on the first playVideo call and set back to null by onVideoError and onDestroy, so a
     * non-null value is a player that can be resumed or paused.
     */
    protected YoutubePlayerView videoPlayer;
    /**
     * 0 selects the ready display and 1 the playing display; read from the arguments in
     * loadActionData and flipped by togglePause.
     */
    protected int pageState = 0;

    /**
     * Filled once by loadActionData; dataReady becomes true only after the others are set, and
     * initViews reads it to decide whether the progress views are shown.
     */
    protected String readyHint;
    protected String timeHint;
    protected ActionListVo actionVo;
    protected String actionName;
    protected ActionFrames actionFrames;
    protected boolean timeBased;
    protected boolean dataReady;
    protected String videoPath;

    /**
     * Must run before the view binding in initViews, since readyHint, timeHint, actionName and
     * videoPath are read there.
     */
    protected void loadActionData() {
        BaseBundle extras = getArgs();
        if (extras != null) {
            final String key = StringDecoder.decode("", "");
            final int defaultValue = 0;
            // A missing key yields 0, so the screen opens in the ready display unless the
            // arguments ask otherwise.
            pageState = extras.getInt(key, defaultValue);
        } else {
            pageState = 0;
        }
        ActionStep info = timerSettings.getActionInfo();
        actionVo = timerSettings.getActionVo();
        timeBased = timerSettings.isTimeBased();
        // The half-time hint is built only for steps that have a tip and are counted rather than
        // timed; a time of 30 puts 15 after the hint text and separator.
        if (info.hasTip && !timeBased) {
            final String key = StringDecoder.decode("", "");
            timeHint = getString(StringIds.HALF_TIME_HINT) + key + actionVo.time / 2;
        } else {
            timeHint = null;
        }
        final String key = StringDecoder.decode("", "");
        readyHint = info.title + key + actionVo.time;
        // Timed steps replace readyHint with a space-separated form followed by a decoded suffix
        // instead of the separator used above.
        if (timeBased) {
            readyHint = info.title + " " + actionVo.time + StringDecoder.decode("", "");
        }
        actionName = info.name;
        videoPath = timerSettings.getVideoPath(getHostContext());
        // Frames may come back null; attachPlayer then leaves the frame view without frames.
        actionFrames = timerSettings.getActionFrames(timerSettings.getActionVo().actionId);
        dataReady = true;
    }

    /**
     * Hook with no behaviour here; onVideoFinished calls it.
     */
    protected void onStepCompleted() {
    }

    /**
     * Hook reached by tapping the frame view; empty here.
     */
    protected void onNextClick() {
    }

    protected void onStartClick() {
        startWorkout();
    }

    /**
     * Going to playing updates the views before playVideo, because playVideo calls
     * showPlayingState itself only when resuming an existing player. Going back to ready pauses
     * but keeps the player, so the next toggle resumes it instead of building a new one.
     */
    protected void togglePause() {
        if (pageState == 0) {
            pageState = 1;
            showPlayingState();
            playVideo();
        } else {
            pageState = 0;
            showReadyState();
            if (videoPlayer != null) {
                videoPlayer.pausePlayer();
            }
        }
    }

    private void restartVideo() {
        playVideo();
    }

    protected void playVideo() {
        // Does nothing until the view is ready and a host context exists.
        if (!isViewReady() || getHostContext() == null) {
            return;
        }

        // Reuse path: resume the existing player instead of creating a second one.
        if (videoPlayer != null) {
            videoPlayer.resumePlayer();
            showPlayingState();
            return;
        }
        YoutubePlayerView player = videoPlayer = new YoutubePlayerView(getHostContext(),
                actionVo.actionId, videoPath, AdManager.instance.getConfig());

        // Fixed 3:2 box: height 204 gives width 204 * 3 / 2 = 306, passed to attachToGroup as
        // width then height.
        int height = 204;
        int width = (int) (height * 3.0F / 2.0F);
        player.attachToGroup(playLayout, width,
                height, new YoutubePlayerView.PlayerListener() {
                    @Override
                    public void onErrorCode(int code) {
                    }

                    @Override
                    public void onReady() {
                        onVideoFinished();
                    }

                    @Override
                    public void onError(@Nullable String msg) {
                        onVideoError();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Releases the player and clears the field so no later call reaches a destroyed player.
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.destroyPlayer();
            videoPlayer = null;
        }
    }

    /**
     * Falls back to the ready display with pageState 0. openYoutubeVideo runs before
     * destroyPlayer, then the field is cleared so the next playVideo builds a new player. hideTips
     * runs last, undoing the tips visibility that showReadyState set at the start.
     */
    protected void onVideoError() {
        showReadyState();
        pageState = 0;
        if (videoPlayer != null) {
            videoPlayer.openYoutubeVideo();
            videoPlayer.destroyPlayer();
            videoPlayer = null;
        }
        hideTips();
    }

    /**
     * Calls the onStepCompleted hook and keeps the playing views; pageState is not changed here.
     */
    protected void onVideoFinished() {
        if (!isViewReady()) {
            return;
        }
        onStepCompleted();
        showPlayingState();
    }

    /**
     * Hands frames to the frame view only when loadActionData found some.
     */
    protected void attachPlayer() {
        if (actionFrames != null) {
            actionPlayer.setPlayer(getPlayer());
            actionPlayer.d(actionFrames);
        }
    }

    public void hideTips() {
        if (!isViewReady()) {
            return;
        }
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the toggle to its pause text, icon and background and replaces the frame animation
     * and tips with the video container; showReadyState sets each of these the opposite way.
     */
    protected void showPlayingState() {
        if (!isViewReady()) {
            return;
        }
        if (toggleText != null) {
            toggleText.setText(getString(StringIds.PAUSE));
        }
        if (actionImage != null) {
            actionImage.setImageResource(DrawableIds.PAUSE_ICON);
        }
        if (toggleButton != null) {
            toggleButton.setBackgroundResource(DrawableIds.PAUSE_BG);
        }

        if (actionPlayer != null) {
            actionPlayer.setVisibility(View.GONE);
        }
        if (playLayout != null) {
            playLayout.setVisibility(View.VISIBLE);
        }
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pageState is left as it was, so after a pause here the toggle still shows the playing
        // display until togglePause runs.
        if (videoPlayer != null) {
            videoPlayer.pausePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Handles the start view, toggle button and frame view, the three views on which initViews
        // registers this fragment.
        int id = v.getId();
        if (id == ViewIds.DETAIL_START) {
            onStartClick();
        } else if (id == ViewIds.DETAIL_TOGGLE) {
            togglePause();
        } else if (id == ViewIds.DETAIL_ACTION_PLAYER) {
            onNextClick();
        }
    }

    @Override
    public void bindViews() {
        // Calls super first, then looks up this layout's views, including the base class's
        // actionPlayer, progressBar and progressContainer.
        super.bindViews();
        actionPlayer = (ActionPlayView) findView(ViewIds.DETAIL_ACTION_PLAYER);
        progressContainer = (LinearLayout) findView(ViewIds.DETAIL_PROGRESS_CONTAINER);
        progressBar = (ProgressBar) findView(ViewIds.DETAIL_PROGRESS_BAR);
        startView = findView(ViewIds.DETAIL_START);
        titleView = (TextView) findView(ViewIds.DETAIL_TITLE);
        hintView = (TextView) findView(ViewIds.DETAIL_HINT);
        descView = (TextView) findView(ViewIds.DETAIL_DESC);
        tipsLayout = (ViewGroup) findView(ViewIds.DETAIL_TIPS);
        toggleButton = findView(ViewIds.DETAIL_TOGGLE);
        actionImage = (ImageView) findView(ViewIds.DETAIL_TOGGLE_ICON);
        toggleText = (TextView) findView(ViewIds.DETAIL_TOGGLE_TEXT);
        playLayout = (ViewGroup) findView(ViewIds.DETAIL_VIDEO_CONTAINER);
        rootLayout = (ConstraintLayout) findView(ViewIds.DETAIL_ROOT);
    }

    @Override
    protected Animation createEnterAnimation(boolean enter, int nextAnim) {
        // Returns null whether entering or not, unlike CountdownFragment, which defers to the base
        // class when leaving.
        return null;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.ACTION_DETAIL;
    }

    @Override
    public void initViews() {
        super.initViews();
        // Must come first so the fields used below are filled before they are shown.
        loadActionData();
        startEnterAnimation(rootLayout);

        if (actionPlayer != null) {
            attachPlayer();
        }
        if (startView != null) {
            startView.setOnClickListener(this);
        }
        if (titleView != null) {
            titleView.setText(readyHint);
        }
        if (hintView != null) {
            if (!TextUtils.isEmpty(timeHint)) {
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(timeHint);
            } else {
                hintView.setVisibility(View.GONE);
            }
        }
        if (descView != null) {
            descView.setText(actionName);
        }
        if (actionPlayer != null) {
            actionPlayer.setOnClickListener(this);
        }
        // loadActionData above sets dataReady at its end, so once it returns normally this first
        // branch is the one taken.
        if (dataReady) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (progressContainer != null) {
                progressContainer.setVisibility(View.VISIBLE);
            }
            showProgress(progressBar, progressContainer);
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (progressContainer != null) {
                progressContainer.setVisibility(View.GONE);
            }
        }
        // Without a video path the toggle is made INVISIBLE, keeping its layout space, and the
        // method returns early, so when the toggle exists a pageState of 1 from the arguments
        // never starts playback.
        if (toggleButton != null) {
            if (TextUtils.isEmpty(videoPath)) {
                toggleButton.setVisibility(View.INVISIBLE);
                showReadyState();
                return;
            } else {
                toggleButton.setVisibility(View.VISIBLE);
                toggleButton.setOnClickListener(this);
            }
        }
        // Restores the display requested by the arguments; 1 shows the playing views and starts or
        // resumes the video.
        if (pageState == 0) {
            showReadyState();
        } else {
            showPlayingState();
            restartVideo();
        }
    }

    /**
     * Ready display: toggle shows the ready text, icon and background, the video container is
     * hidden, and the frame animation and tips are shown.
     */
    protected void showReadyState() {
        if (!isViewReady()) {
            return;
        }
        if (toggleText != null) {
            toggleText.setText(getString(StringIds.READY));
        }
        if (actionImage != null) {
            actionImage.setImageResource(DrawableIds.READY_ICON);
        }
        if (toggleButton != null) {
            toggleButton.setBackgroundResource(DrawableIds.READY_BG);
        }
        if (playLayout != null) {
            playLayout.setVisibility(View.GONE);
        }
        if (actionPlayer != null) {
            actionPlayer.setVisibility(View.VISIBLE);
        }
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.VISIBLE);
        }
    }
}
