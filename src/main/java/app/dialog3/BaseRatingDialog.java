/*
 * A bottom-sheet dialog base that walks the user through up to three setup rows held in a shared
 * BillingRequest state, and logs analytics at each stage. onViewCreated takes the state from
 * AppStateHolder and observes it, and each change runs bindState. bindState binds the rows once,
 * starts the guide for an item a row click marked as requested, and sets the submit button's text.
 * When the user comes back to the dialog (onResume, a window-state change, helper LiveData
 * updates), showPendingPrompt marks the current item completed when its checks pass and posts the
 * state again. Dismissal logs the outcome, sends a local broadcast and removes the observers
 * registered with observeForever; dismissAndFinish also resets the shared holder.
 */
package app.dialog3;

import app.base.StringDecoder;
import app.config2.FeatureFlags;
import app.constants.PermissionKeys;
import app.constants.Prefs;
import app.countdown.SafeClickListener;
import ads.policy.NetworkChecker;
import app.dialog2.SheetDialogFragment;
import app.util.AnalyticsReporter;
import app.util.AppSettings;
import app.util.FontSpan;
import app.util.TextAutoSize;
import app.widget.WeakActionReceiver;

import guide.AppUtils;
import guide.PermissionManager;

import keepalive.CountdownTimer;
import keepalive.DeviceChecker;
import keepalive.KeepAliveGuide;
import keepalive.PgAbTest;

import prefs.PrefsReader;

import app.compat.ApiLevelCheck;

import toast.ToastFactory;

import app.font.FontManager;

import app.broadcast.LocalBroadcaster;

import styling.ViewStyler;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity;
import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.permission.PermissionGuideMaskActivity;

/**
 * Subclasses supply the layout and row setup. ErrorCode and NoticeDialog subclasses get extra
 * analytics and prompt behaviour through instanceof checks throughout this class. The key listener
 * set in onCreateDialog routes back presses to onKey, and the local broadcast receiver routes
 * actions to onAction.
 */
