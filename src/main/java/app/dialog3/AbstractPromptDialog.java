/*
 * Walks the user through a list of items held in a shared BillingRequest store and shows progress
 * in a bottom sheet. onViewCreated reads the store's current value and closes at once when there
 * is none or its mode is 0. Otherwise it observes the store, so onStateChanged binds the action
 * button, launches a requested item through handleBannerAction and changes the button text when
 * every item is finished. On each resume, handleAutoAction checks whether the current item is now
 * done and writes any change back to the store. On dismissal the outcome is recorded, a broadcast
 * is sent and the state is cleared; bindContent starts the countdown timer, which dismiss,
 * applyState and hideBanner later cancel or finish.
 */
package app.dialog3;

import app.util.ServiceStateHelper;
import app.util.AppSettings;
import app.util.AnalyticsReporter;
import app.util.DeviceChecks;
import app.util.VibrationHelper;

import app.dialog2.SheetDialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.Observer;

import java.util.Map;

import keepalive.CountdownTimer;

import app.countdown.SafeClickListener;

import styling.ViewStyler;

import app.broadcast.LocalBroadcaster;

import ads.policy.NetworkChecker;

import guide.PermissionManager;

import app.base.StringDecoder;

import steptracker.stepcounter.pedometer.R;

public abstract class AbstractPromptDialog extends SheetDialogFragment {
    protected BillingRequest pageState;
    protected TextView actionButton = null;
    public LinearLayoutCompat actionLayout;
    public TextView footerText;
    protected AppStateHolder pageStore;
    private CountdownTimer timerHelper;
    private Handler uiHandler;
    private boolean animateOnResume = false;
    /**
     * True when the state was already finished at view creation; onStateChanged then skips the
     * delayed auto-close.
     */
    boolean wasShown = false;
    protected long animDuration = 833L;
    protected long shortDelay = 100L;
    /**
     * Field initializers run once in order, so this is 833 + 100 = 933 ms; assigning animDuration
     * later does not change it.
     */
    protected long longDelay = animDuration + shortDelay;
    private String trackingSource = "";
    /**
     * Cleared just before a programmatic click so the click handler skips its analytics event, and
     * set back to true by that handler.
     */
    private boolean allowAutoClick = true;
    private boolean isPremium = false;
    private boolean isFreeTrial = false;
    /**
     * Stays empty unless bindContent detects a restricted brand or a keyword device; while it is
     * empty, sendAnalytics logs nothing.
     */
    private String logLabel = "";
    /**
     * Set when the action button is tapped; the next onResume hides the banner if there is no
     * network, and the flag is cleared either way.
     */
    private boolean pendingDismiss = false;

    /**
     * Makes sure the action button's listener is attached only on the first state update.
     */
    protected boolean buttonBound = false;

    /**
     * Cancels the countdown, then shows the banner with the finished flag, the battery note
     * decision, the given flag and the tracking source. The note applies only in mode 1, when
     * either of the two looked-up items is required and PermissionManager reports that battery
     * optimisation is ignored.
     */
    private void applyState(boolean state) {
        if (timerHelper != null) {
            timerHelper.cancel();
        }

        boolean showBatteryNote = false;
        if (pageState != null && pageState.getMode() == 1 && getContext() != null) {
            BillingRequest.Item first = pageState.findItem(StringDecoder.decode("", ""));
            BillingRequest.Item second = pageState.findItem(StringDecoder.decode("", ""));
            boolean isSelected = (first != null && first.required) || (second != null && second.required);
            if (isSelected && PermissionManager.getInstance().isBatteryIgnored(getContext())) {
                showBatteryNote = true;
            }
        }

        BannerHolder.Companion.show(getActivity(),
                pageState != null && pageState.isFinished(),
                showBatteryNote,
                state,
                trackingSource);
    }

