/*
 * Presents plan choices in one of three layouts picked by planMode: a looping, auto-scrolling
 * banner pager, a title screen with an illustration and a pulsing ripple behind the plan button,
 * or a vertical list of goal cards. onCreateView reads the arguments, inflates a ViewStub chosen
 * by mode and multi-window state, binds the views, and setupContent sends control to setupPager,
 * showPlanTitle or setupRecycler. Auto-scroll depends on four shared flags (attached, resumed,
 * visibleToUser, userScrolling), which lifecycle callbacks and touch handling change before
 * calling refreshAutoScroll. After layout, the pager branch shrinks text and margins one step at a
 * time until both item rows reach a minimum height, while the title branch shrinks the icon until
 * the card container reaches a fixed height. Card selection is kept as a bitmask of enabled items,
 * persisted through StepUtils.syncInt and read back in selectItem.
 */
package app.fragments;

import app.util.AnalyticsReporter;
import app.util.DeviceChecks;
import app.util.DisplayUtils;
import app.util.FontSpan;
import app.util.LocaleUtils;
import app.util.ListUtils;
import app.util.LogUtils;
import app.util.StepHelper;
import app.util.StepUtils;
import app.util.TextAutoSize;

import app.lottie.ScreenUtils;
import app.lottie.SpacingItemDecoration;
import app.lottie.ViewPagerExtensionsKt;

import app.base.StringDecoder;

import adapter.LoopPagerAdapter;
import adapter.OnItemClickListener;
import adapter.PlanCardAdapter;

import app.timeline2.BannerItem;
import app.timeline2.CardType2;
import app.timeline2.Notice;
import xi.EntrySource;

import app.config.DensityUtils;
import app.font.FontManager;
import app.broadcast.LocalBroadcaster;
import app.widget.WeakActionReceiver;
import app.countdown.SafeClickListener;
import app.lifecycle2.AppLifecycleObserver;
import app.deviceinfo.NetworkChannelInfo;
import app.transition.TiltPageTransformer;
import app.config2.FeatureFlags;
import app.animation.AnimatorListener;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.PlanPrepareActivity;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.view.PauseRippleView;

/**
 * The items list and adapter used below come from SingleSelectFragment; this class fills that list
 * in buildCards and receives card taps through OnItemClickListener.onItemClick.
 */
public class PlanCarouselFragment extends SingleSelectFragment implements OnItemClickListener {

    /**
     * Argument key read in onCreateView into planType; a missing argument leaves planType empty.
     */
    public static String KEY_PLAN_TYPE = StringDecoder.decode("", "");

    public static String PLAN_TYPE_A = StringDecoder.decode("", "");

    /**
     * When planType equals this value, planMode is read from FeatureFlags and the day-progress
     * layout is collapsed in bindViews.
     */
    public static String PLAN_TYPE_B = StringDecoder.decode("", "");
    @Nullable
    private RecyclerView recyclerView;
    @Nullable
    private ViewPager2 pager;
    @Nullable
    private TextView titleView;
    @Nullable
    private TextView descView;
    @Nullable
    private TextView subtitleView;
    @Nullable
    private TextView planButton;
    @Nullable
    private TextView skipButton;
    @Nullable
    private TextView dateView;
    private String planType = ""; // the plan pages of TripleTabFragment come without arguments
    /**
     * Decides which stub is inflated, which content branch runs, and the answers of isFirstLaunch,
     * isPlanTypeA and isPlanTypeB. It is only assigned in onCreateView when planType matches
     * PLAN_TYPE_B, so in every other case it stays empty.
     */
    private String planMode = "";

    /**
     * Set from a boolean argument; it makes the skip button visible and lets setupRecycler replace
     * the title texts.
     */
    private boolean showHint;

    /**
     * Created on first use in scheduleAutoScroll and set to null in onDestroyView; autoScrollTask
     * is the single self-reposting tick that it runs.
     */
    private Handler autoScrollHandler;
    private Runnable autoScrollTask;


    @Nullable
    private View plan_divider;
    @Nullable
    private AppCompatImageView iconView;
    /**
     * Only registered in showPlanTitle, so the null check in onDestroyView covers the pager and
     * list branches.
     */
    private WeakActionReceiver<PlanCarouselFragment> planReceiver;
    /**
     * Bit i is set when items[i] is enabled, for example 0b101 = 5 for items 0 and 2; -1 means no
     * mask has been loaded or chosen yet.
     */
    private int selectedPlans = -1;
    private PauseRippleView rippleView;
    private View cardsContainer;
    /**
     * Set by selectDefaultPlan when no card was enabled, and applied and cleared once in the next
     * onResume.
     */
    Notice pendingPlan = null;
    /**
     * Base sizes in sp, captured once by captureTextSizes; -1 means not yet captured, and
     * applyTextScale does nothing while titleTextSize is still -1.
     */
    private float titleTextSize = -1;
    private float cardTitleTextSize = -1;
    private float cardDescTextSize = -1;
    private float pagerTextSize = -1;
    private float pagerSubTextSize = -1;
    /**
     * True from ACTION_DOWN on the pager's internal list until ACTION_UP or ACTION_CANCEL; while
     * it is true no auto-scroll tick moves the page.
     */
    private boolean userScrolling = false;
    private boolean visibleToUser = false;
    private boolean resumed = false;
    private boolean attached = false;
    /**
     * Set once in onCreateView from the activity; it picks alternate stubs, keeps the page margin
     * small and skips the post-layout height fitting.
     */
    private boolean multiWindow = false;
    /**
     * Prepended to every banner image URL string in setupPager.
     */
    private final String imageUrlPrefix = StringDecoder.decode("", "");
    /**
     * Non-null while the ripple loop owns an AnimatorSet; stopRipple sets it to null, which is
     * what ends the restart loop.
     */
    private AnimatorSet rippleAnimator = null;
    /**
     * Last selected pager position; each auto-scroll tick moves to currentPage + 1.
     */
    private int currentPage = 0;

    /**
     * Keeps currentPage in step with user swipes and with programmatic moves alike, so the next
     * auto-scroll tick always starts from the page on screen.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            currentPage = position;
        }
    };


    /**
     * Fraction of the screen width given to one page, for example 1080 px × 0.756 = 816 px.
     * setupPager lowers it to 0.5 on narrow-aspect screens before measurePager and adjustTextSizes
     * read it, so all page measurements use the same width.
     */
    private float pagerWidthRatio = 0.756f;


    /**
     * firstResume keeps onStart and onResume from logging on the first start; lastSyncTime holds
     * the started-activity count recorded in onStart, so onResume only logs when that count has
     * changed since.
     */
    boolean firstResume = true;
    int lastSyncTime = -1;

    /**
     * Picks one of two illustrations according to StepUtils.isNeutralGender; onAction calls it
     * again so a broadcast can switch the image while the view is shown.
     */
    private void setIconForTheme(Context context) {
        if (iconView != null) {
            if (StepUtils.isNeutralGender(context)) {
                iconView.setImageResource(R.drawable.ic_eval_2);
            } else {
                iconView.setImageResource(R.drawable.ic_eval_1);
            }
        }
    }

