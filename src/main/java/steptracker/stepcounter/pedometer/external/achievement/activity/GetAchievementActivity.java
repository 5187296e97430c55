/*
 * Shows a full-screen celebration for one achievement level and lets the user share it. The static
 * launch helpers put the type, value and source into the intent. onCreate resolves the
 * LevelIconSet and may finish early; otherwise it binds the views, cancels notifications, fills
 * the six achievement views and, for the default source, plays confetti with a sound. A share tap
 * posts a message to the handler, which builds a ShareDialogHelper; a later 8192 message carries
 * the result to ShareHelper before the action buttons come back. A local rate broadcast goes out
 * at most once, either 500 ms after a finishing pause or from onDestroy, whichever runs first.
 */
package steptracker.stepcounter.pedometer.external.achievement.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;

import pedometer.steptracker.calorieburner.stepcounter.R;
import steptracker.stepcounter.pedometer.BaseActivity;

import com.zaldadex.stepcounter.common.helper.ShareDialogHelper;

import app.device.SpannableHelper;
import app.signal.LevelIconSet;
import app.widget.WeakHandler;
import core.SessionHolder;
import utils.ActivityLauncher;
import app.config.DensityUtils;
import app.broadcast.LocalBroadcaster;
import unnamed.AnalyticsHelper;
import app.util.ShareHelper;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class GetAchievementActivity extends BaseActivity implements View.OnClickListener,
        WeakHandler.Callback {
    /**
     * Index into LevelIconSet.getIconSets; loadAchievement leaves the achievement null when it is
     * out of range, and onCreate then finishes.
     */
    int achievementType;
    /**
     * Level to display; a negative intent value means no explicit level, and onCreate replaces it
     * with the set's levelCount.
     */
    int achievementValue;
    LevelIconSet achievement;
    ConstraintLayout rootLayout;
    Group actionAreaGroup;
    Group shareAreaGroup;
    TextView bottomDescView;
    /**
     * findAchievementViews fills this in a fixed order: background, foreground, title,
     * description, get-achievement text, star image; bindAchievement casts by these positions.
     */
    View[] achievementViews;

    /**
     * Set only in onCreate for the default source and cleared by finishRate, so the rate broadcast
     * is sent at most once per instance.
     */
    boolean shouldShowRate = false;

    /**
     * Created in handleMessage for share types 8193 to 8197; permission results with request code
     * 4096 are forwarded to it only once it exists.
     */
    ShareDialogHelper shareTask;
    WeakHandler<GetAchievementActivity> handler;

    KonfettiView confettiView = null;
    SoundPool soundPool = null;
    NotificationManager notificationManager = null;
    int soundResId;
    /**
     * True when the "from" extra is 0; it gates both the confetti and the rate broadcast.
     */
    boolean isDefaultSource = true;

    public static boolean isPremiumUser = false;

    /**
     * Passes -1 as the value so onCreate falls back to the level count, and 0 as the source, which
     * turns on confetti and the rate broadcast.
     */
    public static void startAchievement(Context context, int achievementType) {
        launch(context, achievementType, -1, 0);
    }

    public static void launch(Context context, int achievementType, int achievementValue, int from) {
        Intent intent = new Intent(context, GetAchievementActivity.class);
        intent.putExtra("type", achievementType);
        intent.putExtra("value", achievementValue);
        intent.putExtra("from", from);
        ActivityLauncher.start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new WeakHandler<>(this);

        Intent intent = getIntent();
        if (intent != null) {
            achievementType = intent.getIntExtra("type", 0);
            achievementValue = intent.getIntExtra("value", -1);
            isDefaultSource = intent.getIntExtra("from", 0) == 0;
        }

        // Must run before the check below, which reads the resolved achievement.
        loadAchievement();
        // Finishes when the type is out of range, or when no level was given and the set fails the
        // strict UI-source check; e.g. startAchievement with type 1 reaches the screen only if set
        // 1 passes isAvailableStrict("_source_ui").
        if (achievement == null || (achievementValue < 0 && !achievement.isAvailableStrict("_source_ui"))) {
            finish();
            return;
        }

        if (isDefaultSource) {
            shouldShowRate = true;
        }

        if (ActivityLauncher.isPremium(this)) {
            isPremiumUser = true;
        }

        if (achievementValue < 0) {
            achievementValue = achievement.levelCount;
        }

        soundResId = R.raw.cheer;
        // requestWindowFeature has to be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AnalyticsHelper.trackShown(this);
        setContentView(R.layout.activity_get_achievement);
        // Must come before bindContent, which uses rootLayout, bottomDescView and the
        // achievementViews array filled here.
        bindViews();
        cancelNotifications();
        bindContent();
        if (isDefaultSource) {
            showConfetti();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        // finishRate here also drops a pending message 20, so the rate broadcast cannot arrive
        // after destruction.
        hideConfetti();
        finishRate();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only when leaving for good: the rate step is deferred 500 ms through message 20; if
        // onDestroy runs first it sends the broadcast itself and cancels the message.
        if (isFinishing()) {
            handler.sendEmptyMessageDelayed(20, 500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Storage permission requested by the share helper
        if (requestCode == 4096 && shareTask != null) {
            shareTask.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void loadAchievement() {
        LevelIconSet[] achievements = LevelIconSet.getIconSets(this);
        if (achievementType >= 0 && achievementType < achievements.length) {
            achievement = achievements[achievementType];
        } else {
            achievement = null;
        }
    }

    private void bindContent() {
        // For type 2 the background is resized: "H,95:69" derives the height from the width, so
        // 209 dp wide gives 209 × 69 / 95 ≈ 151.8 dp high. The set clones the current constraints,
        // edits them and reapplies them.
        if (achievementType == 2) {
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(rootLayout);
            constraints.setDimensionRatio(R.id.iv_achievement_bg, "H,95:69");
            constraints.constrainWidth(R.id.iv_achievement_bg, DensityUtils.dpToPx(this, 209f));
            constraints.applyTo(rootLayout);
        }

        bottomDescView.setText(SpannableHelper.applyImageSpan(this, R.string.market_desc, new Drawable[]{ContextCompat.getDrawable(this, R.drawable.ic_emoji_fire)}, 13));

        bindAchievement(achievementViews, achievement, achievementValue);
    }

    @Override
    public void onClick(View v) {
        int shareType = -1;
        View contentView = null;

        // iv_fb and iv_ins share a separately inflated, detached layout; iv_twitter and iv_more
        // share the live root; close and check-it only finish, leaving shareType at -1 so nothing
        // is posted.
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_fb:
                contentView = inflateAchievementView(this, R.layout.share_achievement_fb, achievement, achievementValue);
                shareType = 8194;
                break;
            case R.id.iv_twitter:
                contentView = rootLayout;
                shareType = 8196;
                break;
            case R.id.iv_more:
                contentView = rootLayout;
                shareType = 8197;
                break;
            case R.id.btn_check_it:
                AnalyticsHelper.trackCheckClicked(this, achievementType);
                finish();
                break;
            case R.id.iv_ins:
                contentView = inflateAchievementView(this, R.layout.share_achievement_ins, achievement, achievementValue);
                shareType = 8195;
                break;
        }
        if (shareType != -1) {
            showShareView(contentView, shareType);
        }
    }

    private void bindViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_fb).setOnClickListener(this);
        findViewById(R.id.iv_twitter).setOnClickListener(this);
        findViewById(R.id.iv_ins).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.btn_check_it).setOnClickListener(this);

        bottomDescView = findViewById(R.id.tv_bottom_desc);
        actionAreaGroup = findViewById(R.id.g_action_area);
        shareAreaGroup = findViewById(R.id.g_share_area);
        rootLayout = findViewById(R.id.root);
        achievementViews = new View[6];

        findAchievementViews(rootLayout, achievementViews);
    }

    /**
     * Restores the buttons after a share; updatePreLayout makes each Group push its visibility
     * onto its referenced views before the next layout.
     */
    private void showActionArea() {
        actionAreaGroup.setVisibility(View.VISIBLE);
        shareAreaGroup.setVisibility(View.INVISIBLE);

        actionAreaGroup.updatePreLayout(rootLayout);
        shareAreaGroup.updatePreLayout(rootLayout);
    }

    private void showShareView(View contentView, int shareType) {
        // The buttons are swapped for the share area only when the live root itself is shared;
        // showActionArea undoes the swap when the 8192 message arrives.
        if (contentView == rootLayout) {
            actionAreaGroup.setVisibility(View.INVISIBLE);
            shareAreaGroup.setVisibility(View.VISIBLE);

            actionAreaGroup.updatePreLayout(rootLayout);
            shareAreaGroup.updatePreLayout(rootLayout);
        }

        // Creating the ShareDialogHelper is deferred to handleMessage instead of happening inside
        // the click.
        handler.obtainMessage(shareType, contentView).sendToTarget();
    }

    private void showConfetti() {
        AnalyticsHelper.trackSource(this, "_source_ribbon");
        initSoundPool();

        // Removes the previous confetti view and every child carrying the ribbon id, so repeated
        // calls never stack overlays.
        if (confettiView != null) {
            ViewGroup parent = (ViewGroup) confettiView.getParent();
            if (parent != null) {
                parent.removeView(confettiView);
            }
        }
        confettiView = new KonfettiView(this);
        confettiView.setId(R.id.main_ribbon_id);

        ViewGroup root = findViewById(R.id.root);
        View v;
        while ((v = root.findViewById(R.id.main_ribbon_id)) != null) {
            root.removeView(v);
        }

        root.addView(confettiView);
        // The layout params exist only after addView; setting them to MATCH_PARENT before the next
        // layout pass lets the confetti cover the whole root.
        ViewGroup.LayoutParams p = confettiView.getLayoutParams();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;

        ParticleSystem particleSystem = confettiView.build();
        particleSystem.addColors(new int[]{
                getResources().getColor(R.color.lt_yellow),
                getResources().getColor(R.color.lt_orange),
                getResources().getColor(R.color.lt_purple),
                getResources().getColor(R.color.lt_pink)
        });
        particleSystem.setDirection(0.0, 359.0);
        particleSystem.setSpeed(4f, 9f);
        particleSystem.setFadeOutEnabled(true);
        particleSystem.setTimeToLive(1800L);
        particleSystem.addShapes(new Shape[]{Shape.RECT, Shape.CIRCLE});
        particleSystem.addSizes(new Size[]{new Size(12, 6f)});
        particleSystem.setPosition(-50f, Float.valueOf(getResources().getDisplayMetrics().widthPixels + 50f), -50f, Float.valueOf(-50f));
        // streamFor takes particles per second and an emitting time: a 1080 px wide screen streams
        // 200 per second for 2 s, while a 720 px one gets 100 because the test is strictly
        // greater.
        particleSystem.streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
    }

    private void hideConfetti() {
        if (confettiView != null) {
            confettiView.setVisibility(View.INVISIBLE);
        }
    }

    private void initSoundPool() {
        // Releasing first keeps a second showConfetti call from leaving the old pool allocated.
        if (soundPool != null) {
            soundPool.release();
        }

        // SoundPool.Builder exists from API 21; older devices use the constructor with the same
        // seven-stream limit on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(7)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .build();
        } else {
            soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        // Loading is asynchronous; completion is reported to the listener set just above.
        soundPool.load(this, soundResId, 1);
    }

    private void finishRate() {
        // Removing message 20 stops the delayed path from calling this again after onDestroy
        // already did.
        handler.removeMessages(20);
        if (isDefaultSource && shouldShowRate) {
            LocalBroadcaster.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_SHOW_RATE"));
        }
        shouldShowRate = false;
    }

    private void cancelNotifications() {
        // Fetched lazily; any exception from cancel is swallowed, so a failure cannot abort
        // onCreate.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        try {
            if (notificationManager != null) {
                notificationManager.cancel(32);
                notificationManager.cancel(33);
                notificationManager.cancel(34);
                notificationManager.cancel(35);
                notificationManager.cancel(36);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // 8193 to 8197 build the share helper for the posted view; 8192 carries the share outcome,
        // with the share type in arg1 and, when it is a String, the content in obj; 20 is the
        // deferred rate step.
        switch (msg.what) {
            case 8193:
            case 8194:
            case 8195:
            case 8196:
            case 8197:
                shareTask = new ShareDialogHelper(this, handler, (View) msg.obj, "", msg.what);
                break;
            case 8192:
                String path;
                String packageName;
                String emailBody;
                int shareType = msg.arg1;
                String shareWith = getString(R.string.share_with);
                String emailSubject = getString(R.string.share_with_your_friends);
                // A result whose obj is not a String skips sharing but still restores the action
                // area below.
                if (msg.obj instanceof String) {
                    switch (shareType) {
                        case 8194:
                            emailBody = (String) msg.obj;
                            path = SessionHolder.getSession().getMessage(this, 3);
                            packageName = "com.facebook.katana";
                            ShareHelper.shareWithProgress(this, packageName, emailBody, shareWith, emailSubject, path);
                            break;
                        case 8195:
                            emailBody = (String) msg.obj;
                            path = SessionHolder.getSession().getMessage(this, 4);
                            packageName = "com.instagram.android";
                            ShareHelper.shareWithProgress(this, packageName, emailBody, shareWith, emailSubject, path);
                            break;
                        case 8196:
                            emailBody = (String) msg.obj;
                            path = SessionHolder.getSession().getMessage(this, 5);
                            packageName = "com.twitter.android";
                            ShareHelper.shareWithProgress(this, packageName, emailBody, shareWith, emailSubject, path);
                            break;
                        case 8197:
                            // This type goes through generic file sharing rather than a fixed
                            // target package.
                            ShareHelper.shareFile(this, (String) msg.obj, shareWith, emailSubject, SessionHolder.getSession().getMessage(this, 2));
                            break;
                        default:
                            break;
                    }
                }

                showActionArea();
                break;
            case 20:
                finishRate();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the RelativeLayout wrapper, since inflate with attachToRoot true returns the root;
     * it is measured at most screen width wide with unbounded height, then laid out at the origin,
     * so the detached view has a real size.
     */
    public static View inflateAchievementView(Context context, int layoutId, LevelIconSet achievement, int value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = new RelativeLayout(context);
        View view = inflater.inflate(layoutId, layout, true);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        View[] viewsOfAchievement = new View[6];
        findAchievementViews(view, viewsOfAchievement);
        bindAchievement(viewsOfAchievement, achievement, value);

        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    public static void findAchievementViews(View parent, View[] viewsOfAchievement) {
        viewsOfAchievement[0] = parent.findViewById(R.id.iv_achievement_bg);
        viewsOfAchievement[1] = parent.findViewById(R.id.iv_achievement_fg);
        viewsOfAchievement[2] = parent.findViewById(R.id.tv_achievement_title);
        viewsOfAchievement[3] = parent.findViewById(R.id.tv_achievement_desc);
        viewsOfAchievement[4] = parent.findViewById(R.id.tv_get_achievement);
        viewsOfAchievement[5] = parent.findViewById(R.id.iv_star_with_lines);
    }

    public static void bindAchievement(View[] viewsOfAchievement, LevelIconSet achievement, int value) {
        // Any missing view or wrong type turns the whole call into a no-op, e.g. a layout without
        // iv_star_with_lines.
        if (viewsOfAchievement != null && viewsOfAchievement.length >= 6 &&
                viewsOfAchievement[0] instanceof ImageView && viewsOfAchievement[1] instanceof ImageView
                && viewsOfAchievement[2] instanceof TextView && viewsOfAchievement[3] instanceof TextView
                && viewsOfAchievement[4] instanceof TextView && viewsOfAchievement[5] instanceof ImageView) {
            ImageView achievementBg = (ImageView) viewsOfAchievement[0];
            ImageView achievementFg = (ImageView) viewsOfAchievement[1];
            ImageView starWithLines = (ImageView) viewsOfAchievement[5];
            TextView titleTv = (TextView) viewsOfAchievement[2];
            TextView descTv = (TextView) viewsOfAchievement[3];
            TextView getAchievementTv = (TextView) viewsOfAchievement[4];

            int shownValue;
            // A negative value hides the star and the get-achievement text and uses level 0 for
            // the icons and title.
            if (value < 0) {
                starWithLines.setVisibility(View.GONE);
                getAchievementTv.setVisibility(View.GONE);
                shownValue = 0;
            } else {
                shownValue = value;
            }

            achievement.setIconsFor(achievementBg, achievementFg, shownValue);

            // A key prefix of 0 hides the title; otherwise the font is applied before the
            // level-specific label is set.
            if (achievement.getKeyPrefix() == 0) {
                titleTv.setVisibility(View.GONE);
            } else {
                SessionHolder.getSession().bindText(titleTv, "ach_font_tg", true);
                titleTv.setText(achievement.getLabel(titleTv.getContext(), shownValue));
                titleTv.setVisibility(View.VISIBLE);
            }

            // A negative value shows the generic description instead of the value-specific one
            descTv.setText(value < 0 ? achievement.getDetail(descTv.getContext(), -1) : achievement.getFormattedLabel(descTv.getContext(), shownValue));
        }
    }

    /**
     * With a type in range only that set is checked; otherwise the first set passing
     * isAvailableStrict("_source_test") is picked; nothing launches when none qualifies.
     */
    public static void launchFromSource(Context context, int type) {
        LevelIconSet[] achievements = LevelIconSet.getIconSets(context);
        LevelIconSet achievement = null;
        if (type >= 0 && type < achievements.length) {
            if (achievements[type].isAvailableStrict("_source_test")) {
                achievement = achievements[type];
            }
        } else {
            for (LevelIconSet a : achievements) {
                if (a.isAvailableStrict("_source_test")) {
                    achievement = a;
                    break;
                }
            }
        }

        if (achievement != null) {
            for (LevelIconSet a : achievements) {
                a.isAvailableStrict("_source_test");
            }
            // The chosen set's key prefix is passed as the type index, which onCreate
            // bounds-checks again.
            startAchievement(context, achievement.getKeyPrefix());
        }
    }
}
