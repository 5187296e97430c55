package app.fragments;

import app.base.StringDecoder;
import app.config2.ResourceDownloader;
import app.timeline2.ChoiceItem;
import app.timeline2.Segment;
import app.ui.PlanType;
import app.util.LogUtils;
import app.util.StepHelper;
import app.util.StepUtils;
import app.widget.WeakHandler;

import adapter.OnItemClickListener;
import adapter.WarmupAdapter;

import app.billing.PlanStateTracker;

import app.analytics.AnalyticsCategory;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.activity.StretchActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;

/**
 * Shows a summary of one workout type, chosen by the KEY_TYPE argument, and lists its sessions.
 * onCreateView binds views and starts a ResourceDownloader. loadData then resolves the title,
 * subtitle and theme, loads the Segments through StepHelper and totals them, and setupViews fills
 * the header and builds the list. While permissionRequest is set, session rows carry a lock icon,
 * and onMessage receives progress through callbackHolder; when the download ends, the rows are
 * rebuilt without the lock. Button and row taps first need PlanStateTracker to report the plan
 * unlocked, otherwise PlanType.open is called.
 */
public class StatsResultFragment extends TitledFragment implements View.OnClickListener, OnItemClickListener, WeakHandler.MessageListener {

    public static final String KEY_TYPE = StringDecoder.decode("", "");
    public static final String KEY_TITLE = StringDecoder.decode("", "");
    public static final String KEY_SUBTITLE = StringDecoder.decode("", "");

    // Views
    ImageView closeButton;
    TextView titleText;
    TextView subtitleText;
    TextView stepsText;
    TextView minutesText;
    TextView sessionCountText;
    RecyclerView recyclerView;
    TextView actionButton;
    ConstraintLayout contentLayout;
    Group progressGroup;
    ProgressBar progressBar;
    TextView progressText;
    WeakHandler<StatsResultFragment> callbackHolder;

    // Data
    int typeId;
    /**
     * Holds the title and subtitle under KEY_TITLE and KEY_SUBTITLE, and is also handed to
     * StepHelper.loadItemsFromAssets.
     */
    Map<String, Object> texts = new HashMap<>(2);
    ArrayList<Segment> sessions;
    List<ChoiceItem> items;
    int totalSteps;
    int totalMinutes;
    int sessionCount;
    WarmupAdapter adapter;
    /**
     * Stays RUNNING unless loadData picks another theme. Its ordinal is passed to PlanType.open.
     */
    AnalyticsCategory theme = AnalyticsCategory.RUNNING;