    /**
     * Single place where the scroll conditions are combined: besides the four flags it also needs
     * type-A mode and a pager with an adapter, which scheduleAutoScroll does not check itself.
     * Call it after any of those inputs changes.
     */
    private void refreshAutoScroll() {
        boolean shouldScroll = attached && resumed && visibleToUser && isPlanTypeA() && pager != null && pager.getAdapter() != null && !userScrolling;
        if (StepUtils.isNotRestricted()) {
            String TAG = StringDecoder.decode("", "");
            Log.d(TAG, StringDecoder.decode("", "") + shouldScroll
                    + StringDecoder.decode("", "") + attached
                    + StringDecoder.decode("", "") + resumed
                    + StringDecoder.decode("", "") + visibleToUser
                    + StringDecoder.decode("", "") + isPlanTypeA()
                    + StringDecoder.decode("", "") + (pager != null && pager.getAdapter() != null)
                    + StringDecoder.decode("", "") + userScrolling);
        }

        if (shouldScroll) {
            scheduleAutoScroll();
        } else {
            cancelAutoScroll();
        }
    }


    /**
     * Five stubs are possible: two per named mode (normal and multi-window) and one shared
     * fallback. After inflate a stub has no parent, so a repeated call, or a missing stub, returns
     * the given root view and bindViews then searches the root.
     */
    private View inflateStub(View view, boolean multiWindow) {
        ViewStub stub;
        if (planMode.equals(StringDecoder.decode("", ""))) {
            stub = multiWindow
                    ? view.findViewById(R.id.plan_layout_view_42_stub1)
                    : view.findViewById(R.id.plan_layout_view_42_stub0);
        } else if (planMode.equals(StringDecoder.decode("", ""))) {
            stub = multiWindow
                    ? view.findViewById(R.id.plan_layout_view_209_stub1)
                    : view.findViewById(R.id.plan_layout_view_209_stub0);
        } else {
            stub = view.findViewById(R.id.plan_layout_view_205_stub);
        }

        if (stub != null && stub.getParent() != null) {
            view = stub.inflate();
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }


    /**
     * Posting to firstRow delays the height check until the rows have been laid out; earlier,
     * getHeight would still return zero.
     */
    private void postLayoutAdjust(Context context) {
        final View view = getView();
        if (view != null) {
            final View firstRow = view.findViewById(R.id.plan_item_container_1);
            final View secondRow = view.findViewById(R.id.plan_item_container_2);

            if (firstRow != null && secondRow != null) {
                firstRow.post(() -> checkViewHeights(firstRow, secondRow, context));
            }
        }
    }


    /**
     * Builds the mask from the enabled items and takes the mode of the first enabled one; with
     * items 0 and 2 enabled the mask is 5 and the mode comes from item 0. If none is enabled, item
     * 0 is used with mask 1 and kept as pendingPlan. Callers check that items is not empty,
     * because items.get(0) needs at least one entry.
     */
    private void selectDefaultPlan() {
        int selectedIds = 0;
        int modeId = -1;
        for (int i = 0; i < super.items.size(); i++) {
            if (items.get(i).isEnabled()) {
                selectedIds |= 1 << i;
                if (modeId == -1) {
                    modeId = items.get(i).getMode();
                }
            }
        }

        Context context = getContext();
        if (context != null) {
            // Records whether the user had any card enabled before the fallback below replaces an
            // empty choice.
            StepUtils.boolPref(context, StringDecoder.decode("", ""), modeId != -1, false);
        }

        if (modeId == -1) {
            modeId = items.get(0).getMode();
            pendingPlan = items.get(0);
            selectedIds = 1;
        }

        // The mask is persisted before postWithIndex so that selectItem can read it back when
        // selectedPlans is still -1.
        StepUtils.syncInt(context, StringDecoder.decode("", ""), selectedIds, -1);
        selectedPlans = selectedIds;
        postWithIndex(modeId, selectedIds);
    }


    /**
     * Each lookup may give null when the inflated layout lacks that id, so later code checks these
     * fields before using them.
     */
    private void bindViews(View view) {
        titleView = view.findViewById(R.id.plan_title);
        descView = view.findViewById(R.id.plan_desc);
        subtitleView = view.findViewById(R.id.plan_sub_title);
        iconView = view.findViewById(R.id.plan_icon);
        recyclerView = view.findViewById(R.id.plan_recyclerview);
        pager = view.findViewById(R.id.plan_pager);
        planButton = view.findViewById(R.id.plan_button);
        plan_divider = view.findViewById(R.id.plan_divider);
        skipButton = view.findViewById(R.id.skip_button);
        rippleView = view.findViewById(R.id.plan_ripple_view);
        cardsContainer = view.findViewById(R.id.plan_cardview);
        dateView = view.findViewById(R.id.card_title);

        // Adjust day progress height
        if (TextUtils.equals(planType, PLAN_TYPE_B)) {
            View run_day_progress = view.findViewById(R.id.plan_day_progress_layout);
            if (run_day_progress != null) {
                ViewGroup.LayoutParams params = run_day_progress.getLayoutParams();
                // Sets the height to 1 pixel instead of hiding the view, so it stays in the layout
                // but takes almost no room.
                params.height = 1;
                run_day_progress.setLayoutParams(params);
            }
        }
        // Runs after the fields are assigned, because bindButtons reads planButton, skipButton and
        // showHint.
        bindButtons();
    }

    /**
     * The same margin feeds the side-padding formula in setupPager and the item decoration, so
     * pages and gaps add up to the screen width.
     */
    private int getPageMargin(Context context) {
        if (!multiWindow && DisplayUtils.isNarrowAspectScreen(context)) {
            return context.getResources().getDimensionPixelSize(R.dimen.s12);
        } else {
            return context.getResources().getDimensionPixelSize(R.dimen.s2);
        }
    }

    /**
     * With items present, only the first-launch modes select a default plan; the channel event is
     * logged only on the main tab or the prepare screen. With no items, both mode branches open
     * PlanPrepareActivity the same way and differ only in the event they log.
     */
    private void onPlanClick(View view) {
        if (ListUtils.isNotEmpty(items)) {
            if (isFirstLaunch()) {
                selectDefaultPlan();
                if(isMainActivityReady() || isPlanPrepareShown())
                    AnalyticsReporter.instance.logEventPair(view.getContext(),StringDecoder.decode("", ""),StringDecoder.decode("", ""),NetworkChannelInfo.getChannelWithNetwork(view.getContext()));
            }
        } else {
            if (isPlanTypeA()) {
                PlanPrepareActivity.start(getContext(), 0,
                        PlanPrepareActivity.DEFAULT_ENTRY);
                if(isMainActivityReady())
                    AnalyticsReporter.instance.logEvent(getContext(),StringDecoder.decode("", ""),StringDecoder.decode("", ""));
            } else {
                PlanPrepareActivity.start(getContext(), 0,
                        PlanPrepareActivity.DEFAULT_ENTRY);
                if(isMainActivityReady())
                    AnalyticsReporter.instance.logEvent(getContext(),StringDecoder.decode("", ""),StringDecoder.decode("", ""));
            }
        }
    }


    /**
     * Rebuilds the list in place: four goal cards of count 3 (S to V), then one fixed-height card
     * of count 2 unless the mode is type A. It then fits one title size and one description size
     * for all goal cards in the width left beside the card image. Does nothing when no activity is
     * attached.
     */
    private void buildCards(ArrayList<Notice> cards) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        cards.clear();
        if (true) {
            final Notice item = new Notice();
            item.setCount(3);
            item.setMode(CardType2.S);
            item.setIndex(R.drawable.ic_new_card_1);
            item.setOffset(R.string.plan_title_desc_1);
            item.setLevel(R.string.plan_card_title_1);
            cards.add(item);
        }

        if (true) {
            final Notice item = new Notice();
            item.setCount(3);
            item.setMode(CardType2.T);
            item.setIndex(R.drawable.ic_new_card_2);
            item.setOffset(R.string.plan_title_desc_2);
            item.setLevel(R.string.plan_card_title_2);
            cards.add(item);
        }

        if (true) {
            final Notice item = new Notice();
            item.setCount(3);
            item.setMode(CardType2.U);
            item.setIndex(R.drawable.ic_new_card_3);
            item.setOffset(R.string.plan_title_desc_3);
            item.setLevel(R.string.plan_card_title_3);
            cards.add(item);
        }

        if (true) {
            final Notice item = new Notice();
            item.setCount(3);
            item.setMode(CardType2.V);
            item.setIndex(R.drawable.ic_new_card_4);
            item.setOffset(R.string.plan_title_desc_4);
            item.setLevel(R.string.plan_card_title_4);
            cards.add(item);
        }


        if (!isPlanTypeA()) {
            final Notice item = new Notice();
            item.setCount(2);
            item.setWeight(context.getResources().getDimension(R.dimen.plan_card_csr_height));
            item.setMode(CardType2.c1);
            cards.add(item);
        }

        // show plan widget
        if (planButton != null) {
            planButton.setVisibility(View.VISIBLE);
        }

        if (plan_divider != null) {
            plan_divider.setVisibility(View.VISIBLE);
        }
        //Adjust textSize
        float marginHorizontal = context.getResources().getDimension(R.dimen.space_24);
        // Width left for text, traced with example values screen 1080, margin 72, dp2px(40) = 120
        // and image 240: (1080 − 144) × 0.853 ≈ 798.4, minus 120 = 678.4, minus 144 = 534.4, minus
        // 240 = 294.4, so desiredWidth is 294.
        float screenWidth = DensityUtils.getScreenWidth(context) - (marginHorizontal * 2);
        float cardScale = 0.853f;
        screenWidth *= cardScale;
        screenWidth -= DensityUtils.dp2px(40);
        screenWidth -= (marginHorizontal * 2); // horizontal margin
        screenWidth -= context.getResources().getDimension(R.dimen.plan_image_width);
        TextPaint textPaint1 = new TextPaint();
        FontManager manager = FontManager.getInstance();
        textPaint1.setTypeface(manager.getTitleTypeface(context));
        TextPaint textPaint2 = new TextPaint();
        textPaint2.setTypeface(manager.getBodyTypeface(context));
        float maxFontSize1 = DensityUtils.sp2px(context, 16);
        float maxFontSize2 = DensityUtils.sp2px(context, 12);
        float maxHeight = DensityUtils.dp2px(39 * 2);
        float titleFontSize = maxFontSize1;
        float descFontSize = maxFontSize2;
        // When almost no width remains, the loop is skipped and the 16 sp and 12 sp maxima are
        // used unchanged.
        if (screenWidth > 10) {
            int desiredWidth = (int) screenWidth;
            for (Notice card : cards) {
                if (card.getCount() == 3) {
                    final String title = context.getString(card.getLevel()).toUpperCase();
                    final String description = context.getString(card.getOffset());
                    float fontSize1 = TextAutoSize.getMaxFontSize(context, textPaint1, screenWidth, maxFontSize1, 2, false, title);
                    float fontSize2 = TextAutoSize.getMaxFontSize(context, textPaint2, screenWidth, maxFontSize2, 2, false, description);
                    textPaint1.setTextSize(fontSize1);
                    textPaint2.setTextSize(fontSize2);
                    StaticLayout staticLayout = TextAutoSize.buildStaticLayout(description, textPaint2, desiredWidth);
                    float descriptionHeight = staticLayout.getHeight();
                    // Lowers the title size by 1 px per pass until the title and the description
                    // fit together in 78 dp, or the size drops below 20 px. The first decrement
                    // happens before any check, so the result is always at least 1 px under the
                    // fitted maximum; starting at 48 the first size tried is 47.
                    do {
                        fontSize1 -= 1;
                        textPaint1.setTextSize(fontSize1);
                        if (fontSize1 < 20) {
                            break;
                        }
                        staticLayout = TextAutoSize.buildStaticLayout(title, textPaint1, desiredWidth - 1);
                        float titleHeight = staticLayout.getHeight();
                        if (titleHeight + descriptionHeight <= maxHeight) {
                            break;
                        }
                    } while (true);
                    // Taking the minimum over all goal cards gives every card the same title and
                    // description size, set by its longest text.
                    titleFontSize = Math.min(titleFontSize, fontSize1);
                    descFontSize = Math.min(descFontSize, fontSize2);
                }
            }
        }

        // Only goal cards (count 3) get the sizes, the title size through setThreshold and the
        // description size through setScale; the count-2 card keeps its fixed height.
        for (Notice card : cards) {
            if (card.getCount() == 3) {
                card.setThreshold(titleFontSize);
                card.setScale(descFontSize);
            }
        }
    }