public abstract class BaseRatingDialog extends SheetDialogFragment
        implements WeakActionReceiver.ActionListener, DialogInterface.OnKeyListener {
    /**
     * Argument key under which setSource stores the source tag and from which bindContent reads it
     * back into sourceTag.
     */
    public static final String ARG_SOURCE = StringDecoder.decode("", "");
    /**
     * Static mirror of the most recent source: bindContent writes it each time it runs, and writes
     * a fixed decoded default when there are no arguments.
     */
    public static String lastSource = "";
    /**
     * Held weakly so showToast can cancel the previous toast without keeping it alive after the
     * system drops it.
     */
    private static WeakReference<Toast> lastToast;
    /**
     * The state object taken from AppStateHolder in onViewCreated. This class changes it in place
     * (current item, completed, launched, finishShown) and publishes it again with setValue or
     * postValue.
     */
    protected BillingRequest ratingState;
    protected AppStateHolder viewModel;
    /**
     * Created and started in bindContent with the source tag. It is cancelled by the cancel button
     * and by both submit paths, and onKey asks it whether to consume a back press.
     */
    private CountdownTimer dialogHelper;
    private WeakActionReceiver<BaseRatingDialog> broadcastReceiver;
    /**
     * Gate for prompt A: set from a feature flag and a one-time preference in bindContent, and
     * cleared by submitRating so the prompt fires at most once per dialog.
     */
    private boolean showingPrompt = false;
    /**
     * Gate for prompt B, computed only for NoticeDialog and cleared by submitRatingSimple.
     */
    private boolean showingPromptB = false;
    /**
     * Set once prompt A or B has fired from the cancel button. The next cancel press then skips
     * both prompts and dismisses.
     */
    private boolean answered = false;
    /**
     * onPositiveClick sets this to false before clicking submit, so the row click that follows
     * skips its analytics event once. Every row click sets it back to true.
     */
    private boolean canClose = true;
    private boolean hasArgs = false;
    /**
     * True only between onResume and onPause. The window-state callback and the delayed resume
     * check show the pending prompt only while this is true.
     */
    private boolean isVisibleToUser = false;
    /**
     * Set in onStart and cleared at the end of onResume. The resume that follows a start therefore
     * checks the pending item after 600 ms instead of at once.
     */
    private boolean resumePending = false;
    private Handler handler;
    protected String sourceTag = "";
    public TableRow row1Layout, row2Layout, row3Layout;
    public ImageView row1Icon, row2Icon, row3Icon;
    public ImageView row1Animation, row2Animation, row3Animation;
    public TextView row1Label, row2Label, row3Label;
    protected TextView submitButton;
    public LinearLayoutCompat footerLayout;
    public TextView footerText;
    /**
     * Observes the guide helper's count LiveData. It is registered with observeForever in
     * onViewCreated, so it is not tied to a lifecycle and must be removed by hand, which onDismiss
     * and onDestroyView both do.
     */
    private final Observer<Integer> integerObserver =
            new Observer<Integer>() {
                @Override
                public void onChanged(Integer state) {
                    // A guide launch needs a positive count, a live context and guide eligibility.
                    // A null or zero count only reaches the analytics part below.
                    if (state != null && state > 0 && getContext() != null &&
                            PermissionGuideHelper.isGuideEligible(getContext())) {
                        // The type is taken only when the current item has been launched.
                        // handleRowChoice sets that flag, so counts arriving before any row choice
                        // launch nothing.
                        String safe = null;
                        BillingRequest request = ratingState;
                        if (request != null && request.getCurrentItem() != null &&
                                ratingState.getCurrentItem().launched) {
                            safe = ratingState.getCurrentItem().type;
                        }
                        PermissionGuideHelper helper =
                                PermissionGuideHelper.getInstance(getContext());
                        String status;
                        boolean intentMatched;
                        // The type picks either the main or the secondary helper values. Any other
                        // type leaves status null and intentMatched false, so the launch test
                        // further down fails.
                        if (Objects.equals(safe, StringDecoder.decode("", ""))) {
                            status = helper.getMainStatusText();
                            intentMatched = helper.isMainIntentMatched();
                        } else if (Objects.equals(safe,
                                StringDecoder.decode("", ""))) {
                            status = helper.getSecondaryStatusText();
                            intentMatched = helper.isSecondaryIntentMatched();
                        } else {
                            status = null;
                            intentMatched = false;
                        }
                        if (AppSettings.isNotRestricted()) {
                            Log.i(PermissionGuideMaskActivity.TAG,
                                    StringDecoder.decode("", "") +
                                            status + StringDecoder.decode("", "")
                                            + safe + StringDecoder.decode("", "")
                                            + intentMatched);
                        }
                        // Both the status text and the type must be non-empty before a delayed
                        // guide launch is posted on the dialog's handler.
                        if (!TextUtils.isEmpty(status) &&
                                !TextUtils.isEmpty(safe)) {
                            PermissionGuideHelper.launchGuideDelayed(
                                    getContext(), handler, status, safe, intentMatched);
                        }
                    }
                    // ready stays true only when the count LiveData already held a value at view
                    // creation. It then swallows one delivery: after the guide check above has
                    // run, but before any analytics.
                    if (ready) {
                        ready = false;
                        return;
                    }
                    // For each later positive count, logs which prompt is active. A main tag from
                    // currentPromptTag selects the first value and anything else the second.
                    if (state != null && state > 0) {
                        boolean mainActive =
                                StringDecoder.decode("", "").equals(
                                        currentPromptTag());
                        AnalyticsReporter.INSTANCE.logEventPair(
                                getContext(),
                                StringDecoder.decode("", ""),
                                mainActive ? StringDecoder.decode("", "")
                                        : StringDecoder.decode("", ""),
                                sourceTag);
                    }
                }
            };
    /**
     * Observes the helper's boolean state LiveData and acts only on an explicit false. Unlike the
     * count observer, a launch here also needs the matching running check to be true. A type of
     * neither kind leaves all three values at their defaults, so nothing launches.
     */
    private final Observer<Boolean> booleanObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean muted) {
            if (muted != null && !muted) {
                String safe = null;
                BillingRequest request = ratingState;
                if (request != null && request.getCurrentItem() != null &&
                        ratingState.getCurrentItem().launched) {
                    safe = ratingState.getCurrentItem().type;
                }
                PermissionGuideHelper helper =
                        PermissionGuideHelper.getInstance(getContext());
                String status = null;
                boolean running = false;
                boolean intentMatched = false;
                if (Objects.equals(safe, StringDecoder.decode("", ""))) {
                    status = helper.getMainStatusText();
                    running = helper.isMainRunning();
                    intentMatched = helper.isMainIntentMatched();
                } else if (Objects.equals(safe, StringDecoder.decode("", ""))) {
                    status = PermissionGuideHelper.getInstance(getContext())
                            .getSecondaryStatusText();
                    running = helper.isSecondaryRunning();
                    intentMatched = helper.isSecondaryIntentMatched();
                }
                if (AppSettings.isNotRestricted()) {
                    Log.i(PermissionGuideMaskActivity.TAG,
                            StringDecoder.decode("", "") + status +
                                    StringDecoder.decode("", "") + safe +
                                    StringDecoder.decode("", "") + running +
                                    StringDecoder.decode("", "") +
                                    intentMatched);
                }
                if (!TextUtils.isEmpty(status) &&
                        !TextUtils.isEmpty(safe) && running) {
                    PermissionGuideHelper.launchGuideDelayed(getContext(), handler,
                            status, safe, intentMatched);
                }
            }
        }
    };
    /**
     * Copied from ratingState.isFinished() in onViewCreated. When the state was already finished
     * at open, bindState does not schedule the automatic showRatingIfNeeded call.
     */
    boolean hasPendingChoice = false;
    /**
     * elapsedRealtime of the last back-key release. A release within 500 ms of the previous one is
     * consumed without logging.
     */
    private long lastBackPressMillis = 0;
    /**
     * Set at the end of onViewCreated. onDismiss reports the time since then in whole seconds.
     */
    private long openedAtMillis;
    private boolean ready = true;
    /**
     * Built in onViewCreated only when the args flag is set and a stored text exists. While it is
     * null or empty, logShareEvent does nothing.
     */
    private String shareText = null;
    /**
     * Makes sure bindRow and the window-state observer are set up only on the first bindState
     * call. Later state changes reuse the listeners already attached.
     */
    protected boolean rowsBound = false;
    /**
     * Set by handleRowChoice. When nothing remains, logDismissState then logs one event and
     * returns early.
     */
    private boolean choiceSubmitted = false;
    protected boolean row1Selected = false, row2Selected = false,
            row3Selected = false;
    /**
     * The submit path sets this before clicking a row. A later onRowClicked call with a row id
     * clears it and returns before firstClick is touched.
     */
    protected boolean suppressRowClick = false;
    protected boolean firstClick = true;
    /**
     * Delay in milliseconds between marking a row selected and starting its tick animation.
     */
    protected long rowDelayMillis = 100L;
    protected long animationDelayMillis = 833L;
    /**
     * Worked out once when the field is initialised: 100 + 833 = 933 ms. A subclass that changes
     * either delay later has to update this value itself.
     */
    protected long submitDelayMillis =
            rowDelayMillis + animationDelayMillis;

    /**
     * Reduces sourceTag to one of two decoded categories: one for a single matching tag and one
     * for every other source.
     */
    private String getSourceCategory() {
        if (sourceTag.equals(StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * Category, a decoded separator and the non-generic A/B value, joined into the tag that the
     * ErrorCode analytics use.
     */
    private String getAbShareTag(Context t) {
        return getSourceCategory() + StringDecoder.decode("", "") +
                PgAbTest.INSTANCE.getAbValue(t, false);
    }

    /**
     * The empty-string prefix turns the generic A/B value into a String, whatever its type.
     */
    private String getGenericShareMessage(Context t) {
        return "" +
                PgAbTest.INSTANCE.getAbValue(t, true);
    }

    /**
     * The main guide flag takes precedence over the secondary one. When neither is set, a third
     * decoded tag is returned.
     */
    public static String currentPromptTag() {
        if (PermissionGuideHelper.mainShown) {
            return StringDecoder.decode("", "");
        }
        if (PermissionGuideHelper.secondaryShown) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * Returns null before the dialog exists or after it is gone, so callers must check before
     * touching window attributes.
     */
    private Window currentWindow() {
        Dialog d = getDialog();
        return d != null ? d.getWindow() : null;
    }

    /**
     * Registered only when a third item exists. Because it is bound to the view lifecycle owner,
     * it is removed automatically when the view is destroyed.
     */
    private void observeWindowState() {
        BaseRatingDialog self = this;
        KeepAliveGuide.getStateLiveData().observe(
                getViewLifecycleOwner(), s -> self.onWindowState(s));
    }

    /**
     * Any non-null state other than 1 re-checks the pending item, but only while the dialog is
     * resumed. The 600 ms delay is used when the handler from bindContent exists.
     */
    private void onWindowState(Integer state) {
        if (state != null && state != 1) {
            if (isVisibleToUser) {
                if (handler != null) {
                    BaseRatingDialog self = this;
                    handler.postDelayed(() -> self.showPendingPrompt(), 600L);
                } else {
                    showPendingPrompt();
                }
            }
        }
    }

    /**
     * Runs 600 ms after onResume. It checks visibility again because onPause may have run during
     * the delay.
     */
    private void resumeDelayed() {
        if (isVisibleToUser) {
            showPendingPrompt();
        }
    }

    /**
     * Driven by BannerHolder's click event. It clears canClose before the synthetic submit click,
     * so the row click it causes does not log the row event.
     */
    private void onPositiveClick(Boolean enabled) {
        if (enabled && submitButton != null) {
            canClose = false;
            submitButton.performClick();
        }
    }

    /**
     * NoticeDialog counterpart driven by ResultBannerController. It performs the same synthetic
     * submit click but leaves canClose as it is.
     */
    private void onNegativeClick(Boolean enabled) {
        if (enabled && submitButton != null) {
            submitButton.performClick();
        }
    }

    /**
     * Supplies the layout through getLayoutRes.
     */
    protected abstract int layoutResId();

    /**
     * Called from bindContent after every row view and both prompt flags are set, and before the
     * footer is configured. Its return value is ignored here.
     */
    protected abstract int setupViews(Context t, View v);

    /**
     * A null item hides the row. A visible item that is not required also reveals the footer.
     * Clicking the row marks the item as the current one with STATE_REQUESTED and republishes the
     * state, so bindState then runs handleRowChoice for it.
     */
    protected void bindRow(BillingRequest.Item item, TableRow row) {
        if (item == null) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            if (!item.required && footerLayout != null) {
                footerLayout.setVisibility(View.VISIBLE);
            }
            row.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ratingState.setCurrentItem(item, BillingRequest.STATE_REQUESTED);
                    viewModel.setValue(ratingState);
                    if (canClose) {
                        logEvent(StringDecoder.decode("", ""));
                    }
                    canClose = true;
                }
            });
        }
        // When ApiLevelCheck reports no support and the debug flag is set, the row is forced
        // visible even for a null item. Such a row has no click listener.
        if (!ApiLevelCheck.isSupported() && DebugAddStepActivity.forceShowRows) {
            row.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return layoutResId();
    }

    /**
     * Runs before any state is bound. It reads the arguments, starts the countdown, finds every
     * view, sets the prompt flags, lets the subclass set up its views and registers the local
     * broadcast receiver. bindState later relies on the row and submit-button fields set here.
     */
    @Override
    public void bindContent(View v, Context t) {
        // The handler uses the looper of the thread that calls bindContent. Delayed prompt checks
        // and guide launches are posted on it, and onDismiss and onDestroyView clear all of its
        // callbacks.
        handler = new Handler();
        Bundle args = getArguments();
        if (args != null) {
            sourceTag = args.getString(ARG_SOURCE, StringDecoder.decode("", ""));
            lastSource = sourceTag;
            hasArgs = args.getBoolean(StringDecoder.decode("", ""), false);
        } else {
            lastSource = StringDecoder.decode("", "");
        }
        // Created after the arguments are read, so the countdown receives the real source tag
        // rather than the empty default.
        dialogHelper = new CountdownTimer(this, sourceTag);
        dialogHelper.start();
        submitButton = v.findViewById(R.id.submit_button);
        // Submit goes through onRowClicked with the submit_button id, which clicks the next
        // unselected visible row or closes the dialog once finishShown is set.
        submitButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onRowClicked(v);
            }
        });
        // The cancel view's id matches no case in onRowClicked, so that call only clears
        // firstClick. The first press can fire prompt A and then prompt B, which have side effects
        // (a banner and answered set to true), instead of dismissing. Once answered is true, the
        // press dismisses after a 50 ms delay posted on the submit button when it exists.
        v.findViewById(R.id.cancel_button).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (dialogHelper != null) {
                    dialogHelper.cancel();
                }
                logEvent(StringDecoder.decode("", ""));
                onRowClicked(v);
                if (!answered && shouldShowPromptA()) {
                    answered = true;
                } else if (!answered && shouldShowPromptB()) {
                    answered = true;
                } else if (submitButton != null) {
                    submitButton.postDelayed(this::dismissLater, 50);
                } else {
                    dismissLater();
                }
            }

            private void dismissLater() {
                dismissAndFinish();
            }
        });
        row1Layout = v.findViewById(R.id.row1_layout);
        row1Icon = row1Layout.findViewById(R.id.row1_icon);
        row1Animation = row1Layout.findViewById(R.id.row1_animation);
        row1Label = row1Layout.findViewById(R.id.row1_label);
        row2Layout = v.findViewById(R.id.row2_layout);
        row2Icon = row2Layout.findViewById(R.id.row2_icon);
        row2Animation = row2Layout.findViewById(R.id.row2_animation);
        row2Label = row2Layout.findViewById(R.id.row2_label);
        row3Layout = v.findViewById(R.id.row3_layout);
        row3Icon = row3Layout.findViewById(R.id.row3_icon);
        row3Animation = row3Layout.findViewById(R.id.row3_animation);
        row3Label = row3Layout.findViewById(R.id.row3_label);
        footerLayout = v.findViewById(R.id.bottom_layout);
        footerText = v.findViewById(R.id.text_score);
        // Prompt A needs the feature flag and a preference that defaults to true. Once it
        // qualifies, the preference is written false, so later dialogs do not offer the prompt
        // again.
        showingPrompt = app.util.FeatureFlags.isFeature95(t) &&
                AppSettings.getBooleanSafe(t, StringDecoder.decode("", ""),
                        true);
        if (showingPrompt) {
            AppSettings.saveBoolean(t, StringDecoder.decode("", ""),
                    false);
        }
        // Prompt B is considered only for NoticeDialog. It needs its flag and an unset preference
        // (default false).
        if (this instanceof NoticeDialog) {
            showingPromptB =
                    FeatureFlags.isKilledRetainDialogEnabled(t) &&
                            !AppSettings.boolPref(
                                    t, StringDecoder.decode("", ""),
                                    null, false);
        }
        setupViews(t, v);
        // Back still works, but outside touches do not cancel. onKey decides what the back key
        // does.
        setCancelable(true);
        requireDialog().setCanceledOnTouchOutside(false);
        // The footer shows the underlined explanation text. Tapping it opens the banner via
        // submitRating(false) and logs three events.
        if (footerLayout != null) {
            footerText.setText(MessageUtilsKt.underline(getString(R.string.why_i_closed_keep_alive)));
            footerLayout.setVisibility(View.VISIBLE);
            footerLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    logSourceEvent(StringDecoder.decode("", ""));
                    submitRating(false);
                    logEvent(StringDecoder.decode("", ""));
                    logShareEvent(StringDecoder.decode("", ""));
                }
            });
            ViewStyler.apply(footerText);
        }
        // Listens for one decoded local action, which onAction turns into dismissAndFinish.
        // onDestroyView unregisters it.
        broadcastReceiver = new WeakActionReceiver<>(this);
        IntentFilter filter = new IntentFilter(StringDecoder.decode("", ""));
        LocalBroadcaster.getInstance(t).register(broadcastReceiver, filter);
        logSourceEvent(StringDecoder.decode("", ""));
        // The open event carries the A/B tag for ErrorCode. NoticeDialog gets the generic A/B
        // message and, when a brand tag exists, a brand event.
        if (this instanceof ErrorCode) {
            String shareTag = getAbShareTag(t);
            AnalyticsReporter.INSTANCE.logEventPair(
                    getContext(), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), shareTag);
        } else if (this instanceof NoticeDialog) {
            String shareTag = getGenericShareMessage(t);
            AnalyticsReporter.INSTANCE.logEventPair(
                    getContext(), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), shareTag);
            String brand = PermissionGuideHelper.getBrandTag(getContext());
            if (!TextUtils.isEmpty(brand)) {
                // A fixed decoded tag replaces the brand when the helper flag is set. Either value
                // is then joined with Build.BRAND.
                String prefix =
                        PermissionGuideHelper.isFlagSet(getContext()) ?
                                StringDecoder.decode("", "") : brand;
                AnalyticsReporter.INSTANCE.logEventPair(
                        getContext(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        prefix + StringDecoder.decode("", "") +
                                Build.BRAND);
            }
        }
    }

    /**
     * The base version uses only the item and row. When the item is completed and no choice is
     * pending, it runs onRowClicked for the row, which marks the row selected and plays its tick.
     */
    protected void updateRowIcons(BillingRequest.Item item, TableRow row, ImageView icon, ImageView anim) {
        if (item != null && item.completed && ratingState.getCurrentItem() == null) {
            onRowClicked(row);
        }
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    /**
     * Runs for every published state. The three rows map to three decoded item types, and any of
     * them may be absent.
     */
    public void bindState(BillingRequest state) {
        Context context = getContext();
        BillingRequest.Item itemA =
                state.findItem(StringDecoder.decode("", ""));
        BillingRequest.Item itemB =
                state.findItem(StringDecoder.decode("", ""));
        BillingRequest.Item itemC =
                state.findItem(StringDecoder.decode("", ""));
        if (!rowsBound) {
            rowsBound = true;
            bindRow(itemA, row1Layout);
            bindRow(itemB, row2Layout);
            bindRow(itemC, row3Layout);
            // Window-state updates matter only for the third item, so the observer is attached
            // only when it exists.
            if (itemC != null) {
                observeWindowState();
            }
        }
        updateRowIcons(itemA, row1Layout, row1Icon, row1Animation);
        updateRowIcons(itemB, row2Layout, row2Icon, row2Animation);
        updateRowIcons(itemC, row3Layout, row3Icon, row3Animation);
        // A current item triggers handleRowChoice only when consumeState accepts STATE_REQUESTED,
        // which keeps the choice from being handled again on unrelated republishes.
        BillingRequest.Item clicked = state.getCurrentItem();
        if (clicked != null &&
                state.consumeState(BillingRequest.STATE_REQUESTED, true)) {
            handleRowChoice(context, clicked);
        }
        // With no current item: the first finished state switches submit to the exit text and,
        // unless the state was already finished at open, closes after 933 ms. An unfinished state
        // with items, a mode other than 1 and remaining work shows the cancel text.
        if (clicked == null) {
            if (state.isFinished() && !state.finishShown) {
                state.finishShown = true;
                submitButton.setText(R.string.yes_exit);
                if (!hasPendingChoice) {
                    BaseRatingDialog self = this;
                    submitButton.postDelayed(
                            () -> self.showRatingIfNeeded(), submitDelayMillis);
                }
            } else if (!state.isFinished() &&
                    state.items != null && state.items.size() != 0 && state.getMode() != 1 && state.hasRemaining()) {
                submitButton.setText(R.string.cancel);
            }
        }
    }

    /**
     * The dialog is dismissed first, so getContext may already be null. The submit button's
     * context is then used to show the message, unless the helper's status is blocked.
     */
    private void showRatingIfNeeded() {
        dismissAndFinish();
        Context context = getContext();
        if (context == null && submitButton != null) {
            context = submitButton.getContext();
        }
        if (context != null && !PermissionGuideHelper.getInstance(context).isStatusBlocked()) {
            MessageUtilsKt.showMessage(context, false);
        }
    }

    /**
     * Two branches, chosen by whether work remains, log matching sets of source, share and
     * subclass events under different decoded names. When nothing remains and a row choice was
     * made, only a single source event is logged.
     */
    protected void logDismissState() {
        if (getContext() == null) {
            return;
        }
        if (ratingState.hasRemaining()) {
            logSourceEvent(StringDecoder.decode("", ""));
            logShareEvent(StringDecoder.decode("", ""));
            if (this instanceof ErrorCode) {
                AnalyticsReporter.INSTANCE.logEventPair(
                        getContext(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), getAbShareTag(getContext()));
                logEventDetailed(
                        StringDecoder.decode("", ""), true, false, -1L);
            } else if (this instanceof NoticeDialog) {
                AnalyticsReporter.INSTANCE.logEventPair(
                        getContext(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        getGenericShareMessage(getContext()));
            }
        } else {
            if (choiceSubmitted) {
                logSourceEvent(StringDecoder.decode("", ""));
                return;
            }
            logSourceEvent(StringDecoder.decode("", ""));
            logShareEvent(StringDecoder.decode("", ""));
            if (this instanceof ErrorCode) {
                AnalyticsReporter.INSTANCE.logEventPair(
                        getContext(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), getAbShareTag(getContext()));
                logEventDetailed(
                        StringDecoder.decode("", ""), true, false, -1L);
            } else if (this instanceof NoticeDialog) {
                AnalyticsReporter.INSTANCE.logEventPair(
                        getContext(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        getGenericShareMessage(getContext()));
            }
        }
    }

    /**
     * Does nothing until onViewCreated has built a non-empty shareText, and nothing once the
     * context is gone.
     */
    public void logShareEvent(String event) {
        Context c = getContext();
        if (TextUtils.isEmpty(shareText) || c == null) {
            return;
        }
        AnalyticsReporter.INSTANCE.logEventPair(
                c, StringDecoder.decode("", ""), event, shareText);
    }

    /**
     * Cleans up what is not tied to the view lifecycle: the broadcast receiver, pending handler
     * work and the two forever observers. onDismiss removes the observers too, and LiveData
     * ignores removing one that is no longer registered. Any exception is only printed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            Context c = getContext();
            if (c != null && broadcastReceiver != null) {
                LocalBroadcaster.getInstance(c).unregister(broadcastReceiver);
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (c != null) {
                if (PermissionGuideHelper.getInstance(c).getCountLiveData() != null) {
                    PermissionGuideHelper.getInstance(c)
                            .getCountLiveData()
                            .removeObserver(integerObserver);
                }
                if (PermissionGuideHelper.getInstance(c).getStateLiveData() != null) {
                    PermissionGuideHelper.getInstance(c)
                            .getStateLiveData()
                            .removeObserver(booleanObserver);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message is a decoded prefix followed by the lock group from FeatureFlags, logged under
     * the given event.
     */
    public void shareEvent(String event) {
        Context c = getContext();
        if (c == null) {
            return;
        }
        String msg = StringDecoder.decode(
                "", "") +
                FeatureFlags.getXiaomiLockGroup(c);
        AnalyticsReporter.INSTANCE.logEventPair(
                c, StringDecoder.decode("", ""), event, msg);
    }

    /**
     * The arrow switch cases do not fall through. Each row case expands only its own row, and the
     * submit case never runs a row's expand code directly.
     */
    public void onRowClicked(View v) {
        switch (v.getId()) {
            case R.id.row1_layout -> {
                expandRow1();
                if (suppressRowClick) {
                    suppressRowClick = false;
                    return;
                }
            }
            case R.id.row2_layout -> {
                expandRow2();
                if (suppressRowClick) {
                    suppressRowClick = false;
                    return;
                }
            }
            case R.id.row3_layout -> {
                expandRow3();
                if (suppressRowClick) {
                    suppressRowClick = false;
                    return;
                }
            }
            // Clicks the first visible, unselected row in order 1, 2, 3. For example, with rows 1
            // and 3 visible and row 1 selected, row 3 is clicked. Once all visible rows are
            // selected, it dismisses, but only after finishShown has been set.
            case R.id.submit_button -> {
                if (row1Layout.getVisibility() == View.VISIBLE &&
                        !row1Selected) {
                    suppressRowClick = true;
                    row1Layout.performClick();
                } else if (row2Layout.getVisibility() == View.VISIBLE &&
                        !row2Selected) {
                    suppressRowClick = true;
                    row2Layout.performClick();
                } else if (row3Layout.getVisibility() == View.VISIBLE &&
                        !row3Selected) {
                    suppressRowClick = true;
                    row3Layout.performClick();
                } else if (ratingState.finishShown) {
                    dismissAndFinish();
                }
            }
        }
        // Cleared by any call that does not return early from a row case.
        if (firstClick) {
            firstClick = false;
        }
    }

    /**
     * Fragment arguments cannot be replaced once the fragment's state is saved, so the call is
     * skipped then. An existing Bundle is reused so that other arguments are kept.
     */
    public void setSource(String source) {
        if (getFragmentManager() != null && isStateSaved()) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(ARG_SOURCE, source);
        setArguments(bundle);
    }

    /**
     * Cancels the previous toast before showing a new one, so repeated calls do not queue toasts.
     */
    public static void showToast(Context context) {
        if (context == null) {
            return;
        }
        if (lastToast != null) {
            Toast previous = lastToast.get();
            if (previous != null) {
                previous.cancel();
            }
        }
        String template = context.getString(
                R.string.app_link_format,
                context.getString(R.string.app_name));
        // The span callback colours and sets the font on the marked range that processSpans passes
        // in.
        CharSequence styled = TextAutoSize.processSpans(
                context, template, (ctx, sb, start, end) -> {
                    sb.setSpan(
                            new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.green_100)),
                            start, end, 33);
                    sb.setSpan(
                            new FontSpan(FontManager.getInstance().getTypeface(ctx)),
                            start, end, 33);
                });
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        View view = inflater.inflate(R.layout.toast_app_link, null);
        TextView label = view.findViewById(R.id.text_copied);
        label.setText(styled);
        Toast toast = ToastFactory.create(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        int offset = context.getResources().getDimensionPixelOffset(R.dimen.navigation_height);
        // The vertical margin is a fraction of the screen height. For example, a 168 px navigation
        // height on a 1920 px screen gives 0.0875. A height of zero falls back to 0 to avoid
        // dividing by zero.
        float verticalMargin = height > 0 ? (float) offset / (float) height : 0f;
        toast.setMargin(0f, verticalMargin);
        lastToast = new WeakReference<>(toast);
        toast.show();
    }

    /**
     * Marks row 1 selected at once and plays its animation rowDelayMillis later on the row's view
     * queue.
     */
    protected void expandRow1() {
        row1Selected = true;
        row1Layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRow1Animation();
            }
        }, rowDelayMillis);
    }

    /**
     * Switches row 2's icon at once. The tick animation follows after rowDelayMillis.
     */
    protected void expandRow2() {
        row2Selected = true;
        if (row2Icon != null) {
            row2Icon.setImageResource(R.drawable.ic_pen);
        }
        row2Layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRowAnimation(row2Animation);
            }
        }, rowDelayMillis);
    }

    protected void expandRow3() {
        row3Selected = true;
        if (row3Icon != null) {
            row3Icon.setImageResource(R.drawable.ic_thumbs_up);
        }
        row3Layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                playRowAnimation(row3Animation);
            }
        }, rowDelayMillis);
    }

    /**
     * A plain ImageView shows the static tick at once. A Lottie view loads and plays the animation
     * only when it has no composition yet, so repeated calls do not restart it. Nothing happens
     * once the fragment is detached.
     */
    void playRowAnimation(ImageView dot) {
        if (getContext() == null) {
            return;
        }
        if (!(dot instanceof LottieAnimationView)) {
            dot.setImageResource(R.drawable.ic_tick_large);
            return;
        }
        LottieAnimationView lottie = (LottieAnimationView) dot;
        if (lottie.getComposition() == null) {
            lottie.setAnimation(R.raw.green_point);
            lottie.playAnimation();
        }
    }

    /**
     * Marks row 1 selected again, because it can also be called directly and not only through
     * expandRow1.
     */
    public void playRow1Animation() {
        row1Selected = true;
        if (row1Icon != null) {
            row1Icon.setImageResource(2131232627);
        }
        playRowAnimation(row1Animation);
    }

    @Override
    public void onPause() {
        isVisibleToUser = false;
        super.onPause();
    }

    /**
     * The first resume after onStart waits 600 ms before checking the pending item. Other resumes
     * check at once.
     */
    @Override
    public void onResume() {
        isVisibleToUser = true;
        super.onResume();
        if (resumePending) {
            BaseRatingDialog self = this;
            handler.postDelayed(() -> self.resumeDelayed(), 600L);
        } else {
            showPendingPrompt();
        }
        resumePending = false;
    }

    /**
     * An exception from the superclass is only printed. In that case resumePending stays false.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            resumePending = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts back the platform's dialog window animation when the dialog stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        Window w = currentWindow();
        if (w != null) {
            w.getAttributes().windowAnimations =
                    android.R.style.Animation_Dialog;
        }
    }

    /**
     * Takes the shared state and sets up all observers. A missing state or mode 0 closes the
     * dialog before any observer or timestamp is set.
     */
    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        Context context = getContext();
        ready = true;
        viewModel = AppStateHolder.getInstance();
        ratingState = viewModel.getValue();
        if (ratingState == null || ratingState.getMode() == 0) {
            dismissSafely();
            return;
        }
        // shareText is built only when a state exists and the args flag was set in bindContent.
        boolean permitted =
                viewModel.getValue() != null &&
                        hasArgs;
        if (permitted) {
            String stored = PrefsReader.getString(
                    context, PermissionKeys.STORED_TEXT.getKey(), "");
            // When the prefs override is enabled, the text comes from Prefs under a decoded key
            // instead of the stored PrefsReader value.
            String textD =
                    AppSettings.isPrefsOverrideEnabled() ?
                            Prefs.companion.getString(
                                    context, StringDecoder.decode("", ""), "") : stored;
            if (!TextUtils.isEmpty(textD)) {
                String suffix =
                        FeatureFlags.isKeepAliveAllowed(context) ?
                                StringDecoder.decode("", "") :
                                StringDecoder.decode("", "");
                // Lock type, the source tag and a keep-alive suffix, joined with decoded
                // separators.
                shareText = KeepAliveGuide.getLOCK_TYPE() +
                        StringDecoder.decode("", "") +
                        sourceTag + StringDecoder.decode("", "") +
                        suffix;
            } else {
                shareText = null;
            }
        } else {
            shareText = null;
        }
        // LiveData passes the current value to the new observer once the view lifecycle is active,
        // so bindState also runs for the state as it stands now.
        viewModel.observe(
                getViewLifecycleOwner(),
                new Observer<BillingRequest>() {
                    @Override
                    public void onChanged(BillingRequest state) {
                        bindState(state);
                    }
                });
        BaseRatingDialog self = this;
        BannerHolder.Companion.getClickEvent().observe(
                getViewLifecycleOwner(), enabled -> self.onPositiveClick(enabled));
        if (this instanceof NoticeDialog) {
            ResultBannerController.Companion.getActionEvent().observe(
                    getViewLifecycleOwner(), e -> self.onNegativeClick(e));
        }
        hasPendingChoice = ratingState.isFinished();
        // The order matters: showPendingPrompt reads the count value before it is reset to null.
        // observeForever then replays that null, which the ready flag handles.
        MutableLiveData<Integer> stateLd =
                PermissionGuideHelper.getInstance(getContext()).getCountLiveData();
        if (stateLd != null) {
            Integer now = stateLd.getValue();
            if (now == null) {
                ready = false;
            }
            showPendingPrompt();
            stateLd.setValue(null);
            stateLd.observeForever(integerObserver);
        }
        // The state observer is registered only for eligible devices. Both observers are removed
        // in onDismiss and onDestroyView.
        if (PermissionGuideHelper.isGuideEligible(getContext())) {
            LiveData<Boolean> muteLd =
                    PermissionGuideHelper.getInstance(getContext()).getStateLiveData();
            if (muteLd != null) {
                muteLd.observeForever(booleanObserver);
            }
        }
        logEvent(StringDecoder.decode("", ""));
        openedAtMillis = System.currentTimeMillis();
        logShareEvent(StringDecoder.decode("", ""));
    }

    /**
     * A finished state counts as the negative close path. Anything else is logged through
     * logDismissState. Then come the duration event, the close broadcast and the per-item events,
     * and last the shared flags, A/B data and forever observers are reset.
     */
    @Override
    public void onDismiss(DialogInterface d) {
        super.onDismiss(d);
        if (ratingState == null) {
            // Closed by onViewCreated: no prompt was pending, so none was shown.
            return;
        }
        Context c = getContext();
        if (ratingState.isFinished()) {
            onDismissedNegative();
        } else {
            logDismissState();
        }
        // Duration in whole seconds: for example, 4500 ms since onViewCreated gives 4.
        logEventDetailed(
                StringDecoder.decode("", ""), true, ratingState.isClosedByUser(),
                TimeUnit.MILLISECONDS.toSeconds(
                        System.currentTimeMillis() - openedAtMillis));
        if (c != null) {
            LocalBroadcaster.getInstance(c)
                    .send(
                            new Intent(
                                    StringDecoder.decode("", "")));
            if (ratingState.isClosedByUser()) {
                logShareEvent(StringDecoder.decode("", ""));
                logSourceEvent(StringDecoder.decode("", ""));
                if (this instanceof ErrorCode) {
                    AnalyticsReporter.INSTANCE.logEventPair(
                            getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), getAbShareTag(c));
                } else if (this instanceof NoticeDialog) {
                    AnalyticsReporter.INSTANCE.logEventPair(
                            getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            getGenericShareMessage(c));
                }
            }
            // One share event is logged for each of the three items that is completed.
            if (hasArgs) {
                BillingRequest.Item first = ratingState.findItem(
                        StringDecoder.decode("", ""));
                BillingRequest.Item second = ratingState.findItem(
                        StringDecoder.decode("", ""));
                BillingRequest.Item third = ratingState.findItem(
                        StringDecoder.decode("", ""));
                if (first != null && first.completed) {
                    logShareEvent(StringDecoder.decode("", ""));
                }
                if (second != null && second.completed) {
                    logShareEvent(StringDecoder.decode("", ""));
                }
                if (third != null && third.completed) {
                    logShareEvent(StringDecoder.decode("", ""));
                }
            }
            // For subclasses and devices selected by shouldShareOnDismiss, one share event is
            // logged for each completed item.
            if (shouldShareOnDismiss()) {
                BillingRequest.Item first = ratingState.findItem(
                        StringDecoder.decode("", ""));
                BillingRequest.Item second = ratingState.findItem(
                        StringDecoder.decode("", ""));
                BillingRequest.Item third = ratingState.findItem(
                        StringDecoder.decode("", ""));
                if (first != null && first.completed) {
                    shareEvent(StringDecoder.decode("", ""));
                }
                if (second != null && second.completed) {
                    shareEvent(StringDecoder.decode("", ""));
                }
                if (third != null && third.completed) {
                    shareEvent(StringDecoder.decode("", ""));
                }
            }
        }
        // Cancels any delayed prompt check or guide launch still posted, so none runs after
        // dismissal.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        PermissionGuideHelper.resetShownFlags();
        PgAbTest.INSTANCE.resetPgAbTestData();
        if (PermissionGuideHelper.getInstance(c).getCountLiveData() != null) {
            PermissionGuideHelper.getInstance(c)
                    .getCountLiveData()
                    .removeObserver(integerObserver);
        }
        if (PermissionGuideHelper.getInstance(c).getStateLiveData() != null) {
            PermissionGuideHelper.getInstance(c)
                    .getStateLiveData()
                    .removeObserver(booleanObserver);
        }
    }

    /**
     * The release of the back key only handles the debounce and analytics. The press decides
     * whether to consume the key. Returning true keeps the dialog open. Returning false lets the
     * default back handling cancel it.
     */
    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                e.getAction() == KeyEvent.ACTION_UP) {
            long now = android.os.SystemClock.elapsedRealtime();
            // For example, two releases 300 ms apart: the second is consumed and logs nothing.
            if (now - lastBackPressMillis < 500) {
                return true;
            }
            lastBackPressMillis = now;
            if (this instanceof ErrorCode) {
                String shareTag = getSourceCategory();
                AnalyticsReporter.INSTANCE.logEventPair(
                        getContext(),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        shareTag);
                logEvent(StringDecoder.decode("", ""));
            } else if (this instanceof NoticeDialog) {
                AnalyticsReporter.INSTANCE.logEvent(
                        getContext(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
            }
        }
        boolean shown;
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                e != null &&
                e.getAction() == KeyEvent.ACTION_DOWN) {
            // shouldShowPromptA also shows the banner when it returns true. Otherwise the
            // countdown helper may consume the back press, based on whether the state is finished.
            shown = shouldShowPromptA();
            if (shown) {
                return true;
            }
            shown = dialogHelper != null
                    && dialogHelper.handleBack(ratingState != null && ratingState.isFinished());
            if (shown) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the BannerHolder banner. The second flag is true only in mode 1 with a live context,
     * when the battery item or the second item is required and battery optimisation is ignored.
     * The && binds tighter than ||, so the battery check is (battery exists and is required) or
     * the second item is required.
     */
    private void submitRating(boolean result) {
        if (dialogHelper != null) {
            dialogHelper.cancel();
        }
        showingPrompt = false;
        boolean xiaomi =
                ratingState != null &&
                        ratingState.getMode() == 1 &&
                        getContext() != null;
        if (xiaomi) {
            BillingRequest.Item battery = ratingState.findItem(
                    StringDecoder.decode("", ""));
            BillingRequest.Item second = ratingState.findItem(
                    StringDecoder.decode("", ""));
            boolean eligible = second != null && second.required;
            boolean hasBattery =
                    battery != null && battery.required || eligible;
            xiaomi = hasBattery &&
                    PermissionManager.getInstance().isBatteryIgnored(getContext());
        }
        BannerHolder.Companion.show(
                getActivity(),
                ratingState != null && ratingState.isFinished(),
                xiaomi,
                result,
                sourceTag);
    }

    /**
     * True only when the flag is set and there is at least one item, none of them completed.
     * Returning true also shows the banner and sets answered, so callers must treat the call as an
     * action, not a plain query.
     */
    private boolean shouldShowPromptA() {
        if (!showingPrompt) {
            return false;
        }
        if (ratingState == null) {
            return false;
        }
        List<BillingRequest.Item> all = ratingState.items;
        if (all == null || all.isEmpty()) {
            return false;
        }
        for (BillingRequest.Item i : all) {
            if (i.completed) {
                return false;
            }
        }
        submitRating(true);
        answered = true;
        return true;
    }

    /**
     * Unlike prompt A, this does not check whether items are completed: any non-empty item list is
     * enough.
     */
    private boolean shouldShowPromptB() {
        if (!showingPromptB) {
            return false;
        }
        BillingRequest s = ratingState;
        if (s == null) {
            return false;
        }
        List<BillingRequest.Item> lst = s.items;
        if (lst == null || lst.isEmpty()) {
            return false;
        }
        submitRatingSimple();
        answered = true;
        return true;
    }

    /**
     * Passing -1 selects the plain brand form in logEventDetailed.
     */
    private void logEvent(String event) {
        logEventDetailed(event, false, false, -1);
    }

    /**
     * Logs only for ErrorCode when a brand tag exists. A negative delta logs brand and
     * Build.BRAND. Otherwise the delta in seconds is appended, with one of two decoded forms
     * chosen by userAction.
     */
    private void logEventDetailed(String event, boolean multiDisplay, boolean userAction, long delta) {
        Context c = getContext();
        String brand = PermissionGuideHelper.getBrandTag(c);
        if (!TextUtils.isEmpty(brand) && this instanceof ErrorCode) {
            String value = brand;
            if (multiDisplay && PermissionGuideHelper.isFlagSet(c)) {
                value = StringDecoder.decode("", "");
            }
            AnalyticsReporter an = AnalyticsReporter.INSTANCE;
            if (delta < 0) {
                an.logEventPair(
                        c,
                        StringDecoder.decode("", ""),
                        event,
                        value + StringDecoder.decode("", "") + Build.BRAND);
            } else if (userAction) {
                an.logEventPair(
                        c,
                        StringDecoder.decode("", ""),
                        event,
                        value +
                                StringDecoder.decode("", "") +
                                Build.BRAND +
                                StringDecoder.decode("", "") +
                                delta + StringDecoder.decode("", ""));
            } else {
                an.logEventPair(
                        c,
                        StringDecoder.decode("", ""),
                        event,
                        value +
                                StringDecoder.decode("", "") +
                                Build.BRAND +
                                StringDecoder.decode("", "") +
                                delta + StringDecoder.decode("", ""));
            }
        }
    }

    /**
     * The message is the source tag. For subclasses and devices selected by shouldShareOnDismiss,
     * a separator and the lock group are appended.
     */
    private void logSourceEvent(String event) {
        Context c = getContext();
        String msg = sourceTag;
        if (c == null) {
            return;
        }
        boolean xiaomi = shouldShareOnDismiss();
        if (xiaomi) {
            msg = sourceTag + StringDecoder.decode("", "") +
                    FeatureFlags.getXiaomiLockGroup(c);
        }
        AnalyticsReporter.INSTANCE.logEventPair(
                c, StringDecoder.decode("", ""), event, msg);
    }

    /**
     * True only for the three listed subclasses, and only on devices that DeviceChecker reports as
     * targets.
     */
    private boolean shouldShareOnDismiss() {
        Context c = getContext();
        return (this instanceof DefaultGuideDialog ||
                this instanceof BaseFragment ||
                this instanceof ErrorCode) &&
                DeviceChecker.isTargetDevice(c);
    }

    /**
     * Marks the chosen item as launched, which both helper observers require before they start a
     * guide. For the first two types, a ready status on an unrestricted device shows the message
     * and returns before dismissToast. Otherwise the helper attaches to or detaches from the
     * activity. An unknown type only dismisses the toast.
     */
    private void handleRowChoice(Context context, BillingRequest.Item item) {
        FragmentActivity fm = getActivity();
        if (fm == null) {
            return;
        }
        choiceSubmitted = true;
        String key = item.type;
        if (key.equals(StringDecoder.decode("", ""))) {
            item.launched = true;
            if (PermissionGuideHelper
                    .getInstance(fm)
                    .isMainStatusReady() &&
                    !AppUtils.isRestricted(fm)) {
                MessageUtilsKt.showMessage(context, true);
                return;
            }
            PermissionGuideHelper
                    .getInstance(getContext())
                    .attachActivity(fm);
        } else if (key.equals(StringDecoder.decode("", ""))) {
            item.launched = true;
            if (PermissionGuideHelper
                    .getInstance(fm)
                    .isSecondaryStatusReady() &&
                    !AppUtils.isRestricted(fm)) {
                MessageUtilsKt.showMessage(context, true);
                return;
            }
            PermissionGuideHelper
                    .getInstance(getContext())
                    .detachActivity(fm);
        } else if (key.equals(StringDecoder.decode("", ""))) {
            item.launched = true;
            PermissionGuideHelper
                    .getInstance(getContext())
                    .clearGuide(fm);
        }
        MessageUtilsKt.dismissToast();
    }

    /**
     * Prompt B's counterpart to submitRating. It uses the same mode-1 battery test but shows
     * ResultBannerController without a result or source tag.
     */
    private void submitRatingSimple() {
        if (dialogHelper != null) {
            dialogHelper.cancel();
        }
        showingPromptB = false;
        boolean xiaomi =
                ratingState != null &&
                        ratingState.getMode() == 1 &&
                        getContext() != null;
        if (xiaomi) {
            BillingRequest.Item battery = ratingState.findItem(
                    StringDecoder.decode("", ""));
            BillingRequest.Item second = ratingState.findItem(
                    StringDecoder.decode("", ""));
            boolean eligible = second != null && second.required;
            boolean hasBattery =
                    battery != null && battery.required || eligible;
            xiaomi = hasBattery &&
                    PermissionManager.getInstance().isBatteryIgnored(getContext());
        }
        ResultBannerController.Companion.show(
                getActivity(),
                ratingState != null && ratingState.isFinished(),
                xiaomi,
                false);
    }

    /**
     * Registers this dialog as its key listener so onKey receives back presses.
     */
    @Override
    public Dialog onCreateDialog(Bundle b) {
        Dialog d = super.onCreateDialog(b);
        d.setOnKeyListener(this);
        return d;
    }

    /**
     * Dismissal can fail when the fragment is not attached. The exception is printed, not thrown.
     */
    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the one decoded action closes the dialog. Any other action is ignored.
     */
    @Override
    public void onAction(Context c, String action, Intent i) {
        if (StringDecoder.decode("", "").equals(action)) {
            dismissAndFinish();
        }
    }

    /**
     * Writes a decoded preference as true and logs the negative close. In mode 1, when the
     * notification or autostart item is required and battery optimisation is ignored, it also
     * starts the helper's tracker.
     */
    protected void onDismissedNegative() {
        if (getContext() == null) {
            return;
        }
        AppSettings.boolPref(
                getContext(),
                StringDecoder.decode("", ""),
                Boolean.TRUE, false);
        logShareEvent(StringDecoder.decode("", ""));
        logSourceEvent(StringDecoder.decode("", ""));
        if (this instanceof ErrorCode) {
            AnalyticsReporter.INSTANCE.logEventPair(
                    getContext(),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    getAbShareTag(getContext()));
            logEventDetailed(
                    StringDecoder.decode("", ""), true, false, -1);
        } else if (this instanceof NoticeDialog) {
            AnalyticsReporter.INSTANCE.logEventPair(
                    getContext(),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    getGenericShareMessage(getContext()));
        }
        boolean xiaomi =
                ratingState != null &&
                        ratingState.getMode() == 1 &&
                        getContext() != null;
        if (xiaomi) {
            BillingRequest.Item notification = ratingState.findItem(
                    StringDecoder.decode("", ""));
            BillingRequest.Item autostart = ratingState.findItem(
                    StringDecoder.decode("", ""));
            boolean hasPrompt =
                    notification != null && notification.required ||
                            autostart != null && autostart.required;
            if (hasPrompt && PermissionManager.getInstance().isBatteryIgnored(getContext())) {
                PermissionGuideHelper.getInstance(getContext())
                        .initTracker(getContext());
            }
        }
    }

    /**
     * Decides whether the current item, or a required item of one decoded type when there is none,
     * now counts as done. Every non-null item clears the current item and posts the state.
     * postValue delivers on the main thread later, so bindState runs after this returns.
     */
    private void showPendingPrompt() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        BillingRequest.Item item = ratingState.getCurrentItem();
        if (item == null) {
            item = ratingState.findItem(
                    StringDecoder.decode("", ""));
            if (item == null || !item.required) {
                item = null;
            }
        }
        boolean dirty = false;
        if (item != null && !item.completed) {
            // A required item counts as completed only when the network is connected. Otherwise,
            // if it was the current item, it is marked deferred. In both cases the current item is
            // cleared.
            if (item.required) {
                if (NetworkChecker.isNetworkConnected(context)) {
                    item.completed = true;
                } else if (ratingState.getCurrentItem() != null) {
                    item.deferred = true;
                }
                ratingState.setCurrentItem(
                        null, BillingRequest.STATE_DONE);
                dirty = true;
            } else if (TextUtils.equals(
                    item.type,
                    StringDecoder.decode(
                            "", ""))) {
                // For this type, any non-null keep-alive state marks the item completed.
                Integer s =
                        KeepAliveGuide.getStateLiveData().getValue();
                if (s != null) {
                    item.completed = true;
                    ratingState.setCurrentItem(
                            null, BillingRequest.STATE_DONE);
                    dirty = true;
                }
            } else {
                Boolean muted =
                        PermissionGuideHelper
                                .getInstance(getContext())
                                .getStateLiveData()
                                .getValue();
                Integer state =
                        PermissionGuideHelper
                                .getInstance(getContext())
                                .getCountLiveData()
                                .getValue();
                boolean statusReady = false;
                if (StringDecoder.decode("", "").equals(
                        item.type)) {
                    statusReady =
                            PermissionGuideHelper
                                    .getInstance(getContext())
                                    .isSecondaryStatusReady();
                } else if (StringDecoder.decode("", "").equals(
                        item.type)) {
                    statusReady =
                            PermissionGuideHelper
                                    .getInstance(getContext())
                                    .isMainStatusReady();
                }
                // Not stable only when the state LiveData disagrees with the status and no count
                // has arrived. For example, with a ready status, muted false and a null count, the
                // item stays incomplete. With status not ready and muted null, it completes.
                boolean stable = statusReady
                        ? !(muted != null && !muted && state == null)
                        : !(muted != null && muted && state == null);
                if (stable) {
                    item.completed = true;
                    ratingState.setCurrentItem(
                            null, BillingRequest.STATE_DONE);
                    dirty = true;
                }
            }
        }
        // The current item is cleared even when the checks above left the item incomplete, so the
        // same item is not handled twice.
        if (item != null) {
            ratingState.setCurrentItem(
                    null, BillingRequest.STATE_DONE);
            dirty = true;
        }
        if (dirty) {
            viewModel.postValue(ratingState);
        }
    }

    /**
     * Requests dismissal first and then resets the shared holder.
     */
    protected void dismissAndFinish() {
        dismissAllowingStateLoss();
        AppStateHolder.reset();
    }
}
