/*
 * Shows a two-card plan picker with a discount line, an action button, a close icon and a hint,
 * and turns taps into card selection, analytics events and state codes posted to the host.
 * onCreateView binds the views, computes both discount labels from stored prices, preselects the
 * first card (mode 3) and registers a weakly held local broadcast receiver, which onDestroyView
 * unregisters. updateLabels is the shared renderer: it reads selectedMode and the subscription
 * purchase state, and onShow, onFirstShow and onAction all call it again. selectedMode is 3 for
 * the first card and 4 for the second, and only those two values let the action button post state
 * 9.
 */
package app.fragments;

import app.util.AppSettings;
import app.util.ToastHelper;

import app.lottie.OptionCard;

import app.base.StringDecoder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.billing.BillingConstants;
import app.billing.PurchaseManager;
import app.broadcast.LocalBroadcaster;
import app.deviceinfo.NetworkChannelInfo;
import app.ui.PlanType;
import app.util.AnalyticsReporter;
import app.widget.WeakActionReceiver;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;

public class GoalChoiceFragment extends TitledFragment implements View.OnClickListener, WeakActionReceiver.ActionListener {
    private int defaultGoal = 7;
    /**
     * Starts at -1 and is set to 3 by setupViews. Card taps set it to 3 or 4, and updateLabels,
     * the hint and the purchase branch of onClick all read it.
     */
    private int selectedMode = -1;

    TextView actionButton;
    ImageView settingsIcon;
    TextView valueText;
    TextView titleText;
    TextView hintText;

    View optionOneView;
    View optionTwoView;
    OptionCard optionOne;
    OptionCard optionTwo;

    /**
     * Labels come in pairs: actionLabel and valueLabel go with mode 3, and the Alt variants go
     * with mode 4.
     */
    String actionLabel;
    String actionLabelAlt;
    String valueLabel;
    String valueLabelAlt;

    /**
     * Registered in onCreateView only when an activity is attached, and set back to null on
     * unregister so that a second onDestroyView does nothing.
     */
    private WeakActionReceiver<GoalChoiceFragment> statusReceiver;

    /**
     * Set by onActiveAgain from recordUvPairOnce. When it is true, handleBack, the close icon and
     * the purchase tap each log a second event after their first one.
     */
    public boolean hasPendingAction = false;

    @Override
    public boolean allowsBack() {
        return true;
    }

    @Override
    public CharSequence getTitle(Context ignored) {
        return null;
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    /**
     * setupViews and updateLabels dereference these fields without null checks, so this must run
     * first. Each OptionCard gets its view plus that view's id, the same id later passed to select
     * for the tapped card.
     */
    private void bindViews(View root) {
        titleText = (TextView) root.findViewById(R.id.title_view);
        valueText = (TextView) root.findViewById(R.id.value_view);
        actionButton = (TextView) root.findViewById(R.id.action_view);
        settingsIcon = root.findViewById(R.id.action_icon_view);
        optionOneView = root.findViewById(R.id.btn_one);
        optionTwoView = root.findViewById(R.id.btn_two);
        hintText = (TextView) root.findViewById(R.id.hint_text);

        optionOne = new OptionCard(optionOneView, R.id.btn_one);
        optionTwo = new OptionCard(optionTwoView, R.id.btn_two);
    }

    /**
     * Each label is (regular - in-app) / regular. For example, 10,000,000 and 6,000,000 micros
     * give 4,000,000 * 1f / 10,000,000 = 0.4, which goes to formatPercent with 0 as its last
     * argument. The 1f factor forces float division; integer division would round this to 0. The
     * first pair looks up price keys through mapResponseCode, and the second pair uses keys 2 and
     * 4 directly.
     */
    private void loadValueLabels(Context ctx) {
        long subPrice = PurchaseManager.getPriceMicros(
                ctx, BillingConstants.mapResponseCode(ctx, 6));
        long subPriceInApp = PurchaseManager.getPriceMicros(
                ctx, BillingConstants.mapResponseCode(ctx, 3));
        valueLabel = ctx.getString(
                R.string.gic_item_discount_value,
                AppSettings.formatPercent(
                        ctx, (subPrice - subPriceInApp) * 1f / subPrice, 0));

        long annualPrice = PurchaseManager.getPriceMicros(ctx, 2);
        long annualPriceInApp = PurchaseManager.getPriceMicros(ctx, 4);
        valueLabelAlt = ctx.getString(
                R.string.gic_item_discount_value,
                AppSettings.formatPercent(
                        ctx, (annualPrice - annualPriceInApp) * 1f / annualPrice, 0));
    }

    /**
     * Passing R.id.btn_one to both cards marks the first card as chosen, which matches
     * selectedMode = 3. valueLabel must already be set by loadValueLabels, because updateLabels
     * copies it into valueText.
     */
    private void setupViews(Context ctx) {
        actionLabel = ctx.getString(R.string.btn_upgrade);
        actionLabelAlt = ctx.getString(R.string.main_btn_premium);

        actionButton.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);

        optionOne.select(R.id.btn_one, false);
        optionTwo.select(R.id.btn_one, false);
        selectedMode = 3;
        updateHint(false);
        optionOneView.setOnClickListener(this);
        optionTwoView.setOnClickListener(this);
        updateLabels(ctx);
    }
    