    /**
     * An empty planMode is replaced by a default mode name before routing; any mode that matches
     * neither name goes to the card list.
     */
    private void setupContent(Context context) {
        String planModeDefault = !TextUtils.isEmpty(planMode)? planMode : StringDecoder.decode("", "");

        if (planModeDefault.equals(StringDecoder.decode("", ""))) {
            setupPager(context);
        } else if (planModeDefault.equals(StringDecoder.decode("", ""))) {
            showPlanTitle(context);
        } else {
            setupRecycler(context);
        }
    }

    /**
     * Titles are replaced only when showHint is set and the guide group matches neither of the two
     * listed groups. buildCards fills super.items in place, so the adapter and
     * SingleSelectFragment share one list, and card taps come back through onItemClick.
     */
    private void setupRecycler(Context context) {
        if (showHint && !StringDecoder.decode("", "").equals(FeatureFlags.getPlanGuideGroup(context)) && !StringDecoder.decode("", "").equals(FeatureFlags.getPlanGuideGroup(context))) {
            if (titleView != null && subtitleView != null) {
                titleView.setText(getString(R.string.plan_title));
                subtitleView.setText(R.string.plan_sub_title);
            }
        }

        if (recyclerView != null) {
            buildCards(super.items);
            super.adapter = new PlanCardAdapter(super.items);
            ((PlanCardAdapter) super.adapter).setOnItemClickListener(this);
            int spacePx = context.getResources().getDimensionPixelSize(R.dimen.space_20);

            recyclerView.setAdapter(super.adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new SpacingItemDecoration(0, spacePx));

            // The layout animation plays on the list's first layout pass, making the cards enter
            // with the item_plan_card_bound animation.
            LayoutAnimationController animationController = new LayoutAnimationController(AnimationUtils.loadAnimation(context, R.anim.item_plan_card_bound));
            recyclerView.setLayoutAnimation(animationController);
        }
    }

