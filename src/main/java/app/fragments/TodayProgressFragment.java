/*
 * Drives a live workout panel. It shows the current segment of a SegmentTimer session with a
 * countdown, a progress frame and rows of distance, pace and metric values, and it switches
 * between a full control layout and a map layout. setSession must be called before the view is
 * created, because initViewState reads the segment durations and onCreateView decides from it
 * whether to start ticking. A WeakHandler carries three messages: 0 runs refreshStats, which
 * queues itself again every second while tickRunning is set; 1 inflates the map stub lazily; 2
 * makes the first pause check. A local broadcast receiver, registered between onStart and onStop,
 * stops the tick chain through onAction. Button taps go through onClick to the visibility methods,
 * which report changes with postState.
 */
package app.fragments;

import app.config.DensityUtils;
import app.util.LogUtils;
import app.util.PathTracker;
import app.util.StepHelper;
import app.util.StepMetrics;
import app.util.StepPrefs;
import app.util.StepUtils;
import app.util.TextAutoSize;

import app.base.StringDecoder;

import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import app.timeline2.BaseTimer;
import app.timeline2.SegmentTimer;
import app.timeline2.Throttle;

import app.drawable.RingDrawable;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.MapView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.view.LocationLiveTrackerView;
import steptracker.stepcounter.pedometer.view.ProgressRectFrameLayout;
import steptracker.stepcounter.pedometer.view.ProgressSegmentView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The fragment is its own handler listener, broadcast listener and click listener, so every
 * message, broadcast and tap arrives at onMessage, onAction or onClick here.
 */
