/*
 * Shows one warm-up Timeline and lets the user start or skip it, reporting the choice to the host
 * through BaseStateFragment events. The Timeline must be set with setWarmupAction or
 * setWarmupActionFrom before onCreateView, because setupViews reads it only once to fill the
 * image, duration and description. Starting posts 4097 with false, skipping posts 4104, and each
 * click is logged. Back posts the same 4097 event while a warm-up is set.
 */
package app.fragments;

import app.base.StringDecoder;
import app.timeline2.Segment;
import app.timeline2.SegmentTimer;
import app.timeline2.Timeline;
import app.util.LogUtils;
import app.util.StepHelper;
import app.util.TextAutoSize;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class WarmupFragment extends BaseStateFragment implements View.OnClickListener {

    // Views
    ImageView skipButton;
    ImageView playButton;
    TextView titleText;
    TextView durationText;
    TextView descriptionText;

    View warmupContainer;
    WarmupActionImageView warmupImage;

    Timeline warmupAction;

    public void setWarmupAction(Timeline warmupAction) {
        this.warmupAction = warmupAction;
    }

    public void setWarmupActionFrom(SegmentTimer segmentTimer) {
        // Uses the run that selectRun returns for 0L. The instanceof test also rejects null, which
        // leaves any earlier warmupAction in place.
        Timeline warmupTimeline = segmentTimer.selectRun(0L);
        if (warmupTimeline instanceof Timeline) {
            setWarmupAction((Timeline) warmupTimeline);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        View view = inflater.inflate(R.layout.fragment_warmup, container, false);

        bindViews(view);
        prepareContext(context);
        setupViews(context);

        return view;
    }

    private void bindViews(View view) {
        playButton = view.findViewById(R.id.iv_start);
        skipButton = view.findViewById(R.id.btn_skip);
        warmupContainer = view.findViewById(R.id.content_warm_up);
        warmupImage = warmupContainer.findViewById(R.id.hero_thumb);
        titleText = warmupContainer.findViewById(R.id.hero_title);
        durationText = warmupContainer.findViewById(R.id.hero_duration);
        descriptionText = warmupContainer.findViewById(R.id.hero_subtitle);
    }

    private void prepareContext(Context context) {
    }

    private void setupViews(Context context) {
        playButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        titleText.setText(R.string.warm_up);
        StepHelper.applyNoOpTint(durationText, true);
        StepHelper.applyNoOpTint(titleText, true);
        StepHelper.applyNoOpTint(descriptionText, true);
        // Without a warm-up, only the title is set, and the image, duration and description stay
        // unfilled.
        if (warmupAction != null) {
            Segment join = warmupAction.getSegment();
            if (join != null) {
                warmupImage.setWarmUpAction(join);
            }
            durationText.setText(StepHelper.formatTime(warmupAction.getDuration(), false));
            descriptionText.setText(warmupAction.getDescription());

            // Measuring with unspecified specs gives descriptionText a measured width before any
            // layout pass, and shrinkTextToFit then uses that width as its limit.
            warmupContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            TextAutoSize.shrinkTextToFit(descriptionText,
                    String.valueOf(descriptionText.getText()),
                    2, 4, descriptionText.getMeasuredWidth(), 0);

            // Must follow the shrink so the duration text takes the description's final size,
            // copied in pixels.
            durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionText.getTextSize());
        }
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        int id = view.getId();

        if (id == R.id.iv_start) {
            // false is boxed to Boolean.FALSE, the same payload handleBack sends, so the host sees
            // both as one event.
            postState(4097, false);

            LogUtils.logFullAlt(context,
                    StringDecoder.decode("", ""),
                    getScreenName(),
                    StringDecoder.decode("", ""),
                    null);
        } else if (id == R.id.btn_skip) {
            postState(4104, null);

            LogUtils.logFullAlt(context,
                    StringDecoder.decode("", ""),
                    getScreenName(),
                    StringDecoder.decode("", ""),
                    null);
        }
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public int getTitleResId() {
        return R.string.warm_up;
    }

    @Override
    public boolean handleBack() {
        // Reports the same start event as the play button whenever a warm-up is set. It still
        // returns false, as the base version does.
        if (warmupAction != null) {
            postState(4097, Boolean.FALSE);
        }
        return false;
    }
}