    /**
     * Builds three banners in a LoopPagerAdapter and centres one page with its neighbours visible.
     * Example: screen 1080, ratio 0.756 and margin 6 give pageWidth 816 and side padding (1080 −
     * 816 − 12) / 2 = 126 on each side; with clipping off the neighbours show in that padding.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupPager(Context context) {

        if (pager != null) {
            if (dateView != null) {
                if (LocaleUtils.isRtlLayout(context)) {
                    dateView.setText(StringDecoder.decode("", "") + getString(R.string.plan_title_desc_47));
                }
            }
            List<BannerItem> bannerItems = new ArrayList<>();

            BannerItem plan_banner_1 = new BannerItem(R.drawable.ic_card_banner_1,
                    context.getString(R.string.plan_stem_card_title),
                    context.getString(R.string.plan_stem_card_desc),
                    (imageUrlPrefix + context.getString(R.string.plan_stem_image_url)));

            BannerItem plan_banner_2 = new BannerItem(R.drawable.ic_card_banner_2,
                    context.getString(R.string.plan_green_card_title),
                    context.getString(R.string.plan_green_card_desc),
                    (imageUrlPrefix + context.getString(R.string.plan_green_image_url)));

            BannerItem plan_banner_3 = new BannerItem(R.drawable.ic_card_banner_3,
                    context.getString(R.string.plan_task_card_title),
                    context.getString(R.string.plan_task_card_desc),
                    (imageUrlPrefix + context.getString(R.string.plan_task_image_url)));
            bannerItems.add(plan_banner_1);
            bannerItems.add(plan_banner_2);
            bannerItems.add(plan_banner_3);

            if (!multiWindow && DisplayUtils.isNarrowAspectScreen(context)) {
                pagerWidthRatio = 0.5f;
            }
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.plan_pager_height_2);
            pager.setLayoutParams(params);

            int pageWidth = (int) (screenWidth * pagerWidthRatio);
            int pageMargin = getPageMargin(context);
            int sidePadding = (screenWidth - pageWidth - 2 * pageMargin) / 2;
            pager.setPadding(sidePadding, 0, sidePadding, 0);
            pager.setClipToPadding(false);
            pager.setClipChildren(false);

            LoopPagerAdapter adapter = new LoopPagerAdapter(bannerItems);
            pager.setAdapter(adapter);
            pager.setPageTransformer(new TiltPageTransformer());
            pager.setOffscreenPageLimit(3);
            pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            // The adapter's start position is copied into currentPage before the callback is
            // registered, because the jump below uses setCurrentItem without smooth scrolling and
            // the first tick must start from there.
            int startPosition = adapter.getStartPosition();
            currentPage = startPosition;
            pager.setUserInputEnabled(true);
            pager.registerOnPageChangeCallback(pageChangeCallback);



            // ViewPager2's first child is its internal RecyclerView; the decoration adds
            // pageMargin on both sides of each page, so neighbouring pages are 2 × pageMargin
            // apart, matching the padding formula above.
            View child = pager.getChildAt(0);
            if (child instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) child;
                rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
                rv.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        outRect.left = outRect.right = pageMargin;
                    }
                });

                rv.setNestedScrollingEnabled(true);
                // On down it stops auto-scroll and claims the gesture; on move a mostly horizontal
                // drag keeps the claim and a mostly vertical one hands it back to the scrolling
                // parent; on up or cancel auto-scroll is re-evaluated. Returning false leaves the
                // actual dragging to ViewPager2.
                rv.setOnTouchListener(new View.OnTouchListener() {
                        float downX = 0;
                        float downY = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    userScrolling = true;
                                    cancelAutoScroll();

                                    downX = event.getX();
                                    downY = event.getY();
                                    if (v != null) {
                                        ViewParent parent = v.getParent();
                                        if (parent != null) {
                                            v.getParent().requestDisallowInterceptTouchEvent(true);
                                        }
                                    }
                                    break;

                                case MotionEvent.ACTION_MOVE:
                                    float dx = event.getX() - downX;
                                    float dy = event.getY() - downY;

                                    if (Math.abs(dx) > Math.abs(dy)) {
                                        if (v != null) {
                                            ViewParent parent = v.getParent();
                                            if (parent != null) {
                                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                            }
                                        }
                                    } else {
                                        if (v != null) {
                                            ViewParent parent = v.getParent();
                                            if (parent != null) {
                                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                            }
                                        }
                                    }
                                    break;

                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    userScrolling = false;
                                    refreshAutoScroll();
                                    break;
                            }
                            return false;
                        }
                    });
            }

            if (titleView != null) {
                titleView.setMaxLines(1);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                // Available title width: screen width minus an s12 margin on each side and 4 more
                // pixels.
                int contentWidth = ScreenUtils.getContextScreenWidth(context)
                        - 2 * context.getResources().getDimensionPixelSize(R.dimen.s12)
                        - 4;
                TextAutoSize.shrinkToWidth(titleView, contentWidth);
            }

            // Stops the pager from saving and restoring its own position, so the start position
            // set on the next line is the page that shows.
            pager.setSaveEnabled(false);
            pager.setCurrentItem(startPosition, false);

            // Measures once now, and again after the post below, when the pager is attached; the
            // posted pass also rebinds the pages, starts auto-scroll and starts the ripple, and it
            // stops early if the fragment is no longer alive.
            measurePager(context);
            pager.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedAndAlive() || getContext() == null || context == null || pager == null) {
                        return;
                    }
                    measurePager(context);
                    if (pager.getAdapter() != null) {
                        pager.getAdapter().notifyDataSetChanged();
                    }
                    scheduleAutoScroll();
                    refreshAutoScroll();
                    startRippleAnimation();

                    if (LocaleUtils.isRtlLayout(context)) {
                        View firstPage = pager.getChildAt(0);
                        if (firstPage != null) {
                            firstPage.scrollBy(1, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * The subtitle gets colour and accent-font spans from TextAutoSize.processSpans through the
     * callback, and the title is shrunk to one line. The ripple starts after the title's first
     * layout. Outside multi-window the icon is shrunk once the card container has a height.
     * Finally a receiver is registered for two actions, which onAction answers by calling
     * setIconForTheme again.
     */
    private void showPlanTitle(Context context) {
        TextAutoSize.SpanCallback callback = new TextAutoSize.SpanCallback() {
            @Override
            public void onSpan(Context context, SpannableStringBuilder builder, int start, int end) {
                int fontColor = ContextCompat.getColor(context, R.color.main_general);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(fontColor);
                Typeface typeface = FontManager.getInstance().getAccentTypeface(context);
                FontSpan fontSpan = new FontSpan(typeface);

                builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(fontSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        };

        CharSequence result = TextAutoSize.processSpans(context, getString(R.string.plan_sub_title_3), callback);
        subtitleView.setText(result);
        setIconForTheme(context);
        if (titleView != null) {
            titleView.setMaxLines(1);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            int contentWidth = ScreenUtils.getContextScreenWidth(context)
                    - 2 * context.getResources().getDimensionPixelSize(R.dimen.s12) - 4;
            TextAutoSize.shrinkToWidth(titleView, contentWidth);
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedAndAlive() || getContext() == null) return;
                    startRippleAnimation();
                }
            });
        }

        if (cardsContainer != null && !multiWindow) {
            cardsContainer.post(new Runnable() {
                @Override
                public void run() {

                    if (!isAttachedAndAlive() || getContext() == null || cardsContainer == null || iconView == null)
                        return;

                    // This only runs when the container is shorter than plan_pager_height_8; a
                    // tall enough container leaves the icon as it is.
                    int containerHeight = cardsContainer.getHeight();
                    int fixedHeight = context.getResources().getDimensionPixelSize(R.dimen.plan_pager_height_8);

                    // The icon base is a square sized from the screen width: 1080 × 0.866 gives
                    // 935 × 935, and 1080 × 0.7 gives 756 on narrow, short or target screens. If
                    // that width is not positive, the icon's own measured size is used.
                    float scale;
                    if (DeviceChecks.isNarrowScreen(context) || ScreenUtils.isShortScreen(context) || DeviceChecks.isTargetScreen(context)) {
                        scale = 0.7f;
                    } else {
                        scale = 0.866f;
                    }

                    if (containerHeight < fixedHeight) {
                        int baseWidth = (int) (ScreenUtils.getScreenWidth() * scale);
                        int baseHeight;
                        if (baseWidth <= 0) {
                            iconView.measure(0, 0);
                            baseWidth = iconView.getMeasuredWidth();
                            baseHeight = iconView.getMeasuredHeight();
                        } else {
                            baseHeight = baseWidth;
                        }

                        // Single-element arrays let each posted pass of animateCardHeight update
                        // the shared counters and scale; at most 10 passes run.
                        int[] tryCount = {0};
                        int[] maxTries = {10};
                        float[] currentScale = {1.0f}; // Track current scale factor

                        animateCardHeight(cardsContainer, iconView, baseWidth, baseHeight, fixedHeight, currentScale, tryCount, maxTries);
                    }
                }
            });
        }
        planReceiver = new WeakActionReceiver<>(this);
        IntentFilter filter = new IntentFilter(StringDecoder.decode("", ""));
        filter.addAction(StringDecoder.decode("", ""));
        LocalBroadcaster.getInstance(context).registerReceiver(planReceiver, filter);
    }

    /**
     * True only when the host is MainActivity with its tab layout on position 0 and the parent is
     * a TabsFragment showing its secondary tab; it decides whether the analytics events are sent.
     */
    private boolean isMainActivityReady() {
        FragmentActivity fa = getActivity();
        Fragment fragment = getParentFragment();
        return fa instanceof MainActivity && ((MainActivity) fa).tabLayout != null && ((MainActivity) fa).tabLayout.getSelectedTabPosition() == 0 && fragment instanceof TabsFragment && ((TabsFragment) fragment).isOnSecondaryTab();
    }

    /**
     * Needs both a boolean argument and a PlanPrepareActivity host.
     */
    private boolean isPlanPrepareShown(){
        boolean firstLaunch = getBooleanArg(StringDecoder.decode("", ""), false);
        FragmentActivity fa = getActivity();
        return firstLaunch && fa instanceof PlanPrepareActivity;
    }
    /**
     * True for either of two named modes and for an empty planMode, so a fragment created without
     * arguments is treated as first launch.
     */
    private boolean isFirstLaunch() {
        return planMode.equals(StringDecoder.decode("", ""))
                || planMode.equals(StringDecoder.decode("", ""))
                || TextUtils.isEmpty(planMode);
    }

    private boolean isPlanTypeA(){
        return planMode.equals(StringDecoder.decode("", ""));
    }

    private boolean isPlanTypeB(){
        return planMode.equals(StringDecoder.decode("", ""));
    }

    /**
     * Runs one frame after adjustTextSizes changed the pager height. If either row is still under
     * s75 it tries the next step; otherwise the adapter switches to the compact layout. Heights
     * must be non-negative to count as too small.
     */
    private void checkLayoutHeight(final Context context, final int index) {
        if (!isAttachedAndAlive() || getContext() == null || pager == null) {
            return;
        }

        final View view = getView();
        if (view == null) {
            return;
        }

        final View firstRow = view.findViewById(R.id.plan_item_container_1);
        final View secondRow = view.findViewById(R.id.plan_item_container_2);
        if (firstRow == null || secondRow == null) {
            return;
        }

        int firstHeight = firstRow.getHeight();
        int secondHeight = secondRow.getHeight();
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.s75);
        if (StepUtils.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + firstHeight + StringDecoder.decode("", "") + secondHeight + StringDecoder.decode("", "") + minHeight);
        }
        if ((firstHeight < minHeight || secondHeight < minHeight) && firstHeight >= 0 && secondHeight >= 0) {
            adjustTextSizes(context, index + 1);
        } else {
            refreshPagerAdapter(context);
        }
    }

    /**
     * First check after layout. Base text sizes are captured once, then the starting step depends
     * on the screen: 5 for narrow, 4 for target or compact, otherwise 1. A narrow screen therefore
     * tries only steps 5 and 6 before step 7 gives up in adjustTextSizes.
     */
    private void checkViewHeights(final View firstRow, final View secondRow, final Context context) {
        if (!isAttachedAndAlive() || getContext() == null || firstRow == null || secondRow == null) {
            return;
        }

        int firstHeight = firstRow.getHeight();
        int secondHeight = secondRow.getHeight();
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.s75);

        if (titleTextSize == -1) {
            captureTextSizes();
        }

        if (firstHeight >= minHeight && secondHeight >= minHeight) {
            if (StepUtils.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            refreshPagerAdapter(context);
            return;
        }

        if (StepUtils.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        int maxTries = 1;
        if (DeviceChecks.isNarrowScreen(context)) {
            maxTries = 5;
        } else if (DeviceChecks.isTargetScreen(context) || ScreenUtils.isCompactDevice(context)) {
            maxTries = 4;
        }

        adjustTextSizes(context, maxTries);
    }

    /**
     * Passes the animated value (0 to 100) to the ripple view; updates that arrive after the
     * fragment is gone are dropped.
     */
    private void onRippleProgress(ValueAnimator valueAnimator) {
        if (!isAttachedAndAlive() || rippleView == null) {
            return;
        }
        float now = (float) valueAnimator.getAnimatedValue();
        rippleView.setProgress(now);
    }

    /**
     * Sizes the ripple from the plan button's measured size, so callers post it after layout: a
     * 600 × 150 button gives a 684 × 237 ripple. A second call while the animation runs does
     * nothing. The first run waits 800 ms, then two 1150 ms animations play together.
     */
    private void startRippleAnimation() {
        if (getContext() == null || this.rippleView == null || planButton == null) {
            return;
        }
        if (rippleAnimator != null && rippleAnimator.isRunning()) {
            return;
        }

        int height = planButton.getMeasuredHeight();
        int width = planButton.getMeasuredWidth();
        rippleView.setRippleSize(width, height);

        // Adjust ripple size
        ViewGroup.LayoutParams params = rippleView.getLayoutParams();
        params.height = (int) (height * 1.58f);
        params.width = (int) (width * 1.14f);

        rippleView.setLayoutParams(params);
        rippleView.setAlpha(0.3f);
        rippleView.setScaleX(1.0f);
        rippleView.setScaleY(1.0f);
        rippleView.setVisibility(View.VISIBLE);
        rippleView.setProgress(0.0f);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rippleView, StringDecoder.decode("", ""), 0f, 0.3f, 0f);
        objectAnimator.setDuration(1150L);

        // Progress animation
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 100.0F);
        valueAnimator.setDuration(1150L);
        valueAnimator.addUpdateListener(anim -> onRippleProgress(anim));

        // Combine animations
        rippleAnimator = new AnimatorSet();
        rippleAnimator.setStartDelay(800);
        rippleAnimator.setInterpolator(new DecelerateInterpolator());
        // On end it posts a restart of the same AnimatorSet with an 80 ms delay, which makes the
        // ripple loop; the loop ends when the fragment is not alive or stopRipple has set
        // rippleAnimator to null.
        rippleAnimator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isAttachedAndAlive() || getContext() == null || rippleView == null) {
                    return;
                }

                rippleView.post(() -> {
                    restartRipple();
                });
            }

            private void restartRipple() {
                if (!isAttachedAndAlive() || getContext() == null) {
                    return;
                }

                if (rippleAnimator != null) {
                    // Once changed here, the shorter delay stays on the set for every later run.
                    rippleAnimator.setStartDelay(80);
                    rippleAnimator.start();
                } else {
                    stopRipple();
                }
            }
        });

        rippleAnimator.playTogether(objectAnimator, valueAnimator);
        rippleAnimator.start();
    }

    /**
     * Both outcomes of the height fitting end here, whether the rows fit or the steps ran out: the
     * loop adapter is switched to its compact layout and rebinds its pages. The instanceof check
     * guards the cast.
     */
    private void refreshPagerAdapter(Context context) {
        if (StepUtils.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        if(pager!=null && pager.getAdapter()!=null && pager.getAdapter() instanceof LoopPagerAdapter) {
            LoopPagerAdapter adapter = (LoopPagerAdapter) pager.getAdapter();
            if (adapter != null) {
                adapter.setCompactLayout(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Converts pixels to sp by dividing by scaledDensity, so that a later setTextSize(SP, size −
     * step) takes exactly step sp off: 48 px at density 3 is 16 sp, and step 2 gives 14 sp. Card
     * sizes come from the first card, pager sizes from the s21 and s19 dimensions, each read only
     * while still -1.
     */
    private void captureTextSizes() {
        if (titleView != null) {
            titleTextSize = titleView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        }

        View view = getView();
        if (view != null) {
            View firstCard = view.findViewById(R.id.card_view_1);
            if (firstCard != null) {
                TextView cardTitle = firstCard.findViewById(R.id.card_title);
                TextView cardDesc = firstCard.findViewById(R.id.card_desc);

                if (cardTitle != null) {
                    cardTitleTextSize = cardTitle.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                }

                if (cardDesc != null) {
                    cardDescTextSize = cardDesc.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                }
            }
            if (pagerTextSize == -1) {
                pagerTextSize = getResources().getDimension(R.dimen.s21) / getResources().getDisplayMetrics().scaledDensity;
            }
            if (pagerSubTextSize == -1) {
                pagerSubTextSize = getResources().getDimension(R.dimen.s19) / getResources().getDisplayMetrics().scaledDensity;
            }
        }
    }

    /**
     * Lowers both pager text sizes by the same number of sp as the step and rebinds every page.
     */
    private void applyCardScale(int steps) {
        if (pager != null && pager.getAdapter() != null) {
            LoopPagerAdapter adapter = (LoopPagerAdapter) pager.getAdapter();
            if (adapter != null) {
                adapter.setTextSizes(pagerTextSize - steps, pagerSubTextSize - steps);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Both buttons use SafeClickListener. The skip button is only shown when showHint is set, and
     * in first-launch modes with items it selects the default plan the same way the plan button
     * does.
     */
    private void bindButtons() {
        if (planButton != null) {

            planButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    onPlanClick(view);
                }
            });
        }

        if (skipButton != null && showHint) {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (isFirstLaunch() && ListUtils.isNotEmpty(items)) {
                        selectDefaultPlan();
                        if (isPlanPrepareShown()) {
                            AnalyticsReporter.instance.logEventPair(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""), NetworkChannelInfo.getChannelWithNetwork(view.getContext()));
                        }
                    }
                }
            });
        } else if (skipButton != null) {
            skipButton.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces any queued tick, so repeated calls never stack up. The first tick comes after 5000
     * ms; each tick checks the flags again, moves to currentPage + 1 over 600 ms and posts itself
     * again. Once a flag turns false the chain stops and only refreshAutoScroll starts it again.
     * new Handler() binds to the calling thread's looper.
     */
    private void scheduleAutoScroll() {
        if (userScrolling || !attached || !resumed || !visibleToUser) {
            if (StepUtils.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            return;
        }
        if (autoScrollHandler == null) {
            autoScrollHandler = new Handler();
        }
        if (autoScrollTask != null) {
            autoScrollHandler.removeCallbacks(autoScrollTask);
        }

        autoScrollTask = new Runnable() {
            @Override
            public void run() {
                if (!attached || !resumed || !visibleToUser || userScrolling) {
                    if (StepUtils.isNotRestricted()) {
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                    return;
                }
                if (StepUtils.isNotRestricted()) {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + currentPage);
                }
                if (pager != null && pager.getAdapter() != null) {
                    ViewPagerExtensionsKt.setCurrentItemWithDuration(pager, currentPage + 1, 600);
                    if (attached && resumed && visibleToUser && !userScrolling && autoScrollHandler != null) {
                        autoScrollHandler.postDelayed(this, 5000);
                    }
                }
            }
        };
        if (StepUtils.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        autoScrollHandler.postDelayed(autoScrollTask, 5000);
    }

    /**
     * Only removes the queued tick; the handler and task objects are kept so that
     * scheduleAutoScroll can reuse them.
     */
    private void cancelAutoScroll() {
        if (autoScrollHandler != null && autoScrollTask != null) {
            if (StepUtils.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            autoScrollHandler.removeCallbacks(autoScrollTask);
        }
    }

    /**
     * Each pass waits one frame, then shrinks the icon by the share of the height still missing.
     * Example: fixed 900, current 800, base 935 and scale 1 give step 100 / 935 ≈ 0.107, so the
     * scale becomes 0.893 and the icon 834 × 834. It stops when the height is reached, after 10
     * passes, or at the 0.5 floor.
     */
    private void animateCardHeight(
            final View view,
            final AppCompatImageView baseIconView,
            final int baseWidth,
            final int baseHeight,
            final int fixedHeight,
            final float[] currentScale,
            final int[] tryCount,
            final int[] maxTries) {
        if (view == null || baseIconView == null) {
            return;
        }

        view.post(new Runnable() {
            @Override
            public void run() {
                if (!isAttachedAndAlive() || getContext() == null) {
                    return;
                }

                tryCount[0]++;
                int currentHeight = view.getHeight();
                if (currentHeight >= fixedHeight || tryCount[0] >= maxTries[0]) {
                    if (StepUtils.isNotRestricted()) {
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + currentHeight + StringDecoder.decode("", "") + currentScale[0] + StringDecoder.decode("", "") + tryCount[0]);
                    }
                    return;
                }

                // Calculate the next scale factor
                int heightDifference = fixedHeight - currentHeight;
                // If baseHeight is 0 this float division gives Infinity, and the Math.max on the
                // next line then clamps the scale to 0.5.
                float scaleStep = heightDifference / ((float) (baseHeight * currentScale[0]));
                currentScale[0] = Math.max(0.5f, currentScale[0] - scaleStep);

                int newWidth = (int) (baseWidth * currentScale[0]);
                int newHeight = (int) (baseHeight * currentScale[0]);

                ViewGroup.LayoutParams params = baseIconView.getLayoutParams();
                params.width = newWidth;
                params.height = newHeight;
                baseIconView.setLayoutParams(params);

                if (StepUtils.isNotRestricted()) {
                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + tryCount[0] + StringDecoder.decode("", "") + heightDifference + StringDecoder.decode("", "") + currentScale[0] + StringDecoder.decode("", "") + newWidth + StringDecoder.decode("", "") + newHeight + StringDecoder.decode("", "") + scaleStep);
                }

                // At the floor no more layout is requested; otherwise the next pass measures the
                // new height.
                if (currentScale[0] <= 0.5f) {
                    if (StepUtils.isNotRestricted()) {
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                } else {
                    view.requestLayout();
                    animateCardHeight(view, baseIconView, baseWidth, baseHeight, fixedHeight, currentScale, tryCount, maxTries);
                }
            }
        });
    }


    /**
     * Builds every real page off-screen, measures it at the exact page width with unbounded
     * height, and sizes the pager to the tallest page, or to plan_pager_height_2 when nothing
     * measured taller than zero. Outside multi-window it then schedules the row-height check; in
     * multi-window it turns off nested scrolling.
     */
    private void measurePager(Context context) {

        if (pager == null || pager.getAdapter() == null || !(pager.getAdapter() instanceof LoopPagerAdapter)) return;

        LoopPagerAdapter adapter = (LoopPagerAdapter) pager.getAdapter();
        int itemCount = adapter.getRealItemCount();
        if (itemCount == 0) return;

        int maxHeight = 0;

        for (int i = 0; i < itemCount; i++) {
            View itemView = adapter.createItemView(context, i);
            if (itemView != null) {
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int pageWidth = (int) (width * pagerWidthRatio);
                int pageMargin = getPageMargin(context);
                itemView.measure(
                        View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                maxHeight = Math.max(maxHeight, itemView.getMeasuredHeight());
            }
        }

        if (maxHeight <= 0) {
            if (StepUtils.isNotRestricted()) {
                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            maxHeight = context.getResources().getDimensionPixelSize(R.dimen.plan_pager_height_2);
        }

        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.height = maxHeight;
        if (StepUtils.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + params.height);
        }
        pager.setLayoutParams(params);

        // not use multiwindow or split screen
        if (!multiWindow) {
            // post layout adjustment
            postLayoutAdjust(context);
        } else {
            pager.setNestedScrollingEnabled(false);
        }
    }

    /**
     * One step of the fitting loop: text and margins shrink by step, the pages are measured again,
     * and the new height is checked after the next frame through checkLayoutHeight, which calls
     * back here with step + 1. Steps above 6 end the loop. If no page measures taller than zero,
     * the loop stops without the compact refresh.
     */
    private void adjustTextSizes(Context context, int step) {
        if (pager == null) return;

        if (StepUtils.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + step);
        }


        if (step > 6) {
            refreshPagerAdapter(context);
            return;
        }

        applyTextScale(step);
        if (pager != null && pager.getAdapter() instanceof LoopPagerAdapter) {
            LoopPagerAdapter adapter = (LoopPagerAdapter) pager.getAdapter();
            int maxHeight = 0;

            for (int i = 0; i < adapter.getRealItemCount(); i++) {
                View itemView = adapter.createItemView(context, i);
                if (itemView != null) {
                    itemView.measure(
                            View.MeasureSpec.makeMeasureSpec((int) (context.getResources().getDisplayMetrics().widthPixels * pagerWidthRatio), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    );
                    maxHeight = Math.max(maxHeight, itemView.getMeasuredHeight());
                }
            }

            if (maxHeight > 0) {
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                if (params != null) {
                    params.height = maxHeight;
                    pager.setLayoutParams(params);
                    if (StepUtils.isNotRestricted()) {
                        Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + params.height);
                    }

                }

                // wait for layout
                pager.post(() -> checkLayoutHeight(context, step));
            }
        }
    }


    /**
     * Before the base sizes are captured this does nothing. The title and the first card's texts
     * lose step sp; the card's top margin loses 3 px per step, floored at s75, and its button
     * margin loses 2 px per step, floored at plan_comm_score_btn_top. For example, a 60 px margin
     * at step 5 becomes max(floor, 45).
     */
    private void applyTextScale(int step) {
        if (titleTextSize == -1) {
            return;
        }

        if (titleView != null) {
            float newTitleSize = titleTextSize - step;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTitleSize);
        }

        View view = getView();
        if (view != null) {
            View firstCard = view.findViewById(R.id.card_view_1);
            if (firstCard != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) firstCard.getLayoutParams();
                if (params != null) {
                    int orig = getResources().getDimensionPixelSize(R.dimen.plan_card_margin_top);
                    int minimum = getResources().getDimensionPixelSize(R.dimen.s75);

                    int newTopMargin = Math.max(minimum, orig - (step * 3));

                    // Layout params are only written when the value changed, which saves a layout
                    // pass on repeated steps.
                    if (params.topMargin != newTopMargin) {
                        params.topMargin = newTopMargin;
                        firstCard.setLayoutParams(params);

                        if (StepUtils.isNotRestricted()) {
                            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + newTopMargin);
                        }
                    }
                }

                TextView newCardTitle = firstCard.findViewById(R.id.card_title);
                TextView newCardDesc = firstCard.findViewById(R.id.card_desc);

                if (newCardTitle != null) {
                    if (cardTitleTextSize > 0) {
                        newCardTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, cardTitleTextSize - step);
                    }
                }

                if (newCardDesc != null) {
                    if (cardDescTextSize > 0) {
                        newCardDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, cardDescTextSize - step);
                    }
                }

                View cta_view = firstCard.findViewById(R.id.card_button_1);
                if (cta_view != null) {
                    ViewGroup.MarginLayoutParams ctaParam = (ViewGroup.MarginLayoutParams) cta_view.getLayoutParams();
                    if (ctaParam != null) {
                        int originalMargin = getResources().getDimensionPixelSize(R.dimen.plan_card_button_top_margin);
                        int minimum = getResources().getDimensionPixelSize(R.dimen.plan_comm_score_btn_top);

                        int newTopMargin = Math.max(minimum, originalMargin - (step * 2));
                        if (ctaParam.topMargin != newTopMargin) {
                            ctaParam.topMargin = newTopMargin;
                            cta_view.setLayoutParams(ctaParam);
                            if (StepUtils.isNotRestricted()) {
                                Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + newTopMargin);
                            }
                        }
                    }
                }
            }

            // scale pager view
            applyCardScale(step);
        }
    }


    /**
     * Cancelling an AnimatorSet also delivers onAnimationEnd, whose listener posts restartRipple;
     * because the field is set to null right after cancel, that posted call finds it null and does
     * not restart.
     */
    private void stopRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator = null;
        }
        if (rippleView != null) {
            rippleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current locale is applied before onCreateView inflates and reads strings.
        if (getContext() != null) {
            LocaleUtils.applyCurrentLocale(getContext());
        }
    }

    @LayoutRes
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getLayoutHeight(Context context) {
        // Returns 1 until a stored button-click flag is set, and the parent's height after that.
        return !StepUtils.isButtonClicked(context, StringDecoder.decode("", "")) ? 1 : super.getLayoutHeight(context);
    }

    /**
     * The order matters: arguments set planType, planType sets planMode, then multi-window state,
     * then the stub choice, binding and content setup all depend on the values before them. The
     * outer root is returned, not the inflated stub.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedState) {
        View view = layoutInflater.inflate(R.layout.plan_root_layout, viewGroup, false);

        if (getArguments() != null) {
            planType = getArguments().getString(KEY_PLAN_TYPE, "");
            showHint = getArguments().getBoolean(StringDecoder.decode("", ""), false);
        }

        if (planType.equals(PLAN_TYPE_B)) {
            planMode = FeatureFlags.getPlanGuideGroup(layoutInflater.getContext());
        }

        if (getActivity() != null && getActivity().isInMultiWindowMode()) {
            multiWindow = true;
        }

        View contentView = inflateStub(view, multiWindow);

        bindViews(contentView);

        setupContent(layoutInflater.getContext());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing attached first makes any auto-scroll tick still queued return without moving;
        // after that the callback, adapter, touch listener, ticks, ripple and receiver are
        // released.
        attached = false;
        if (pager != null) {
            pager.unregisterOnPageChangeCallback(pageChangeCallback);
            pager.setAdapter(null);

            View child = pager.getChildAt(0);
            if (child != null) {
                child.setOnTouchListener(null);
            }
        }
        cancelAutoScroll();
        autoScrollHandler = null;
        autoScrollTask = null;

        stopRipple();

        Context context = getContext();
        if (context != null && planReceiver != null) {
            LocalBroadcaster.getInstance(context).unregisterReceiver(planReceiver);
        }
    }

    @Override
    int getItemCount() {
        return 0;
    }

    /**
     * Looks for a saved mask first in the PlanPrepareActivity host, then in the persisted value.
     * When one is found, each item is enabled from its bit: mask 5 enables items 0 and 2 and
     * disables item 1. With no mask or no items the parent's selection logic runs instead.
     */
    @Override
    protected void selectItem(Notice item) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (selectedPlans == -1 && getActivity() instanceof PlanPrepareActivity) {
            selectedPlans = ((PlanPrepareActivity) getActivity()).selectedPlans;
        }

        if (selectedPlans == -1) {
            selectedPlans = StepUtils.syncInt(context, StringDecoder.decode("", ""), null, -1);
        }

        if (selectedPlans == -1 || !ListUtils.isNotEmpty(items)) {
            super.selectItem(item);
        } else {
            for (int i = 0; i < items.size(); i++) {
                Notice card = items.get(i);
                card.setEnabled((selectedPlans & (1 << i)) != 0);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden state feeds visibleToUser, so switching the fragment away stops auto-scroll and
        // showing it again restarts it.
        visibleToUser = !hidden;
        if (StepUtils.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + hidden + StringDecoder.decode("", "") + visibleToUser);
        }
        refreshAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Resumed is cleared and the queued tick removed, so no page change happens while paused.
        cancelAutoScroll();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Older pager hosts report visibility through this hint instead of onHiddenChanged; both
        // update the same flag.
        visibleToUser = isVisibleToUser;
        if (StepUtils.isNotRestricted()) {
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + isVisibleToUser);
        }
        refreshAutoScroll();
    }

    /**
     * Negative positions are ignored. Every type except B is logged with a class name that depends
     * on the host. The card is then selected through the parent and a stored boolean flag is set.
     * Goal cards post an action offset from PLAN_GOAL_WEIGHT by their ordinal distance from S.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position, Object obj) {
        if (position < 0) return;
        FragmentActivity fa = getActivity();
        if (fa == null) return;
        final Notice card = items.get(position);

        CardType2 type = CardType2.fromMode(card.getMode());
        if (type != CardType2.B) {
            String className = fa instanceof MainActivity ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
            LogUtils.logFullAlt(fa, StringDecoder.decode("", ""), className, type.name(), null);
        }
        super.selectItem(card);
        StepUtils.boolPref(fa, StringDecoder.decode("", ""), Boolean.TRUE, false);

        switch (type) {
            case S:
            case T:
            case U:
            case V:
                postAction(EntrySource.PLAN_GOAL_WEIGHT.ordinal() + type.ordinal() - CardType2.S.ordinal()); // the goal cards S-V are the four plan goals
                break;
        }
    }

    /**
     * Logs only after the first start, and only when the started-activity count differs from the
     * one onStart stored, so a plain resume inside the same start logs nothing. Any pendingPlan is
     * then selected once and cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        refreshAutoScroll();
        FragmentActivity ac = getActivity();
        if(!firstResume && isMainActivityReady() && lastSyncTime != AppLifecycleObserver.Companion.getStartedActivityCount() && isFirstLaunch()) {
            AnalyticsReporter.instance.logEventPair(ac,StringDecoder.decode("", ""),StringDecoder.decode("", ""),NetworkChannelInfo.getChannelWithType(ac));
        }
        if(!firstResume && isMainActivityReady() && lastSyncTime != AppLifecycleObserver.Companion.getStartedActivityCount()) {
            if(isPlanTypeA())
                AnalyticsReporter.instance.logEvent(ac, StringDecoder.decode("", ""),StringDecoder.decode("", ""));
            else if(isPlanTypeB())
                AnalyticsReporter.instance.logEvent(ac, StringDecoder.decode("", ""),StringDecoder.decode("", ""));
        }
        if (pendingPlan != null) {
            selectItem(pendingPlan);
            pendingPlan = null;
        }
    }

    /**
     * Logging waits for the second start and needs StepHelper's type-zero value to be 0.
     * Afterwards firstResume is cleared and the started-activity count is stored for the check in
     * onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
        resumed = true;
        refreshAutoScroll();
        FragmentActivity ac = getActivity();
        if(!firstResume && isMainActivityReady() && StepHelper.getTypeZeroValue(ac,true) == 0 && isFirstLaunch()) {
            AnalyticsReporter.instance.logEventPair(ac,StringDecoder.decode("", ""),StringDecoder.decode("", ""),NetworkChannelInfo.getChannelWithType(ac));
        }
        if(!firstResume && isMainActivityReady() && StepHelper.getTypeZeroValue(ac,true) == 0) {
            if(isPlanTypeA())
                AnalyticsReporter.instance.logEvent(ac, StringDecoder.decode("", ""),StringDecoder.decode("", ""));
            else if(isPlanTypeB())
                AnalyticsReporter.instance.logEvent(ac, StringDecoder.decode("", ""),StringDecoder.decode("", ""));
        }
        firstResume = false;
        lastSyncTime = AppLifecycleObserver.Companion.getStartedActivityCount();

        if (isInPedometerHost() && isPlanPrepareShown()) {
            AnalyticsReporter.instance.logEventPair(getActivity(), StringDecoder.decode("", ""), StringDecoder.decode("", ""), NetworkChannelInfo.getChannelWithType(getActivity()));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        cancelAutoScroll();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Marking the view as attached here lets refreshAutoScroll start scrolling once the other
        // conditions hold.
        attached = true;
        refreshAutoScroll();
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        super.onAction(context, action, intent);
        // Either of two broadcast actions makes the illustration be picked again for the current
        // theme.
        if (action.equals(StringDecoder.decode("", ""))
                || action.equals(StringDecoder.decode("", ""))) {
            setIconForTheme(context);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.plan_layout_title;
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }
}