public class TodayProgressFragment extends BaseFragment implements WeakHandler.MessageListener,
        WeakActionReceiver.ActionListener, View.OnClickListener {

    /**
     * Created in onCreate, so onCreateView depends on the Fragment lifecycle having run onCreate
     * first; its messages are cleared in onDestroy.
     */
    private WeakHandler<TodayProgressFragment> tickHandler = null;

    /**
     * Built in onCreateView and registered with eventFilter in onStart; any broadcast it receives
     * is passed to onAction.
     */
    private WeakActionReceiver<TodayProgressFragment> stepReceiver = null;

    /**
     * Filled by ensureTrackerView only when StepHelper.getBooleanSetting is false. Each MapView
     * lifecycle call below checks it for null before forwarding.
     */
    LocationLiveTrackerView trackerView = null;

    /**
     * The other possible result of inflating mapStub, used when StepHelper.getBooleanSetting is
     * true; ensureTrackerView never fills both this and trackerView.
     */
    View simpleTrackerView = null;

    /**
     * Set to the elapsed-realtime clock on each refreshStats pass that reaches the timer update.
     */
    private long lastTickTime;

    /**
     * Holds the single action the receiver listens for; built in onCreateView, so onStart
     * registers nothing when it runs before the view exists.
     */
    private IntentFilter eventFilter;
    /**
     * Taken from setSession's animateIn; when true, onCreateView queues message 0 at once, so the
     * first refresh runs without waiting for a tick.
     */
    private boolean resumeOnStart;
    /**
     * While true, each refreshStats pass queues the next one a second later. onAction clears it
     * and removes pending message 0, which ends the chain.
     */
    private boolean tickRunning;


    TextView remainingText;

    TextView stateLabel;

    ImageView statusIcon;

    TextView titleText;

    TextView detailText;

    ImageView menuButton;

    ProgressSegmentView segmentBar;

    ProgressRectFrameLayout progressFrame;

    TextView centerText;


    ImageView closeButton;

    ImageView recenterButton;

    ImageView lapButton;

    TextView valueText;

    TextView speedText;

    TextView paceText;

    TextView timeText;

    TextView unitLabelOne;

    TextView unitLabelTwo;

    TextView paceUnitText;

    TextView timeUnitText;

    View firstRow;

    View secondRow;

    View thirdRow;

    // Resume text button
    TextView resumeText;

    ImageView resumeButton;

    ImageView pauseButton;

    ImageView stopButton;

    ImageView startButton;

    ImageView ringBackground;

    ImageView finishButton;

    ImageView mapFocusButton;

    ImageView mapModeButton;

    // Hint text
    TextView hintText;

    Group statsGroup;

    ViewStub mapStub;

    /**
     * Created only when StepHelper.accessBooleanPref returns false at view creation. Otherwise it
     * stays null, and setIndicatorState and the confirm button skip it.
     */
    RingDrawable ringDrawable = null;

    /**
     * Records the segment index shown by the last refreshStats pass that got past the early
     * returns.
     */
    int lastStepIndex = -1;

    /**
     * Supplied by setSession. isIdle, refreshStats and pauseSession use it without a null check,
     * so it must be set before they run.
     */
    private SegmentTimer session = null;

    /**
     * Read through StepPrefs when the view is created and written back in onPause. It is the
     * argument refreshStats passes to updateProgressColor, and message 2 uses it to apply the
     * paused state.
     */
    private boolean keepAwake = false;

    /**
     * Chooses the map layout in setControlsVisible; it changes only when that method is called
     * with savePrefs true. It is also persisted in onPause.
     */
    private boolean isMapFollowing = false;

    /**
     * Loaded from StepHelper.accessBooleanPref and set true by the confirm button. While true,
     * setIndicatorState never starts ringDrawable.
     */
    boolean unitsLocked = false;

    /**
     * Starts at -1, which disables the pace hold in refreshStats until a nonzero speed first sets
     * it to 0. It then stores when the current zero-speed period began.
     */
    private long holdStartTime = -1;

    /**
     * Toggled by the map mode button and passed to setTrackingMode; it also picks the collapse or
     * expand icon.
     */
    private boolean mapExpanded = false;

    int accentColor;

    int secondaryColor;

    int greenColor;

    int orangeColor;

    int redColor;

    int activeColor;

    int inactiveColor;

    private boolean isCompactLayout = false;

    /**
     * Kept from onCreateView so the delayed inflation in ensureTrackerView can still pass it to
     * the MapView's onCreate.
     */
    private Bundle savedMapState = null;

    /**
     * Last non-negative type given to updateMode. A later call with a negative type reuses it,
     * folding any positive value to 1.
     */
    int mode = 0;

    int lastMode = -1;

    // State labels and icons
    String[] stateLabels;

    /**
     * Parallel to stateLabels and indexed by the same segment type; entries 0 to 2 share the
     * active icon and entry 3 uses the rest icon.
     */
    int[] stateIconResIds;

    @Override
    public String getScreenName() {
        // Returns null instead of a screen name.
        return null;
    }

    /**
     * Supplies the source argument for every log call in onClick. It uses the host's page name
     * when the host is an AdBaseActivity, and otherwise a StringDecoder result.
     */
    public String getSourceLabel() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AdBaseActivity) {
            return ((AdBaseActivity) activity).getPageName();
        }
        return StringDecoder.decode("", "");
    }

    /**
     * Returns a vertical anchor for progress drawing. Outside map mode it is the middle of the
     * resume button; in map mode it is the recenter button's top plus 40% of its height, e.g. y
     * 500 and height 40 give 516. The fixed values 0.8 (map not yet laid out) or 0.75 (no usable
     * button) are returned otherwise.
     */
    public float getProgressAnchorY() {
        float y;
        if (resumeButton != null && !isMapFollowing) {
            // Resume button anchor (non-map mode)
            y = resumeButton.getY() + resumeButton.getHeight() / 2;
        } else if (recenterButton != null && isMapFollowing) {
            // Map mode anchor
            y = recenterButton.getY();
            View map = trackerView;
            int mapHeight = (map != null) ? map.getHeight() : 0;
            // A tracker view that is missing or has zero height has not been laid out, so the
            // button position cannot be trusted yet.
            if (mapHeight == 0) {
                y = 0.8F;
            } else {
                y += 0.4F * recenterButton.getHeight();
            }
        } else {
            y = 0.75F;
        }
        return y;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // The root is inflated without attaching (false), as a Fragment must return an unattached
        // view.
        View root = inflater.inflate(R.layout.layout_progress_panel, container, false);
        isCompactLayout = StepHelper.isCompactLayout(context, false);
        // The map is inflated later from message 1, so the bundle is kept for it here.
        savedMapState = savedInstanceState;
        // Views must be bound before colors, labels and listeners are applied, because
        // initViewState dereferences every field that bindViews sets.
        bindViews(root);
        loadColorsAndLabels(context);
        initViewState(context);
        stepReceiver = new WeakActionReceiver<>(this);
        // The receiver is only registered later in onStart, so building the filter here is enough
        // for the first start.
        eventFilter = new IntentFilter(StringDecoder.decode("", ""));
        if (resumeOnStart) {
            // Runs a refresh immediately when setSession asked for it, instead of waiting a full
            // second for the first tick.
            tickHandler.sendEmptyMessage(0);
        }

        // The map stub is inflated 50 ms later and the pause check runs at 100 ms, so the tracker
        // view exists before message 2 calls setControlsVisible through applyPausedState.
        tickHandler.sendEmptyMessageDelayed(1, 50L);
        tickHandler.sendEmptyMessageDelayed(2, 100L);
        return root;
    }

    private void bindViews(View root) {
        Context context = getContext();
        segmentBar = root.findViewById(R.id.progress_bar);
        statusIcon = root.findViewById(R.id.mode_icon);
        titleText = root.findViewById(R.id.title_text);
        detailText = root.findViewById(R.id.ui_text_duration);
        menuButton = root.findViewById(R.id.ui_image_menu);
        progressFrame = root.findViewById(R.id.progress_frame);
        stateLabel = root.findViewById(R.id.type_text);
        remainingText = root.findViewById(R.id.time_remaining);
        // These three are looked up inside progressFrame rather than the root.
        centerText = progressFrame.findViewById(R.id.progress_counter);
        stopButton = progressFrame.findViewById(R.id.stop_button);
        startButton = progressFrame.findViewById(R.id.start_button);
        valueText = root.findViewById(R.id.distance_value);
        unitLabelOne = root.findViewById(R.id.distance_band);
        speedText = root.findViewById(R.id.speed_value);
        unitLabelTwo = root.findViewById(R.id.speed_band);
        paceText = root.findViewById(R.id.pace_value);
        paceUnitText = root.findViewById(R.id.pace_band);
        timeText = root.findViewById(R.id.total_time_value);
        timeUnitText = root.findViewById(R.id.total_time_band);
        firstRow = root.findViewById(R.id.first_line);
        secondRow = root.findViewById(R.id.second_line);
        thirdRow = root.findViewById(R.id.third_line);
        resumeButton = root.findViewById(R.id.action_resume);
        pauseButton = root.findViewById(R.id.action_pause);
        ringBackground = root.findViewById(R.id.background_view);
        finishButton = root.findViewById(R.id.confirm_button);
        // When this setting is true, the ring background and finish button are hidden and tagged,
        // and the pause button grows to 86 dp. refreshStats checks the same setting before it
        // toggles those two views again.
        if (StepHelper.getBooleanSetting(context)) {
            ringBackground.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
            pauseButton.getLayoutParams().width = DensityUtils.dpToPx(86.0F, context);
            pauseButton.getLayoutParams().height = DensityUtils.dpToPx(86.0F, context);
            // The call with true follows the plain setVisibility, and later code tests these views
            // through the same TextAutoSize call with false before changing them.
            TextAutoSize.setVisibilityWithTag(ringBackground, View.GONE, true);
            TextAutoSize.setVisibilityWithTag(finishButton, View.GONE, true);
        }
        resumeText = root.findViewById(R.id.action_intro);
        mapFocusButton = root.findViewById(R.id.action_recenter);
        closeButton = root.findViewById(R.id.reset_button);
        recenterButton = root.findViewById(R.id.back_button);
        lapButton = root.findViewById(R.id.expand_button);
        mapModeButton = root.findViewById(R.id.map_mode_toggle);
        hintText = root.findViewById(R.id.music_text);
        statsGroup = root.findViewById(R.id.constraintLayout7);
        mapStub = root.findViewById(R.id.map_viewstub);
    }

    private void ensureTrackerView(Context context) {
        // Runs only once: after either view has been inflated, later messages leave the stub
        // alone.
        if (mapStub != null && trackerView == null && simpleTrackerView == null) {
            if (!StepHelper.getBooleanSetting(context)) {
                mapStub.setLayoutResource(R.layout.activity_step_progress);
                // The cast assumes the layout's root is a LocationLiveTrackerView.
                trackerView = (LocationLiveTrackerView) mapStub.inflate();

                if (trackerView != null) {
                    // The map starts hidden. onCreate and onResume are forwarded by hand because
                    // this inflation comes from a delayed message, after the fragment's own
                    // callbacks may already have run.
                    trackerView.setVisibility(View.GONE);
                    trackerView.onCreate(savedMapState);
                    trackerView.onResume();
                    trackerView.initOverlay(trackerView.getContext());
                }
            } else {
                mapStub.setLayoutResource(R.layout.step_detail_panel);
                simpleTrackerView = mapStub.inflate();
                if (simpleTrackerView != null) {
                    simpleTrackerView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void loadColorsAndLabels(Context context) {
        accentColor = ContextCompat.getColor(context, R.color.color_blue_light);
        secondaryColor = ContextCompat.getColor(context, R.color.color_white);
        greenColor = ContextCompat.getColor(context, R.color.color_step_level3);
        orangeColor = ContextCompat.getColor(context, R.color.color_step_level1);
        redColor = ContextCompat.getColor(context, R.color.color_step_level2);
        activeColor = ContextCompat.getColor(context, R.color.color_step_green);
        inactiveColor = ContextCompat.getColor(context, R.color.textColorPrimary);
        // Three persisted flags are read here through calls that pass null; onPause writes the
        // last two back through the same StepPrefs methods.
        unitsLocked = StepHelper.accessBooleanPref(context, null);
        keepAwake = StepPrefs.setFlagValueAlt(context, null);
        isMapFollowing = StepPrefs.setFlagValue(context, null);

        String setTypeText = getString(R.string.sessionSetTypeText);


        // When the type value is 3, a different label is used for state type 1.
        if (StepHelper.getTypeZeroValue(context, false) == 3) {
            setTypeText = getString(R.string.sessionSetModeText);
        }

        // Indexed by segment type 0 to 3 in refreshStats, so the array order must match the type
        // numbering.
        stateLabels = new String[]{getString(R.string.sessionSetStateText), setTypeText,
                getString(R.string.sessionSetCountText), getString(R.string.sessionSetRestText)};
        // Parallel to stateLabels; refreshStats posts the icon with the same index.
        stateIconResIds = new int[]{R.drawable.session_icon_active, R.drawable.session_icon_active, R.drawable.session_icon_active, R.drawable.session_icon_rest};
    }

    private void initViewState(Context context) {
        menuButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        mapFocusButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        recenterButton.setOnClickListener(this);
        lapButton.setOnClickListener(this);
        mapModeButton.setOnClickListener(this);
        resumeText.setOnClickListener(this);
        // The ring drawable is built from a 50 dp radius and 30 dp padding, converted to pixels.
        // When the preference is true the ring background keeps its layout drawable and
        // ringDrawable stays null.
        if (ringBackground != null) {
            boolean useSimpleRing = StepHelper.accessBooleanPref(context, null);
            if (!useSimpleRing) {
                float radius = DensityUtils.dpToPx(50.0F, context);
                float paddingDp = DensityUtils.dpToPx(30.0F, context);
                ringDrawable = new RingDrawable(radius, paddingDp);
                ringBackground.setBackground(ringDrawable);
            }
        }


        // Starts in the non-map layout with the map controls hidden. savePrefs is false, so the
        // stored isMapFollowing is left as loaded.
        setControlsVisible(false, false, false);
        StepHelper.applyNoOpBold(stateLabel, true);
        StepHelper.applyNoOpBold(remainingText, false);

        StepHelper.applyNoOpBold(centerText, false);
        StepHelper.applyNoOpBold(speedText, false);
        StepHelper.applyNoOpBold(valueText, false);
        StepHelper.applyNoOpBold(paceText, false);
        StepHelper.applyNoOpBold(timeText, false);
        // Segment durations can only be shown here when setSession ran before the view was
        // created.
        SegmentTimer timer = session;
        if (timer != null) {
            segmentBar.setSegments(timer.getDurations());
        }

        if (resumeText != null) {
            resumeText.setText(context.getString(R.string.tool_resume_text));
        }

        // Speed, value and pace texts start with one string made from a StringDecoder pattern and
        // 0. The time text starts at a formatted zero time.
        String zeroDistance = String.format(StepHelper.getDefaultLocale(), StringDecoder.decode("", ""), 0);
        speedText.setText(zeroDistance);
        valueText.setText(zeroDistance);
        paceText.setText(zeroDistance);
        timeText.setText(StepHelper.formatTime(0, false));
        statusIcon.setImageResource(R.drawable.ads_icon);
        titleText.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
    }

    private boolean isIdle() {
        // Throws if no session has been set; it is only reached through applyPausedState.
        return session.getCurrent().isPaused();
    }

    /**
     * Colors the progress frame by the type of the segment at the current index: 0 and 3 are
     * green, 1 orange, 2 red. Any other type, or isRunning false, or no session, gives -1.
     */
    private void updateProgressColor(boolean isRunning) {
        int color = -1;
        if (isRunning) {
            BaseTimer timer = session;
            if (timer != null) {
                int setIndex = timer.getIndex();
                int sessionType = session.getType(setIndex);

                if (sessionType != 0) {
                    if (sessionType == 1) {
                        color = orangeColor;
                    } else if (sessionType == 2) {
                        color = redColor;
                    } else if (sessionType != 3) {
                        color = -1;
                    } else {
                        color = greenColor;
                    }
                } else {
                    color = greenColor;
                }
            }
        }

        ProgressRectFrameLayout frame = progressFrame;
        if (frame != null) {
            frame.setProgressColor(color);
        }
    }

    /**
     * Sets the colors of the metric rows. Mode 1 gives the first group the accent color and the
     * pace pair the secondary color; mode 2 gives both the accent color; other modes give both the
     * secondary color.
     */
    private void applyMetricColors(int mode) {
        int color1 = secondaryColor;

        int color2;
        if (mode != 1) {
            if (mode == 2) {
                color1 = accentColor;
            }

            color2 = color1;
        } else {
            color2 = color1;
            color1 = accentColor;
        }

        speedText.setTextColor(color1);

        // In modes 1 and 2 this also overwrites valueText with a zero time, replacing what
        // refreshStats wrote just before calling this.
        if (color1 == accentColor) {
            valueText.setText(StepHelper.formatTime(0, false));
        }

        valueText.setTextColor(color1);
        unitLabelTwo.setTextColor(color1);
        unitLabelOne.setTextColor(color1);
        paceText.setTextColor(color2);
        paceUnitText.setTextColor(color2);
    }

    /**
     * Switches between the map layout (mapMode true) and the full layout. showRemaining decides
     * whether the map controls follow the map's visibility or stay invisible. savePrefs decides
     * whether mapMode is stored in isMapFollowing, which onPause later persists.
     */
    private void setControlsVisible(boolean mapMode, boolean showRemaining, boolean savePrefs) {
        if (savePrefs) {
            isMapFollowing = mapMode;
        }

        // The map row is visible in map mode, invisible outside it when a real map exists, and
        // gone when there is none, so no space is kept for it.
        int itemVisibility = View.INVISIBLE;
        if (mapMode) {
            itemVisibility = View.VISIBLE;
        } else if (trackerView == null) {
            itemVisibility = View.GONE;
        }

        // With showRemaining false the five map buttons stay invisible even in map mode; with it
        // true they share the map row's visibility.
        int scrollVisibility = View.INVISIBLE;
        if (showRemaining) {
            scrollVisibility = itemVisibility;
        }

        int stateVisibility = View.GONE;
        if (mapMode) {
            stateVisibility = View.VISIBLE;
        }

        int contentVisibility = View.VISIBLE;
        if (mapMode) {
            contentVisibility = View.GONE;
        }

        int itemVisibility2 = View.INVISIBLE;
        if (mapMode) {
            itemVisibility2 = View.GONE;
        }

        Resources resources = getResources();
        // Text and row sizes switch between two dimension sets with the mode. setTextSize below
        // uses unit 0, TypedValue.COMPLEX_UNIT_PX, because getDimension already returns pixels.
        float ringSize = resources.getDimension(mapMode ? R.dimen.px19 : R.dimen.landscape_tap_view_size);
        float valueTextSize = resources.getDimension(mapMode ? R.dimen.text_7_size : R.dimen.text_6_size);
        int rowHeight = resources.getDimensionPixelSize(mapMode ? R.dimen.layout_centering_height : R.dimen.portrait_gradient_height);
        mapFocusButton.setVisibility(scrollVisibility);
        mapModeButton.setVisibility(scrollVisibility);
        closeButton.setVisibility(scrollVisibility);
        recenterButton.setVisibility(scrollVisibility);
        lapButton.setVisibility(scrollVisibility);
        // A real map shows an overlay while the map controls are hidden. The simple panel has no
        // recenter or mode buttons, so those stay gone whatever showRemaining is.
        if (trackerView != null) {
            trackerView.setVisibility(itemVisibility);
            firstRow.setVisibility(contentVisibility);
            valueText.setVisibility(contentVisibility);
            unitLabelOne.setVisibility(contentVisibility);
            secondRow.setVisibility(contentVisibility);
            paceText.setVisibility(contentVisibility);
            paceUnitText.setVisibility(contentVisibility);
            // The overlay is hidden while the map buttons are shown and shown while they are
            // hidden.
            if (showRemaining) {
                trackerView.hideOverlay();
            } else {
                trackerView.showOverlay();
            }
        } else if (simpleTrackerView != null) {
            simpleTrackerView.setVisibility(itemVisibility);
            mapFocusButton.setVisibility(View.GONE);
            mapModeButton.setVisibility(View.GONE);
            speedText.setVisibility(contentVisibility);
            unitLabelTwo.setVisibility(contentVisibility);
            firstRow.setVisibility(contentVisibility);
            valueText.setVisibility(contentVisibility);
            unitLabelOne.setVisibility(contentVisibility);
            secondRow.setVisibility(contentVisibility);
        }

        thirdRow.setVisibility(itemVisibility);
        timeText.setVisibility(stateVisibility);
        timeUnitText.setVisibility(stateVisibility);
        remainingText.setTextSize(0, ringSize);
        valueText.setTextSize(0, valueTextSize);
        speedText.setTextSize(0, valueTextSize);
        paceText.setTextSize(0, valueTextSize);
        timeText.setTextSize(0, valueTextSize);
        firstRow.getLayoutParams().height = rowHeight;
        secondRow.getLayoutParams().height = rowHeight;
        thirdRow.getLayoutParams().height = rowHeight;

        hintText.setVisibility(itemVisibility2);
        // Views that this TextAutoSize call with false reports positively take the content
        // visibility; the others keep the visibility they already have.
        if (TextAutoSize.setVisibilityWithTag(statusIcon, View.VISIBLE, false)) {
            statusIcon.setVisibility(contentVisibility);
        }
        if (TextAutoSize.setVisibilityWithTag(titleText, View.VISIBLE, false)) {
            titleText.setVisibility(contentVisibility);
        }
        detailText.setVisibility(contentVisibility);
        menuButton.setVisibility(contentVisibility);
        statsGroup.setVisibility(contentVisibility);
        progressFrame.setVisibility(contentVisibility);
        if (TextAutoSize.setVisibilityWithTag(pauseButton, View.VISIBLE, false)) {
            pauseButton.setVisibility(contentVisibility);
        }

        resumeButton.setVisibility(contentVisibility);
        if (TextAutoSize.setVisibilityWithTag(finishButton, View.VISIBLE, false)) {
            finishButton.setVisibility(contentVisibility);
        }
        if (TextAutoSize.setVisibilityWithTag(ringBackground, View.VISIBLE, false)) {
            ringBackground.setVisibility(contentVisibility);
        }
        // Every layout change is reported with the new mapMode value.
        postState(4101, mapMode);
    }

    /**
     * Runs one display update from the current timer, and at the end queues the next tick while
     * tickRunning is set. Each early return skips that queueing, so the one-second chain stops
     * when the context is gone, the timer is not running, a non-looping session has no time left,
     * or the timer is of an unhandled type.
     */
    private void refreshStats() {
        Context context = getContext();
        if (context == null) return;

        BaseTimer timer = session.getCurrent();
        // The current sub-timer is updated with the elapsed-realtime clock, so readings do not
        // jump when the wall clock changes.
        if (!timer.isRunning()) return;

        long currentTime = SystemClock.elapsedRealtime();
        lastTickTime = currentTime;
        timer.update(currentTime);
        int index = timer.getIndex();
        PathTracker tracker = PathTracker.getInstance();
        int elapsedTime;
        float speed;
        float rawWeight;
        int totalTime;
        long elapsedTimeMillis;
        boolean restMode;
        if (timer instanceof SegmentTimer) {
            SegmentTimer st = (SegmentTimer) timer;
            int remaining = st.getRemaining();
            // A non-looping session with no remaining time posts 4099 and stops updating.
            if (remaining <= 0 && !session.isLooping()) {
                postState(4099, null);
                return;
            }
            elapsedTimeMillis = st.getWeightedTotal();
            totalTime = st.getDuration(index);
            elapsedTime = st.getElapsedSeconds();
            // This variable holds the tracker's total distance divided by 1000 and is shown with
            // the distance unit; the one named rawWeight holds the tracker's speed and feeds the
            // pace.
            speed = tracker.getTotalDistance() / 1000.0F;
            rawWeight = tracker.getSpeed();

            int type = st.getType(index);
            if (type >= 0) {
                stateLabel.setText(stateLabels[type]);
                postState(4096, stateIconResIds[type]);
            }


            String timeStr = String.format(StepHelper.getDefaultLocaleNoContext(), StringDecoder.decode("", ""),
                    context.getString(R.string.get_ready_elapsed), StepHelper.formatTime(remaining, false));
            detailText.setText(timeStr);
            // Stop button is hidden on the first segment
            int stopVis = index == 0 ? 4 : 0;
            // The call with false is used as a test; only when it returns false is it repeated
            // with true. The same pattern recurs below.
            if (!TextAutoSize.setVisibilityWithTag(stopButton, stopVis, false)) {
                TextAutoSize.setVisibilityWithTag(stopButton, stopVis, true);
            }
            if (!TextAutoSize.setVisibilityWithTag(statusIcon, View.VISIBLE, false)) {
                TextAutoSize.setVisibilityWithTag(statusIcon, View.VISIBLE, true);
            }
            if (!TextAutoSize.setVisibilityWithTag(titleText, View.VISIBLE, false)) {
                TextAutoSize.setVisibilityWithTag(titleText, View.VISIBLE, true);
            }
            restMode = false;
        } else if (timer instanceof Throttle) {
            Throttle th = (Throttle) timer;
            stateLabel.setText(R.string.sessionRestTitle);
            totalTime = th.getWindowSeconds();
            elapsedTime = 0;
            speed = 0.0F;
            rawWeight = 0.0F;
            elapsedTimeMillis = 0L;
            String locId = String.format(StepHelper.getDefaultLocaleNoContext(), StringDecoder.decode("", ""),
                    context.getString(R.string.sessionSetStateText), 4, 4);
            detailText.setText(locId);
            if (!TextAutoSize.setVisibilityWithTag(statusIcon, View.INVISIBLE, false)) {
                TextAutoSize.setVisibilityWithTag(statusIcon, View.INVISIBLE, true);
            }
            if (!TextAutoSize.setVisibilityWithTag(titleText, View.INVISIBLE, false)) {
                TextAutoSize.setVisibilityWithTag(titleText, View.INVISIBLE, true);
            }
            restMode = true;
        } else {
            return;
        }
        updateProgressColor(keepAwake);
        // Elapsed milliseconds become seconds. For example, 15000 ms gives 15.0, so a 60 s segment
        // shows 45 s remaining.
        float totalElapsedSeconds = (float) timer.getElapsed() * 0.001F;
        remainingText.setText(StepHelper.formatTime((int) ((float) totalTime - totalElapsedSeconds), false));
        if (restMode) {
            segmentBar.setVisibility(View.INVISIBLE);
            String restLabel = context.getString(R.string.sessionSetRestTime);
            // Four fifths of the frame width, e.g. 500 px gives 400. Zero means the frame has not
            // been laid out, so the label is neither fitted nor shown.
            int availableWidth = progressFrame.getWidth() * 4 / 5;
            // Fitting runs only when the shown text differs from the rest label, so it is not
            // redone every second.
            if (!restLabel.equals(centerText.getText().toString()) && availableWidth != 0) {
                centerText.setTextSize(20.0F);
                TextAutoSize.fitTextToWidth(centerText, restLabel, 4, availableWidth, 0);
            }

            if (availableWidth != 0) {
                centerText.setText(R.string.sessionSetRestTime);
            } else {
                centerText.setText("");
            }

            centerText.setAllCaps(false);
        } else {
            // The one-based counter is capped at the session count, e.g. index 4 of a 4-set
            // session shows 4 rather than 5.
            int displayCounter = index + 1;
            int totalCount = session.count;
            if (displayCounter > totalCount) {
                displayCounter = totalCount;
            }

            segmentBar.setProgress(index, (int) totalElapsedSeconds);
            segmentBar.setVisibility(View.VISIBLE);

            String counterText = String.format(StepHelper.getDefaultLocaleNoContext(), StringDecoder.decode("", ""), displayCounter, timer.count);
            centerText.setAllCaps(true);
            centerText.setText(counterText);
        }
        int resumeVis = restMode ? View.VISIBLE : View.GONE;
        // The resume text is fitted only when the visibility call reports a change to visible,
        // using 16 as the starting text size.
        if (!TextAutoSize.setVisibilityWithTag(resumeText, resumeVis, false)) {
            TextAutoSize.setVisibilityWithTag(resumeText, resumeVis, true);
            if (resumeVis == View.VISIBLE) {
                String resumeLabel = getString(R.string.tool_resume_text);
                resumeText.setTextSize(16.0F);
                TextAutoSize.fitTextWithDefault(resumeText, resumeLabel, 4, 80);
            }
        }
        if (!TextAutoSize.setVisibilityWithTag(pauseButton, restMode ? View.GONE : View.VISIBLE, false)) {
            TextAutoSize.setVisibilityWithTag(pauseButton, restMode ? View.GONE : View.VISIBLE, true);
        }
        int finishVis = restMode ? View.GONE : View.VISIBLE;
        // These two views stay gone for good when the setting is true, as arranged in bindViews.
        if (!StepHelper.getBooleanSetting(context)) {
            if (!TextAutoSize.setVisibilityWithTag(finishButton, finishVis, false)) {
                TextAutoSize.setVisibilityWithTag(finishButton, finishVis, true);
            }
            if (!TextAutoSize.setVisibilityWithTag(ringBackground, restMode ? View.GONE : View.VISIBLE, false)) {
                TextAutoSize.setVisibilityWithTag(ringBackground, restMode ? View.GONE : View.VISIBLE, true);
            }
        }
        // A zero total time would divide by zero, so the frame is shown full instead; otherwise 15
        // of 60 seconds gives 0.25.
        if (totalTime != 0) {
            progressFrame.setProgressPercent(totalElapsedSeconds * 1.0F / (float) totalTime);
        } else {
            progressFrame.setProgressPercent(1.0F);
        }
        int unitIndex = StepUtils.getUnitType2(context);

        // While the speed reads zero, the last pace stays shown for up to two seconds
        boolean holdPace = false;
        if (rawWeight == 0.0F) {
            long lastHoldTime = holdStartTime;
            // Trace: holdStartTime -1 fails the final test, so no hold occurs. At 0 the first zero
            // reading stores the current time and holds. Readings within 2000 ms of it keep
            // holding. After that the pace is recomputed from zero speed until speed returns and
            // resets the field to 0.
            if ((lastHoldTime <= 0L || currentTime <= lastHoldTime + 2000L) && lastHoldTime >= 0L) {
                if (lastHoldTime == 0L) {
                    holdStartTime = SystemClock.elapsedRealtime();
                }
                holdPace = true;
            }
        }

        if (!holdPace) {
            if (rawWeight != 0.0F) {
                holdStartTime = 0L;
            }
            String speedDisplay = StepHelper.formatTime((int) StepHelper.paceFromSpeed(rawWeight, unitIndex), false);
            valueText.setText(speedDisplay);
        }

        float weight = StepUtils.getWeightKg(context);
        String distanceUnit;

        String weightUnit;
        float finalWeight;
        float finalSpeedDisplay;
        // A nonzero unit type switches to miles and pounds; the distance and the weight are
        // converted before display and before computeMetric.
        if (unitIndex != 0) {
            finalSpeedDisplay = StepMetrics.kilometersToMiles(speed);
            finalWeight = StepMetrics.poundsToKilogramsRaw(weight);
            distanceUnit = context.getString(R.string.label_miles_unit);
            weightUnit = context.getString(R.string.label_lbs_unit);
        } else {
            distanceUnit = context.getString(R.string.label_km_unit);
            weightUnit = context.getString(R.string.label_kg_unit);
            finalSpeedDisplay = speed;
            finalWeight = weight;
        }

        // The first unit label carries the weight unit and the second the distance unit.
        unitLabelOne.setText(weightUnit);
        String wUnit = distanceUnit;
        unitLabelTwo.setText(wUnit);
        String distStr = StepHelper.formatValue(finalSpeedDisplay);
        speedText.setText(distStr);
        // Rest periods use mode 2. Otherwise the value of StepHelper.getBooleanSetting picks mode
        // 1 or 0.
        if (restMode) applyMetricColors(2);
        else if (StepHelper.getBooleanSetting(context)) applyMetricColors(1);
        else applyMetricColors(0);
        float paceVal = StepHelper.computeMetric(elapsedTimeMillis, finalWeight);
        // The metric is rounded half-up to one decimal before formatting, e.g. 7.25 becomes 7.3.
        BigDecimal paceDecimal = new BigDecimal(paceVal).setScale(1, RoundingMode.HALF_UP);
        paceText.setText(String.format(StepHelper.getDefaultLocale(), StringDecoder.decode("", ""), paceDecimal.floatValue()));
        timeText.setText(StepHelper.formatTime(elapsedTime, false));
        // Only passes that reach this point record the index; the early returns leave the old
        // value.
        lastStepIndex = index;
        if (tickRunning) {
            // Message 0 brings control back here through onMessage.
            tickHandler.sendEmptyMessageDelayed(0, 1000L);
        }
    }

    @Override
    public boolean handleBack() {
        // A visible close button means the map layout is open. Back leaves it and stores the
        // choice, instead of leaving the screen.
        if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
            setControlsVisible(false, false, true);
            return true;
        }
        return super.handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here rather than in onCreateView so the handler exists before onCreateView posts
        // its first messages.
        tickHandler = new WeakHandler<>(this);
    }

    @Override
    public void onMessage(Message msg) {
        Context context = getContext();
        // Messages that arrive after the fragment has lost its context are dropped.
        if (context == null) return;
        if (msg.what == 0) {
            refreshStats();
        } else if (msg.what == 1) {
            ensureTrackerView(context);
        } else if (msg.what == 2) {
            SegmentTimer s = session;
            // A session whose current timer is paused goes through pauseSession. Otherwise, only
            // when keepAwake is set, the paused state is applied without changing the stored flag.
            if (s != null && s.getCurrent().isPaused()) {
                pauseSession(true);
            } else if (keepAwake) {
                applyPausedState(true, false);
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed and the reference cleared, so no later lifecycle callback is
        // forwarded to it. Pending handler messages are then dropped.
        MapView map = trackerView;
        if (map != null) {
            map.onDestroy();
            trackerView = null;
        }

        tickHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is also unregistered here, alongside the unregistration in onStop.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stepReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = getContext();
        // Registration waits for onStart so broadcasts reach onAction only while the fragment is
        // started.
        if (stepReceiver != null && eventFilter != null && context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(stepReceiver, eventFilter);
        }

        LocationLiveTrackerView map = trackerView;
        if (map != null) {
            // Drawing resumes and the overlay is refreshed before the map's own onStart.
            map.setShouldSkipDraw(false);
            trackerView.refreshOverlay();
            trackerView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Context context = getContext();
        if (stepReceiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(stepReceiver);
        }

        LocationLiveTrackerView map = trackerView;
        if (map != null) {
            // Drawing is suspended while the fragment is stopped.
            map.setShouldSkipDraw(true);
            trackerView.onStop();
        }
    }

    /**
     * Must be called before the view is created: onCreateView reads resumeOnStart, and
     * initViewState reads the session's durations. animateIn both triggers the immediate first
     * refresh and enables the repeating tick.
     */
    public void setSession(SegmentTimer session, boolean animateIn) {
        this.session = session;
        resumeOnStart = animateIn;
        tickRunning = animateIn;
    }

    /**
     * Posts 4102 with the repeat flag, then refreshes at once so the display reflects the change
     * before the next tick.
     */
    private void dispatchAction(boolean repeat) {
        postState(4102, repeat);
        refreshStats();
    }

    public void pauseSession(boolean requestPause) {
        // requestPause true posts 4097. applyPausedState runs only when the resulting flag is
        // false and keepAwake is set.
        boolean paused = !session.getCurrent().isPaused();
        if (requestPause != paused) paused = requestPause;
        if (requestPause) postState(4097, Boolean.TRUE);
        if (!paused && keepAwake) applyPausedState(true, false);
    }

    /**
     * typeIndex 0 or more is stored in mode and picks the icon directly. A negative typeIndex
     * reuses the stored mode, folding any positive value to 1. Types 1 and 3 give the battery and
     * shoe icons and 2 the audio icon; anything else gives the default icon with the active color.
     */
    void updateMode(boolean running, int typeIndex) {
        int modeForIcon;

        if (typeIndex >= 0) {
            modeForIcon = typeIndex;
            mode = typeIndex;

        } else {
            modeForIcon = mode;
            if (modeForIcon > 0) {
                modeForIcon = 1;
            }
        }

        int iconRes;

        int tint;
        if (modeForIcon != 1) {
            if (modeForIcon != 2) {
                if (modeForIcon != 3) {
                    iconRes = R.drawable.ads_icon;
                    tint = activeColor;
                } else {
                    iconRes = R.drawable.shoe;
                    tint = secondaryColor;
                }
            } else {
                iconRes = R.drawable.audio;
                tint = secondaryColor;
            }
        } else {
            iconRes = R.drawable.battery_saver_icon;
            tint = activeColor;
        }

        lastMode = mode;

        // While not running, the icon and color chosen above are set aside for the default icon
        // and the inactive color.
        if (running) {
            statusIcon.setImageResource(iconRes);
            titleText.setTextColor(tint);
        } else {
            statusIcon.setImageResource(R.drawable.ads_icon);
            titleText.setTextColor(inactiveColor);
        }
    }

    public void setIndicatorState(boolean isRunning, int type) {
        // Ignored while the fragment is detached, because updateMode touches views.
        if (!isAdded()) return;
        if (!isRunning) {
            // A stop resets the stored mode to 0 as well as the icon.
            updateMode(isRunning, 0);
            return;
        }
        if (type >= 0) updateMode(isRunning, type);
        // The ring animates only for a positive type while units are not locked; all other cases
        // reset it.
        if (type <= 0 || unitsLocked || ringDrawable == null) {
            if (ringDrawable != null)
                ringDrawable.reset();
        } else {
            ringDrawable.start();
        }
    }

    /**
     * hide true makes the controls invisible, false shows them. updateState also stores hide in
     * keepAwake. In the map layout the menu and the lower controls stay invisible, and while the
     * current timer is paused the lower controls stay invisible regardless of hide.
     */
    public void applyPausedState(boolean hide, boolean updateState) {
        if (updateState) keepAwake = hide;
        int uiVisibility = hide ? View.INVISIBLE : View.VISIBLE;
        // The map layout follows the stored preference, and its buttons are shown only when hide
        // is false.
        setControlsVisible(isMapFollowing, !hide, false);

        if (TextAutoSize.setVisibilityWithTag(stopButton, View.VISIBLE, false)) {
            stopButton.setVisibility(uiVisibility);
        }
        startButton.setVisibility(uiVisibility);
        if (isMapFollowing) {
            uiVisibility = View.INVISIBLE;
        }
        menuButton.setVisibility(uiVisibility);

        if (!isIdle()) {
            resumeButton.setVisibility(uiVisibility);
            if (TextAutoSize.setVisibilityWithTag(pauseButton, View.VISIBLE, false)) {
                pauseButton.setVisibility(uiVisibility);
            }
            if (TextAutoSize.setVisibilityWithTag(finishButton, View.VISIBLE, false)) {
                finishButton.setVisibility(uiVisibility);
            }
            if (TextAutoSize.setVisibilityWithTag(ringBackground, View.VISIBLE, false)) {
                ringBackground.setVisibility(uiVisibility);
            }
            if (TextAutoSize.setVisibilityWithTag(closeButton, View.VISIBLE, false)) {
                closeButton.setVisibility(uiVisibility);
            }
            if (TextAutoSize.setVisibilityWithTag(lapButton, View.VISIBLE, false)) {
                lapButton.setVisibility(uiVisibility);
            }
        } else {
            resumeButton.setVisibility(View.INVISIBLE);
            if (TextAutoSize.setVisibilityWithTag(pauseButton, View.VISIBLE, false)) {
                pauseButton.setVisibility(View.INVISIBLE);
            }
            if (TextAutoSize.setVisibilityWithTag(finishButton, View.VISIBLE, false)) {
                finishButton.setVisibility(View.INVISIBLE);
            }
            if (TextAutoSize.setVisibilityWithTag(ringBackground, View.VISIBLE, false)) {
                ringBackground.setVisibility(View.INVISIBLE);
            }
            if (TextAutoSize.setVisibilityWithTag(closeButton, View.VISIBLE, false)) {
                closeButton.setVisibility(View.INVISIBLE);
            }
            if (TextAutoSize.setVisibilityWithTag(lapButton, View.VISIBLE, false)) {
                lapButton.setVisibility(View.INVISIBLE);
            }
        }

        // The frame gets a type color only while hide is true; otherwise -1.
        updateProgressColor(hide);
        if (hide) postState(4100, Boolean.TRUE);
    }

    /**
     * Like applyPausedState but driven by isMapMode. The lower controls are hidden when it is true
     * or when the map layout is active, and a refresh follows.
     */
    public void setMapMode(boolean isMapMode) {
        int visibility = View.VISIBLE;
        if (isMapMode) {
            visibility = View.INVISIBLE;
        }

        setControlsVisible(isMapFollowing, !isMapMode, false);
        if (isMapFollowing) {
            visibility = View.INVISIBLE;
        }

        resumeButton.setVisibility(visibility);
        if (TextAutoSize.setVisibilityWithTag(pauseButton, View.VISIBLE, false)) {
            pauseButton.setVisibility(visibility);
        }

        if (TextAutoSize.setVisibilityWithTag(finishButton, View.VISIBLE, false)) {
            finishButton.setVisibility(visibility);
        }

        if (TextAutoSize.setVisibilityWithTag(ringBackground, View.VISIBLE, false)) {
            ringBackground.setVisibility(visibility);
        }

        if (TextAutoSize.setVisibilityWithTag(resumeText, View.VISIBLE, false)) {
            resumeText.setVisibility(visibility);
        }

        refreshStats();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded only for an inflated map, as are the low-memory, save-state and pause
        // callbacks below.
        MapView map = trackerView;
        if (map != null) {
            map.onResume();
        }

        refreshStats();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MapView map = trackerView;
        if (map != null) {
            map.onLowMemory();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MapView map = trackerView;
        if (map != null) {
            map.onSaveInstanceState(outState);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if (context != null) {
            BaseTimer currentSet = session;
            // Preferences are written only when a session exists and its hasStartMark returns
            // false.
            if (currentSet != null && !currentSet.hasStartMark()) {
                StepPrefs.setFlagValueAlt(context, keepAwake);
                StepPrefs.setFlagValue(context, isMapFollowing);
            }
        }

        MapView map = trackerView;
        if (map != null) {
            map.onPause();
        }

    }

    @Override
    public void onClick(View view) {
        // Each case does its action and then logs it, using getSourceLabel as the source; unknown
        // ids do nothing.
        Context context = view.getContext();
        int id = view.getId();
        switch (id) {
            case R.id.action_pause:
                applyPausedState(true, true);
                String source = getSourceLabel();
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), source, StringDecoder.decode("", ""), null);
                return;
            case R.id.map_mode_toggle:
                LocationLiveTrackerView map2 = trackerView;
                if (map2 != null) {
                    // Flipping the flag before calling setTrackingMode keeps the map mode and the
                    // button icon in step.
                    mapExpanded = !mapExpanded;
                    map2.setTrackingMode(mapExpanded);
                    int drawRes = mapExpanded ? R.drawable.map_collapse2 : R.drawable.map_expand2;
                    mapModeButton.setImageResource(drawRes);
                }
                return;
            case R.id.start_button:
                dispatchAction(true);
                String source2 = getSourceLabel();
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), source2, StringDecoder.decode("", ""), null);
                return;
            case R.id.action_resume:
                pauseSession(true);
                String source3 = getSourceLabel();
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), source3, StringDecoder.decode("", ""), null);
                return;
            case R.id.stop_button:
                dispatchAction(false);
                String source4 = getSourceLabel();
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), source4, StringDecoder.decode("", ""), null);
                return;
            case R.id.ui_image_menu:
                ContainerActivity.start(context, 2, Boolean.TRUE);
                String source5 = getSourceLabel();
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), source5, StringDecoder.decode("", ""), null);
                return;
            case R.id.action_intro:
                dispatchAction(true);
                String source6 = getSourceLabel();
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), source6, StringDecoder.decode("", ""), null);
                return;
            case R.id.confirm_button:
                // Confirm opens the map layout with its buttons and stores that choice. It sets
                // unitsLocked, passes true to the same preference call that initViewState uses to
                // decide on building ringDrawable, and stops the ring.
                setControlsVisible(true, true, true);
                unitsLocked = true;
                StepHelper.accessBooleanPref(context, true);
                if (ringDrawable != null)
                    ringDrawable.stop();
                String source7 = getSourceLabel();
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), source7, StringDecoder.decode("", ""), null);
                return;
            case R.id.reset_button:
                // Reset returns to the full layout and stores that choice, the same path as
                // handleBack.
                setControlsVisible(false, false, true);
                String source8 = getSourceLabel();
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), source8, StringDecoder.decode("", ""), null);
                return;
            case R.id.action_recenter:
                LocationLiveTrackerView map = trackerView;
                if (map != null) {
                    map.resetFollow();
                }
                String source9 = getSourceLabel();
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), source9, StringDecoder.decode("", ""), null);
                return;
            case R.id.expand_button:
                applyPausedState(true, true);
                String source10 = getSourceLabel();
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), source10, StringDecoder.decode("", ""), null);
                return;
            case R.id.back_button:
                pauseSession(true);
                String source11 = getSourceLabel();
                LogUtils.logFullAlt(context, StringDecoder.decode("", ""), source11, StringDecoder.decode("", ""), null);
                return;
            default:
                return;
        }
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        // Only an action equal to this StringDecoder result is handled. Others are ignored.
        if (StringDecoder.decode("", "").equals(action)) {
            if (tickRunning) {
                // Stopping the chain before the refresh makes that refresh final, since
                // refreshStats queues nothing while tickRunning is false.
                tickRunning = false;
                tickHandler.removeMessages(0);
            }
            refreshStats();
        }
    }
}
