/*
 * Pages through a list of warm-up actions loaded from assets for an action id passed in the
 * arguments, showing each action's title, description, position counter and an optional video.
 * onCreateView runs bindViews, then readArguments, then bindListeners, because bindListeners calls
 * showAction, which needs the loaded list and the two cached labels. showControls switches between
 * the still image and the player container, and records the user's choice in autoPlay.
 * togglePlayback and startVideo create, load or pause a single player that is shared across pages
 * and destroyed when the page changes or the view goes away. Close and start either hand back a
 * boolean result with code 101 or launch the stretch screen.
 */
package app.fragments;

import app.util.AppSettings;
import app.util.StepHelper;

import app.countdown.YoutubePlayerView;

import app.base.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.activity.StretchActivity;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

import app.timeline2.Segment;

public class WarmupPagerFragment extends TitledFragment implements View.OnClickListener {
  /**
   * These three keys are read by readArguments through getIntArg, each defaulting to 0.
   */
  public static final String EXTRA_ACTION_ID = StringDecoder.decode("", "");
  public static final String EXTRA_POSITION = StringDecoder.decode("", "");
  public static final String EXTRA_TYPE = StringDecoder.decode("", "");
  ImageView closeButton;
  ImageView playPauseButton;
  ImageView prevButton;
  ImageView nextButton;
  ImageView helpButton;
  WarmupActionImageView actionImageView;
  TextView titleView;
  TextView descriptionView;
  TextView counterView;
  TextView statusView;
  TextView playLabelView;
  String playLabel;
  String pauseLabel;
  ViewGroup playerContainer;
  View startButton;
  List<Segment> actions;
  private int actionId;
  private int position;
  private int actionType;
  /**
   * Changed only by showControls calls with fromUser true, or reset to true by showAction. It
   * decides whether a newly shown page starts in image or player state.
   */
  boolean autoPlay = true;
  private int actionCount;
  private YoutubePlayerView videoPlayer;
  /**
   * Stays -1 when a segment's name does not parse as an integer. showAction then closes the
   * screen.
   */
  private int videoId = -1;
  String currentVideoUrl;

  private void bindViews(View view) {
    closeButton = view.findViewById(R.id.close_button);
    actionImageView = view.findViewById(R.id.warmup_main_icon);
    playPauseButton = view.findViewById(R.id.warmup_play);
    playerContainer = view.findViewById(R.id.webview);
    prevButton = view.findViewById(R.id.left_arrow);
    nextButton = view.findViewById(R.id.right_arrow);
    helpButton = view.findViewById(R.id.warmup_help);
    titleView = view.findViewById(R.id.title);
    descriptionView = view.findViewById(R.id.subtitle);
    counterView = view.findViewById(R.id.counter);
    statusView = view.findViewById(R.id.warmup_status);
    playLabelView = view.findViewById(R.id.watch_video);
    startButton = view.findViewById(R.id.warmup_start_button);
  }

  /**
   * The height is fixed at 204, and the width is 204 * 3 / 2 = 306 in integer math. Both are
   * passed unchanged to attachToGroup and loadVideo.
   */
  private int[] getVideoSize() {
    int h = 204;
    int w = h * 3 / 2;
    return new int[]{w, h};
  }

  /**
   * The segments come from StepHelper for actionId. The two labels are cached for showControls,
   * which sets them as the play label text.
   */
  private void readArguments(Context ctx) {
    actionId = getIntArg(EXTRA_ACTION_ID, 0);
    position = getIntArg(EXTRA_POSITION, 0);
    actionType = getIntArg(EXTRA_TYPE, 0);
    actions = StepHelper.loadItemsFromAssets(ctx, actionId, null);
    playLabel = ctx.getString(R.string.pick_a_video);
    pauseLabel = ctx.getString(R.string.watch_in_video);
  }