    /**
     * findViewById returns null when the layout has no hint view, so the guard skips the update in
     * that case. true selects the annual hint and false the generic selection tip.
     */
    private void updateHint(boolean annual) {
        if (hintText == null) return;
        hintText.setText(annual ? R.string.gic_sub_annual_hint : R.string.gic_tip_select);
    }

    /**
     * The branch without a subscription picks value and button text by mode, then binds the first
     * card to the price for mapped key 3 and the second card to the price for key 4. With a
     * subscription it changes only the value text, leaves the button text alone, and gives both
     * cards the same sized span instead of prices.
     */
    private void updateLabels(Context ctx) {
        if (!PlanType.isPurchased(ctx, PlanType.SUBSCRIPTION)) {
            if (selectedMode == 4) {
                valueText.setText(valueLabelAlt);
                actionButton.setText(actionLabelAlt);
            } else {
                valueText.setText(valueLabel);
                actionButton.setText(actionLabel);
            }

            CharSequence line1 = OptionCard.styledPrice(ctx, PurchaseManager.formatPrice(
                    ctx, BillingConstants.mapResponseCode(ctx, 3)));
            optionOne.bind(ctx.getString(R.string.common_month), line1,
                    ctx.getString(R.string.gic_sub_standard_desc));
            
            CharSequence line2 = OptionCard.styledPrice(ctx, PurchaseManager.formatPrice(ctx, 4));
            optionTwo.bind(ctx.getString(R.string.common_year), line2,
                    ctx.getString(R.string.main_sub_annual_desc));
            return;
        }
        
        if (selectedMode == 4) {
            valueText.setText(valueLabelAlt);
        } else {
            valueText.setText(valueLabel);
        }
        
        // One builder instance is bound to both cards. The size span covers the whole text, from 0
        // to length().
        SpannableStringBuilder strikethrough = new SpannableStringBuilder(
                StringDecoder.decode("", ""));
        strikethrough.setSpan(new AbsoluteSizeSpan(
                        ctx.getResources()
                                .getDimensionPixelSize(R.dimen.sgf_discount_oval_height)),
                0, strikethrough.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        optionOne.bind(ctx.getString(R.string.common_month), strikethrough,
                ctx.getString(R.string.gic_sub_standard_desc));
        
        optionTwo.bind(ctx.getString(R.string.common_year), strikethrough,
                ctx.getString(R.string.main_sub_annual_desc));
    }

    /**
     * Logs one event, plus a second one when hasPendingAction is set, then returns whatever the
     * base class decides.
     */
    @Override
    public boolean handleBack() {
        AnalyticsReporter
                .instance.logEventPair(getContext(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        NetworkChannelInfo.getFullInfo(getContext()) + StringDecoder.decode("", "")
                                + NetworkChannelInfo.extraInfo);

        if (hasPendingAction) {
            AnalyticsReporter
                    .instance.logEventPair(getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            NetworkChannelInfo.getFullInfo(getContext()) + StringDecoder.decode("", "")
                                    + NetworkChannelInfo.extraInfo);
        }

        return super.handleBack();
    }

    @Override
    protected void onActiveAgain() {
        super.onActiveAgain();

        AnalyticsReporter.instance
                .logEventPair(getContext(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        NetworkChannelInfo.getFullInfo(getContext()) + StringDecoder.decode("", "")
                                + NetworkChannelInfo.extraInfo);
        // The result of recordUvPairOnce decides whether the later handlers log their extra event.
        hasPendingAction = AnalyticsReporter.instance.recordUvPairOnce(getContext(), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), NetworkChannelInfo.getFullInfo(getContext()));
    }

    /**
     * actionButton is null until onCreateView has run, and a finishing or destroyed activity is
     * skipped. The restore text is set after updateLabels because the subscribed branch there
     * never touches the button.
     */
    @Override
    public void onFirstShow() {
        super.onFirstShow();

        FragmentActivity a = getActivity();
        if (a == null || actionButton == null) {
            return;
        }

        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }

        updateLabels(a);

        if (PlanType.isPurchased(a, PlanType.SUBSCRIPTION)) {
            actionButton.setText(a.getString(R.string.restore_purchase));
            ToastHelper.instance.showEmpty(a);
        }
    }

    /**
     * Unlike onFirstShow, this checks the PREMIUM plan rather than SUBSCRIPTION before relabelling
     * the button.
     */
    @Override
    public void onHide() {
        super.onHide();

        FragmentActivity a = getActivity();
        if (a == null || actionButton == null) {
            return;
        }

        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }

        if (PlanType.isPurchased(a, PlanType.PREMIUM)) {
            actionButton.setText(a.getString(R.string.main_btn_go_premium));
        }
    }