    // Pending resource download
    private ResourceDownloader permissionRequest;

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public CharSequence getTitle(Context context) {
        // Null before loadData runs and for an unmatched type, since texts then has no title.
        return (CharSequence) texts.get(KEY_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        callbackHolder = new WeakHandler<>(this);
        View view = inflater.inflate(R.layout.fragment_stats_result, container, false);

        bindViews(view);
        permissionRequest = new ResourceDownloader(StringDecoder.decode("", ""), StringDecoder.decode("", ""), 2);
        // A true result drops the downloader, so rows are built unlocked and the action button
        // launches directly. savedInstanceState is passed so state written by saveState can be
        // picked up after recreation.
        if (permissionRequest.startDownload(inflater.getContext(), callbackHolder, savedInstanceState)) {
            permissionRequest = null;
        }

        // loadData must run before setupViews, which reads texts and the totals. The downloader
        // must be settled first because buildItems checks permissionRequest for the lock icon.
        loadData(context);
        setupViews(context);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the click and adapter listeners so the old view tree no longer calls into this
        // fragment.
        closeButton.setOnClickListener(null);
        actionButton.setOnClickListener(null);
        adapter.setListener(null);
    }

    private void bindViews(View view) {
        closeButton = view.findViewById(R.id.iv_close);
        titleText = view.findViewById(R.id.hero_title);
        subtitleText = view.findViewById(R.id.hero_subtitle);
        stepsText = view.findViewById(R.id.steps_value);
        minutesText = view.findViewById(R.id.active_value);
        sessionCountText = view.findViewById(R.id.sessions_value);
        recyclerView = view.findViewById(R.id.recycler_view);
        actionButton = view.findViewById(R.id.btn_action);
        contentLayout = view.findViewById(R.id.content_layout);
        progressGroup = view.findViewById(R.id.progress_loading);
        progressBar = view.findViewById(R.id.pb_download);
        progressText = view.findViewById(R.id.tv_download_progress);
    }

    private void loadData(Context context) {
        // Types 1 to 6 pick the strings and theme, and type 1 keeps RUNNING. Any other value
        // becomes 0, which leaves texts empty and the theme RUNNING.
        int type = getIntArg(KEY_TYPE, 0);
        switch (type) {
            case 1:
                texts.put(KEY_TITLE, context.getString(R.string.running));
                texts.put(KEY_SUBTITLE, context.getString(R.string.run_start));
                break;
            case 2:
                texts.put(KEY_TITLE, context.getString(R.string.jumping_jacks));
                texts.put(KEY_SUBTITLE, context.getString(R.string.lower_body_workout));
                theme = AnalyticsCategory.JUMPING_JACK;
                break;
            case 3:
                texts.put(KEY_TITLE, context.getString(R.string.strength_range));
                texts.put(KEY_SUBTITLE, context.getString(R.string.growth_show));
                theme = AnalyticsCategory.STRENGTH;
                break;
            case 4:
                texts.put(KEY_TITLE, context.getString(R.string.tab_title_yoga));
                texts.put(KEY_SUBTITLE, context.getString(R.string.yoga_workout));
                theme = AnalyticsCategory.YOGA;
                break;
            case 5:
                texts.put(KEY_TITLE, context.getString(R.string.summer_fitness));
                texts.put(KEY_SUBTITLE, context.getString(R.string.summer_note));
                theme = AnalyticsCategory.SUMMER;
                break;
            case 6:
                texts.put(KEY_TITLE, context.getString(R.string.weight_loss));
                texts.put(KEY_SUBTITLE, context.getString(R.string.weight_loss_des));
                theme = AnalyticsCategory.WEIGHT_LOSS;
                break;
            default:
                type = 0;
        }

        typeId = type;
        // sessions may be null; then sessionCount and both totals stay 0, and buildItems leaves
        // the list empty.
        sessions = StepHelper.loadItemsFromAssets(context, type, texts);


        // Example: a segment with duration 30 and scale 2 plus one with duration 90 and scale 1
        // give scaledDuration 150 and duration 120. That makes totalSteps 150 and totalMinutes 2.
        // Both casts truncate, so a duration of 119 gives 1 minute.
        float scaledDuration = 0;
        float duration = 0;

        if (sessions != null) {
            sessionCount = sessions.size();
            for (Segment item : sessions) {
                duration += item.duration;
                scaledDuration += (float) item.duration * item.scale;
            }
        }
        totalSteps = (int) scaledDuration;
        totalMinutes = (int) (duration / 60f);
    }

    private void setupViews(Context context) {
        closeButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        titleText.setText((CharSequence) texts.get(KEY_TITLE));
        subtitleText.setText((CharSequence) texts.get(KEY_SUBTITLE));
        stepsText.setText(String.valueOf(totalSteps));
        minutesText.setText(String.valueOf(totalMinutes));
        sessionCountText.setText(String.valueOf(sessionCount));

        items = new ArrayList<>();
        // The adapter keeps this same list, so a later buildItems refills it in place and
        // notifyDataSetChanged is enough to refresh it.
        buildItems(items, sessions);

        adapter = new WarmupAdapter(context, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void onMessage(Message msg) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Only what 32769 is handled, with the progress in arg1. Other messages are ignored, as is
        // everything once the fragment has no context.
        switch (msg.what) {
            case 32769:
                handleProgress(context, msg.arg1);
                break;
        }
    }

    private void handleProgress(Context context, int progress) {
        // Negative progress shows the action button. Above 100, a pending downloader is checked.
        // If it is downloaded, the event is logged, the action button shown, the downloader
        // dropped and the rows rebuilt without locks. If not, only the action button is shown.
        // With no downloader, nothing changes.
        if (progress < 0) {
            setLoading(-1);
        } else if (progress > 100) {
            // Values above 100 mean the download has ended
            ResourceDownloader f = permissionRequest;
            if (f != null) {
                if (f.isDownloaded(context)) {
                    LogUtils.logFull(context,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            "",
                            null);

                    setLoading(1);
                    permissionRequest = null;

                    // These are non-null only after setupViews has run, so a message arriving
                    // earlier does not rebuild the rows.
                    if (items != null && sessions != null && adapter != null) {
                        buildItems(items, sessions);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    setLoading(-1);
                }
            }
        } else {
            // Example: progress 45 sets the bar to 45 and the text from formatPercent(context,
            // 0.45f, 0).
            setLoading(0);

            progressText.setText(context.getString(R.string.preparing_download_template,
                    StepUtils.formatPercent(context,progress / 100f, 0)));
            progressBar.setProgress(progress);
        }
    }

    // 0 shows the progress, any other status shows the action button
    private void setLoading(int status) {
        progressGroup.setVisibility(status != 0 ? View.INVISIBLE : View.VISIBLE);
        // Carries the group's new visibility over to the views it references in contentLayout.
        progressGroup.updatePreLayout(contentLayout);
        actionButton.setVisibility(status != 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ResourceDownloader f = permissionRequest;
        if (f != null) {
            // Stores the pending download so a recreated fragment receives it in
            // savedInstanceState and passes it to startDownload.
            f.saveState(outState);
        }
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.iv_close) {
            postClose();
        } else if (id == R.id.btn_action) {
            // A locked plan opens PlanType with 7 and the theme ordinal, then stops here.
            if (!PlanStateTracker.getInstance(activity).isUnlocked()) {
                PlanType.open(activity, 7, theme.ordinal());
                return;
            }
            // A pending download that has not finished is logged and resumed instead of starting.
            // With no downloader, or one already downloaded, StretchActivity starts for typeId and
            // the fragment posts close.
            ResourceDownloader f = permissionRequest;
            if (f != null) {
                if (!f.isDownloaded(activity)) {
                    LogUtils.logFull(activity,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            "",
                            null);

                    f.resumeDownload(activity);
                    return;
                }
            }

            StretchActivity.startStretchActivity(view.getContext(), typeId, null);
            postClose();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter holder, int position, Object userData) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!PlanStateTracker.getInstance(activity).isUnlocked()) {
            PlanType.open(activity, 7, theme.ordinal());
            return;
        }

        ChoiceItem item = items.get(position);
        int type = item.getChoiceMode();
        // start session
        if (type == 29) {
            // Session
            if (permissionRequest == null) {
                TitleLessContainerActivity.startContainer(activity, 10,
                        new int[]{typeId, item.getIndex(), 0});
            } else {
                TitleLessContainerActivity.startContainer(activity, 10,
                        new int[]{typeId, item.getIndex(), 2});
            }
        }
    }

    private void buildItems(List<ChoiceItem> outItems, List<Segment> sessions) {
        Context context = getContext();
        // Returns without touching outItems when there are no sessions or no context, so an
        // earlier list stays as it was.
        if (sessions == null || context == null) {
            return;
        }
        outItems.clear();
        int numSessions = sessions.size();

        // The heading takes position 0, so session i lands at list position i + 1.
        ChoiceItem heading = new ChoiceItem();
        heading.setChoiceMode(30);
        heading.setTitle(context.getString(R.string.sessions));
        outItems.add(heading);

        ChoiceItem item;
        for (int i = 0; i < numSessions; i++) {
            // Session
            Segment segment = sessions.get(i);
            item = new ChoiceItem();
            item.setChoiceMode(29);
            // While a download is pending, the row gets ic_lock through setGroupId and no Segment
            // callback; otherwise the Segment is attached. setLevel stores the session number i.
            if (permissionRequest == null) {
                item.setCallback(segment);
            } else {
                item.setGroupId(R.drawable.ic_lock);
            }
            item.setLevel(i);
            item.setTitle(segment.label);

            item.setSummary(StepHelper.formatTime(segment.duration, false));
            outItems.add(item);
        }
    }
}