    /**
     * Decides whether the item the user went to handle now counts as done. It prefers the current
     * item and otherwise uses a fallback item, but only if that item is required.
     */
    private void handleAutoAction() {
        Context ctx = getContext();
        if (ctx == null || pageState == null) return;
        boolean stateChanged = false;
        BillingRequest.Item target = pageState.getCurrentItem();
        if (target == null) {
            BillingRequest.Item fallback = pageState.findItem(StringDecoder.decode("", ""));
            if (fallback != null && fallback.required) target = fallback;
        }
        if (target != null && !target.completed) {
            boolean shouldComplete = false;
            // A required item is completed when the network is up, which also triggers a broadcast
            // and schedules reminders. Without a network it is only deferred. In both cases the
            // item is closed and the store is updated.
            if (target.required) {
                if (NetworkChecker.isNetworkConnected(ctx)) {
                    target.completed = true;
                    LocalBroadcaster.getInstance(ctx).sendBroadcast(
                            new Intent(StringDecoder.decode("", "")));
                    ServiceStateHelper.scheduleReminders(ctx);
                } else if (pageState.getCurrentItem() != null) {
                    target.deferred = true;
                }
                stateChanged = true;
                shouldComplete = true;
            } else {
                // Non-required items depend on PermissionGuideHelper's live data instead of the
                // network.
                Boolean optionA = PermissionGuideHelper.getInstance(getContext()).getStateLiveData().getValue();
                Integer optionB = PermissionGuideHelper.getInstance(getContext()).getCountLiveData().getValue();
                // Normal mode completes unless the status is true without an error code;
                // alternate mode completes unless the status is false without an error code.
                boolean cond1 = (optionA == null || !optionA || optionB != null);
                // Example: optionA true and optionB null gives cond1 false, so in normal mode the
                // item stays open; in blocked mode !(true && false && true) is true, so it
                // completes.
                boolean conditionMet = PermissionGuideHelper.getInstance(getContext()).isStatusBlocked() ?
                        !(optionA != null && !optionA && optionB == null) : cond1;
                if (conditionMet) {
                    target.completed = true;
                    stateChanged = true;
                    shouldComplete = true;
                }
            }
            if (shouldComplete) {
                // Clearing the current item lets onStateChanged reach its finish checks, because
                // it returns early while an item is current.
                pageState.setCurrentItem(null, BillingRequest.STATE_DONE);
            }
        }
        // The store is written only on a change, so observers are not woken for nothing.
        if (stateChanged) pageStore.setState(pageState);
    }

    private Window getDialogWindow() {
        Dialog dlg = getDialog();
        if (dlg != null) return dlg.getWindow();
        return null;
    }