    /**
     * Recomputes both discount labels from the current stored prices and then re-renders. There is
     * no view null check here, so it relies on onCreateView having run.
     */
    @Override
    public void onShow() {
        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        loadValueLabels(a);
        updateLabels(a);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        Context ctx = inflater.getContext();
        View layout = inflater.inflate(R.layout.fragment_goal_choice, parent, false);

        // State 8 is posted before any view is bound.
        postState(8, null);

        bindViews(layout);
        loadValueLabels(ctx);
        setupViews(ctx);

        FragmentActivity a = getActivity();
        if (a != null) {
            statusReceiver = new WeakActionReceiver<>(this);
            IntentFilter flt =
                    new IntentFilter(StringDecoder.decode("", ""));
            LocalBroadcaster.getInstance(a).registerReceiver(statusReceiver, flt);
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FragmentActivity a = getActivity();
        if (a != null) {
            if (statusReceiver != null) {
                LocalBroadcaster.getInstance(a).unregisterReceiver(statusReceiver);
                statusReceiver = null;
            }
        }
    }

    /**
     * The context comes from the tapped view, and nothing happens without both it and an activity.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();

        final Context ctx = v.getContext();
        final FragmentActivity a = getActivity();

        if (ctx == null || a == null) {
            return;
        }

        switch (id) {
            // Tapping the second card selects it, shows the Alt labels and the annual hint, and
            // sets mode 4. The button text changes only when there is no active purchase.
            case R.id.btn_two:
                optionOne.select(id, false);
                optionTwo.select(id, false);
                this.valueText.setText(valueLabelAlt);
                if (!PlanType.hasActivePurchase(ctx)) {
                    actionButton.setText(actionLabelAlt);
                }
                selectedMode = 4;
                updateHint(true);
                break;
            case R.id.btn_one:
                optionOne.select(id, false);
                optionTwo.select(id, false);
                this.valueText.setText(valueLabel);
                if (!PlanType.hasActivePurchase(ctx)) {
                    actionButton.setText(actionLabel);
                }
                selectedMode = 3;
                updateHint(false);
                break;
            // The close icon logs and then asks the host to close through postClose.
            case R.id.action_icon_view:
                AnalyticsReporter
                        .instance.logEventPair(getContext(), StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""),
                                NetworkChannelInfo.getFullInfo(getContext()) + StringDecoder.decode("", "")
                                        + NetworkChannelInfo.extraInfo);

                if (hasPendingAction) {
                    AnalyticsReporter.instance
                            .logEventPair(getContext(), StringDecoder.decode("", ""),
                                    StringDecoder.decode("", ""),
                                    NetworkChannelInfo.getFullInfo(getContext()) + StringDecoder.decode("", "")
                                            + NetworkChannelInfo.extraInfo);
                }

                postClose();
                break;
            // Checks run in order. A busy purchase manager with PREMIUM already purchased exits
            // the switch and does nothing else. Missing Play services shows an info dialog. An
            // active purchase posts state 10. Otherwise an analytics string is built and state 9
            // is posted with the mode.
            case R.id.action_view:
                if (a instanceof ContainerActivity) {
                    PurchaseManager sm = ((ContainerActivity) a).purchaseManager;
                    if (sm != null && sm.isBusy() && PlanType.isPurchased(ctx, PlanType.PREMIUM)) {
                        if (AppSettings.isNotRestricted()) {
                            Log.e(StringDecoder.decode("", ""),
                                    StringDecoder.decode("", ""));
                        }
                        break;
                    }
                }
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(a) != ConnectionResult.SUCCESS) {
                    PurchaseManager.showInfoDialog(a);
                    return;
                }

                if (PlanType.hasActivePurchase(ctx)) {
                    postState(10, null);
                    return;
                }

                // While the mode is still -1, before setupViews has run, the tap does nothing.
                if (selectedMode == 3 || selectedMode == 4) {
                    PlanType sa = PlanType.fromCode(selectedMode);
                    String data1;
                    data1 = NetworkChannelInfo.getDeviceChannel(getContext());

                    // If fromCode returns null, no suffix is added. Mode 4 always takes one
                    // suffix, and mode 3 chooses its suffix by trial availability.
                    if (sa != null) {
                        if (selectedMode == 4) {
                            data1 += StringDecoder.decode("", "");
                        } else {
                            if (PlanType.isTrialAvailable(ctx, sa)) {
                                data1 += StringDecoder.decode("", "");
                            } else {
                                data1 += StringDecoder.decode("", "");
                            }
                        }
                    }

                    String data2 = NetworkChannelInfo.getNetworkSummary(getContext());
                    // The network summary and its separator are appended only when the summary is
                    // non-empty.
                    if (!TextUtils.isEmpty(data2)) {
                        data1 += StringDecoder.decode("", "") + data2;
                    }

                    data1 += StringDecoder.decode("", "") + NetworkChannelInfo.extraInfo;

                    AnalyticsReporter.instance.logEventPair(getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), data1);

                    if (hasPendingAction) {
                        AnalyticsReporter.instance.logEventPair(getContext(), StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""), data1);
                    }

                    // The selected mode, 3 or 4, is passed as the state payload.
                    postState(9, selectedMode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns early with no activity, a null intent, an empty action, or an action that differs
     * from the expected decoded string. A matching broadcast re-renders the labels.
     */
    @Override
    public void onAction(Context ctx, String act, Intent data) {
        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        if (data == null || TextUtils.isEmpty(act)) {
            return;
        }

        if (!StringDecoder.decode("", "").equals(act)) {
            return;
        }

        updateLabels(a);
    }
}