  private void bindListeners(Context ctx) {
    closeButton.setOnClickListener(this);
    playPauseButton.setOnClickListener(this);
    playLabelView.setOnClickListener(this);
    startButton.setOnClickListener(this);
    prevButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    descriptionView.setMovementMethod(new ScrollingMovementMethod());
    // Type 0 shows the ready text, and type 1 shows the not-required text. Any other type hides
    // start, help, status and both play controls. Every branch calls showControls with fromUser
    // true, so autoPlay is set before the first page is shown.
    switch (actionType) {
      case 0:
        statusView.setText(R.string.ready_to_stretch);
        showControls(true, true);
        break;
      case 1:
        statusView.setText(R.string.warmup_not_required);
        showControls(false, true);
        break;
      default:
        startButton.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.GONE);
        playLabelView.setVisibility(View.GONE);
        showControls(false, true);
        break;
    }
    showAction(position);
  }

  /**
   * Can be called repeatedly. Clearing the reference makes startVideo and preparePlayer build a
   * new player next time.
   */
  private void releasePlayer() {
    if (videoPlayer != null) {
      videoPlayer.destroyPlayer();
      videoPlayer = null;
    }
  }

  /**
   * Uses result code 101 with a boolean extra. postClose runs even when no activity is attached.
   */
  private void finishWithResult(boolean finished) {
    Activity act = getActivity();
    if (act != null) {
      Intent i = new Intent();
      i.putExtra(StringDecoder.decode("", ""), finished);
      act.setResult(101, i);
    }
    postClose();
  }

  /**
   * isVideo true shows the action image and hides the player container, with the play icon and
   * playLabel. For example, showControls(false, true) sets autoPlay to false, hides the image,
   * shows the container, and sets the pause icon with pauseLabel.
   */
  private void showControls(boolean isVideo, boolean fromUser) {
    if (fromUser) autoPlay = isVideo;
    int control = isVideo ? View.VISIBLE : View.INVISIBLE;
    int video = isVideo ? View.INVISIBLE : View.VISIBLE;
    actionImageView.setVisibility(control);
    playerContainer.setVisibility(video);
    int iconId = isVideo ? R.drawable.ic_new_play : R.drawable.ic_new_pause;
    String label = isVideo ? playLabel : pauseLabel;
    playPauseButton.setImageResource(iconId);
    Spanned text = AppSettings.underlineText(label);
    playLabelView.setText(text);
  }

  /**
   * Does nothing without a video URL. The branch follows the container's current visibility.
   * Visible means the last showControls call chose the player, so the video is started. Hidden
   * switches to image state and pauses any player.
   */
  private void togglePlayback() {
    if (currentVideoUrl == null) return;
    if (playerContainer.getVisibility() == View.VISIBLE) {
      if (isVideoReady()) {
        showControls(false, false);
        startVideo();
      } else {
        try {
          preparePlayer();
        } catch (Exception e) {
          e.printStackTrace();
        }
        releasePlayer();
        showControls(true, false);
      }
    } else {
      showControls(true, false);
      if (videoPlayer != null) {
        videoPlayer.pausePlayer();
      }
    }
  }

  private boolean isVideoReady() {
    return true;
  }

  /**
   * Out-of-range positions or a null list return without changes, so the arrows do nothing past
   * either end. Example: with 5 actions and position 4, next is disabled and tinted 0xFF888888,
   * prev stays white, and the counter is formatted with 5 and 5.
   */
  private void showAction(int position) {
    if (position < 0 || actions == null) return;
    if (position >= actions.size()) return;
    actionCount = actions.size();
    this.position = position;

    Segment segment = actions.get(position);
    actionImageView.setWarmUpAction(segment);
    if (TextUtils.isEmpty(segment.path)) {
      currentVideoUrl = null;
    } else {
      currentVideoUrl = segment.path;
    }

    titleView.setText(segment.label);
    // Each occurrence of the decoded marker in segment.url becomes a line break before display.
    descriptionView.setText(segment.url.replace(StringDecoder.decode("", ""), "\n"));
    boolean isFirst = position == 0;
    boolean isLast = position == actionCount - 1;
    prevButton.setEnabled(!isFirst);
    prevButton.setColorFilter(isFirst ? 0xFF888888 : 0xFFFFFFFF);
    nextButton.setEnabled(!isLast);
    nextButton.setColorFilter(isLast ? 0xFF888888 : 0xFFFFFFFF);
    counterView.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), this.position + 1, actionCount));
    // A player left from the previous page is destroyed so this page's video gets a fresh one.
    if (videoPlayer != null && videoPlayer.getActionId() >= 0){
      videoPlayer.destroyPlayer();
      videoPlayer = null;
    }

    // A page without video forces image state for autoPlay, so the next page with a video also
    // opens on the image.
    if (!autoPlay && currentVideoUrl == null){
      autoPlay = true;
    }
    if (currentVideoUrl == null) {
      playPauseButton.setVisibility(View.INVISIBLE);
      playLabelView.setVisibility(View.INVISIBLE);
    } else {
      playPauseButton.setVisibility(View.VISIBLE);
      playLabelView.setVisibility(View.VISIBLE);
    }



    // Example: when autoPlay is true, togglePlayback finds the container hidden and pauses. When
    // it is false, the container is visible, so the video starts at once.
    try {
      videoId = Integer.parseInt(segment.name);
    } catch (NumberFormatException e) {
      videoId = -1;
      if(AppSettings.isNotRestricted()) Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }
    if(videoId == -1) {
      if(AppSettings.isNotRestricted()) Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
      postClose();
    } else {
      if(AppSettings.isNotRestricted()) Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + videoId);
      showControls(autoPlay, false);
      togglePlayback();
    }

  }



  /**
   * The first call builds the player and attaches it to the container at 306 by 204. onReady
   * switches to player state, and onError falls back to opening the video elsewhere, releasing the
   * player and showing the image. Later calls reload the existing player at the same size.
   */
  private void startVideo() {
    FragmentActivity ctx = getActivity();
    if (ctx == null) return;
    if (currentVideoUrl == null) return;
    if (videoPlayer == null) {
      videoPlayer = new YoutubePlayerView(ctx, videoId, currentVideoUrl, StringDecoder.decode("", ""));
      int[] size = getVideoSize();
      videoPlayer.attachToGroup(playerContainer, size[0], size[1], new YoutubePlayerView.PlayerListener() {
        @Override public void onReady() {
          if (videoPlayer != null) {
            showControls(false, false);
          }
        }

        @Override public void onErrorCode(int code) {

        }

        @Override public void onError(@Nullable String error) {
          try {
            preparePlayer();
          } catch (Exception e) {
            e.printStackTrace();
          }
          releasePlayer();
          showControls(true, false);
        }
      });
    } else {
      showControls(false, false);
      int[] size = getVideoSize();
      videoPlayer.loadVideo(size[0], size[1]);
    }

  }

  /**
   * Reuses the current player or builds one with the same arguments as startVideo, then asks it to
   * open the video.
   */
  private void preparePlayer() {
    FragmentActivity ctx = getActivity();
    if (ctx == null) return;
    if (currentVideoUrl == null) return;
    if (videoPlayer == null) {
      videoPlayer = new YoutubePlayerView(ctx, videoId, currentVideoUrl, StringDecoder.decode("", ""));
    }
    videoPlayer.openYoutubeVideo();
  }

  @Override public int getTitleResId() {
    return 0;
  }

  @Override public CharSequence getTitle(Context ctx) {
    return null;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Context ctx = inflater.getContext();
    View view = inflater.inflate(R.layout.warmup_pager_fragment, container, false);
    bindViews(view);
    readArguments(ctx);
    bindListeners(ctx);
    return view;
  }

  /**
   * Listeners are detached and the player released so nothing keeps the destroyed views alive.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    closeButton.setOnClickListener(null);
    playPauseButton.setOnClickListener(null);
    playLabelView.setOnClickListener(null);
    startButton.setOnClickListener(null);
    prevButton.setOnClickListener(null);
    nextButton.setOnClickListener(null);
    startButton.setOnClickListener(null);
    releasePlayer();
  }

  /**
   * Play and its label share one path: they flip autoPlay and then toggle. Example: with autoPlay
   * true, showControls(false, true) sets it to false and shows the container, so togglePlayback
   * starts the video.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.close_button:
        finishWithResult(true);
        break;
      case R.id.warmup_play:
      case R.id.watch_video:
        showControls(!autoPlay, true);
        togglePlayback();
        break;
      case R.id.warmup_start_button:
        // For type 0 the stretch screen is launched for actionId and the pager closes without
        // setting a result. Other types finish with true.
        if (actionType == 0) {
          StretchActivity.startStretchActivity(v.getContext(), actionId, null);
          postClose();
        } else {
          finishWithResult(true);
        }
        break;
      case R.id.left_arrow:
        showAction(position - 1);
        break;
      case R.id.right_arrow:
        showAction(position + 1);
        break;

      default:
        break;
    }
  }

  @Override public String getScreenName() {
    return StringDecoder.decode("", "");
  }
}