    private boolean onBackKey(DialogInterface d, int code, KeyEvent event) {
        // Only the release of Back is handled, so one press is not acted on twice for down and up.
        if (code != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        // With a null view, onActionClicked does nothing, so the close comes from closeAndReset;
        // returning true consumes the key.
        onActionClicked(null);
        closeAndReset();
        return true;
    }

    private void onCloseClick(View view) {
        if (pageState == null) return;
        // The banner is hidden only while items remain and the finish text has not been shown;
        // otherwise the tap does nothing.
        if (!pageState.isFinished() && !pageState.finishShown) {
            hideBanner();
        }
    }

    private void onAutoClickRequested(Boolean shouldClick) {
        if (shouldClick) {
            View btn = actionButton;
            if (btn != null) {
                // Cleared before performClick so the listener set in bindBannerButton skips its
                // analytics event for this automatic click.
                allowAutoClick = false;
                btn.performClick();
            }
        }
    }

    private void handleBannerAction(Context ctx, BillingRequest.Item item) {
        androidx.fragment.app.FragmentActivity host = getActivity();
        if (host == null) return;
        // Read by trackDismiss to choose which dismissal event to log.
        hasTapped = true;
        // Each item type launches its own request from the host
        String type = item.type;
        // Only two item types hand the host activity to PermissionGuideHelper and are marked
        // launched; any other type only cancels the timer.
        if (type.equals(StringDecoder.decode("", ""))) {
            PermissionGuideHelper.getInstance(getContext()).attachActivity(host);
            item.launched = true;
        } else if (type.equals(StringDecoder.decode("", ""))) {
            PermissionGuideHelper.getInstance(getContext()).detachActivity(host);
            item.launched = true;
        }
        if (timerHelper != null) timerHelper.cancel();
    }

    private void sendAnalytics(String event) {
        if (TextUtils.isEmpty(logLabel)) return;
        AnalyticsReporter.instance.logEventPair(
                getContext(), StringDecoder.decode("", ""), event, logLabel);
    }

    private void closeAndNotify() {
        closeAndReset();
        Context ctx = getContext();
        // Once the fragment is detached, getContext returns null, so the button's own context is
        // used to show the message.
        if (ctx == null && actionButton != null) {
            ctx = actionButton.getContext();
        }
        if (ctx != null) MessageUtilsKt.showMessage(ctx, false);
    }

    /**
     * Creates the timer and handler that onResume, applyState and hideBanner use later, so those
     * depend on this running first. The label is set before the first analytics event so that
     * event can be logged.
     */
    @Override
    public void bindContent(View root, Context ctx) {
        isPremium = PermissionGuideHelper.getInstance(ctx).isRestrictedBrand();
        isFreeTrial = DeviceChecks.isKeywordDevice();
        ctx = root.getContext();
        if (isPremium) {
            logLabel = StringDecoder.decode("", "");
        } else if (isFreeTrial) {
            logLabel = StringDecoder.decode("", "");
        }
        sendAnalytics(StringDecoder.decode("", ""));

        timerHelper = new CountdownTimer(
                this, StringDecoder.decode("", ""));
        timerHelper.start();
        uiHandler = new Handler();

        actionButton = root.findViewById(R.id.action_button);
        actionLayout = root.findViewById(R.id.action_layout);
        footerText = root.findViewById(R.id.action_footer);

        inflateContent(ctx, root);
        // The dialog can be cancelled, but taps outside it cannot close it, so Back (through
        // onBackKey) and the buttons are the only ways out.
        setCancelable(true);

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener((d, code, evt) -> onBackKey(d, code, evt));
        }

        // An empty listener makes the content consume its own taps so they do not fall through.
        root.findViewById(R.id.content_container).setOnClickListener(v -> {});
        root.findViewById(R.id.btn_close).setOnClickListener(v -> onCloseClick(v));

        // The footer is set up only when the action layout exists; a tap on it logs an event and
        // shows the banner with the flag false.
        if (actionLayout != null) {
            footerText.setText(MessageUtilsKt.underline(getString(2131887063)));
            actionLayout.setVisibility(View.VISIBLE);
            actionLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    sendAnalytics(
                            StringDecoder.decode("", ""));
                    applyState(false);
                }
            });
            ViewStyler.apply(footerText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart sets the flag, so coming back from the stopped state delays the check by 600 ms;
        // a resume from the paused state runs it at once.
        if (animateOnResume) {
            uiHandler.postDelayed(() -> handleAutoAction(), 600L);
        } else {
            handleAutoAction();
        }
        animateOnResume = false;
        if (pendingDismiss && !NetworkChecker.isNetworkConnected(getContext())) {
            hideBanner();
        }
        pendingDismiss = false;
    }

    @Override
    public void onStart() {
        // Sets the window animation and stretches the sheet container to full height; any
        // exception is printed and swallowed.
        try {
            super.onStart();
            animateOnResume = true;
            Window window = getDialogWindow();
            if (window == null || getContext() == null) return;

            window.setWindowAnimations(2131951917);
            View container = window.getDecorView()
                    .findViewById(R.id.design_bottom_sheet);
            if (container != null) {
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                container.setLayoutParams(params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs from onDismiss when the state is finished. It stores a flag, logs an event, confirms
     * that the guide was shown, and starts the tracker under the same battery condition that
     * applyState uses.
     */
    protected void commitPendingChanges() {
        if (getContext() == null) return;
        AppSettings.putValue(
                getContext(),
                StringDecoder.decode("", ""),
                Boolean.TRUE, false);
        sendAnalytics(
                StringDecoder.decode("", ""));
        PermissionGuideHelper.getInstance(getContext()).confirmGuideShown(getContext());
        if (pageState != null && pageState.getMode() == 1 && getContext() != null) {
            BillingRequest.Item a = pageState.findItem(StringDecoder.decode("", ""));
            BillingRequest.Item b = pageState.findItem(StringDecoder.decode("", ""));
            boolean selected = (a != null && a.required) || (b != null && b.required);
            if (selected && PermissionManager.getInstance().isBatteryIgnored(getContext())) {
                PermissionGuideHelper.getInstance(getContext()).initTracker(getContext());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageStore = AppStateHolder.getInstance();
        pageState = pageStore.getValue();
        // With no state, or in mode 0, there is nothing to prompt, so the dialog closes before any
        // observer is attached.
        if (pageState == null || pageState.getMode() == 0) {
            dismiss();
            return;
        }
        pageStore.observe(getViewLifecycleOwner(), new Observer<BillingRequest>() {
            @Override
            public void onChanged(BillingRequest state) {
                onStateChanged(state);
            }
        });
        BannerHolder.Companion.getClickEvent().observe(
                getViewLifecycleOwner(), shouldClick -> onAutoClickRequested(shouldClick));
        wasShown = pageState.isFinished();
    }

    /**
     * Resetting the store after dismissal means the next prompt starts from a fresh state.
     */
    protected void closeAndReset() {
        dismiss();
        AppStateHolder.reset();
    }

    protected void bindBannerButton(BillingRequest.Item item, View view) {
        // A null item hides the button; a non-required item also makes the action layout visible.
        if (item == null) {
            view.setVisibility(View.GONE);
            return;
        } else if (!item.required && actionLayout != null) {
            actionLayout.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // A tap records the item as requested and posts the state; onStateChanged then
                // launches it through handleBannerAction.
                pendingDismiss = true;
                pageState.setCurrentItem(item, BillingRequest.STATE_REQUESTED);
                pageStore.postState(pageState);
                if (allowAutoClick) {
                    sendAnalytics(StringDecoder.decode("", ""));
                }
                allowAutoClick = true;
            }
        });
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The rest runs only when onViewCreated found a state.
        if (pageState == null) {
            // Closed by onViewCreated: no prompt was pending, so none was shown.
            return;
        }
        Context ctx = getContext();
        // A finished state commits the result, and an unfinished one logs a dismissal event.
        if (pageState.isFinished()) {
            commitPendingChanges();
        } else {
            trackDismiss();
        }
        // The broadcast is sent and the state cleared only while a context is still available.
        if (ctx != null) {
            LocalBroadcaster.getInstance(ctx).sendBroadcast(
                    new Intent(StringDecoder.decode("", "")));
            pageState.clear();
        }
        // Removes the delayed handleAutoAction so it cannot run after dismissal.
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        PermissionGuideHelper.resetShownFlags();
    }

    @Override
    public void dismiss() {
        // The timer is cancelled after the dismissal; any exception from either step is printed
        // and swallowed.
        try {
            super.dismiss();
            if (timerHelper != null) timerHelper.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void inflateContent(
            Context ctx, View container);

    protected void hideBanner() {
        // Does nothing until bindContent has created the timer; otherwise it vibrates and finishes
        // the timer with false.
        if (timerHelper != null) {
            VibrationHelper.INSTANCE.vibrate(getContext());
            timerHelper.finish(false);
        }
    }

    protected void autoCloseIfDone(BillingRequest.Item item, View view) {
        if (item == null) return;
        // onActionClicked closes only for the action button after the finish text has been shown,
        // so this is a no-op in other cases.
        if (item.completed && pageState.getCurrentItem() == null) {
            onActionClicked(view);
        }
    }

    public void onStateChanged(BillingRequest state) {
        Context ctx = getContext();
        BillingRequest.Item rateItem = state.findItem(StringDecoder.decode("", ""));
        // The button is bound once, to the item found by this lookup.
        if (!buttonBound) {
            buttonBound = true;
            bindBannerButton(rateItem, actionButton);
        }
        autoCloseIfDone(rateItem, actionButton);
        BillingRequest.Item conf = state.getCurrentItem();
        // The item is launched only when consumeState accepts the requested state for the current
        // item.
        if (conf != null && state.consumeState(BillingRequest.STATE_REQUESTED, true)) {
            handleBannerAction(ctx, conf);
        }
        // While an item is current, neither the finish text nor the remaining-items text is
        // applied.
        if (conf != null) return;

        // The first time the state is finished, the button text changes. If the state was not
        // already finished at creation, the sheet closes after longDelay (933 ms by default).
        if (state.isFinished() && !state.finishShown) {
            state.finishShown = true;
            actionButton.setText(2131886462);
            if (!wasShown) {
                actionButton.postDelayed(() -> closeAndNotify(), longDelay);
                return;
            }
        } else if (!state.isFinished() && state.items != null && state.items.size() != 0
                && state.getMode() != 1 && state.hasRemaining()) {
            actionButton.setText(2131886313);
        }
    }

    private boolean hasTapped = false;

    protected void trackDismiss() {
        if (getContext() == null) return;
        // The event depends on whether handleBannerAction ran during this dialog.
        if (!hasTapped) {
            sendAnalytics(StringDecoder.decode("", ""));
        } else {
            sendAnalytics(StringDecoder.decode("", ""));
        }
    }

    public void onActionClicked(View v) {
        // Closes only for a click on the action button after the finish text has been shown; a
        // null view or any other view does nothing.
        if (v != null && v.getId() == R.id.action_button && pageState.finishShown) {
            closeAndReset();
        }
    }

    public void setTrackingSource(Map<String, String> params) {
        // The previous source is kept when the map is null or lacks the key; a key that maps to
        // null stores null.
        if (params != null && params.containsKey(
                StringDecoder.decode("", ""))) {
            trackingSource = params.get(
                    StringDecoder.decode("", ""));
        }
    }
}
