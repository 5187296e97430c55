/*
 * Shows a single-plan upsell screen whose text depends on whether PREMIUM is purchased and whether
 * a trial is available. It has a close icon and an action button that starts the purchase path by
 * posting state 9 with code 6. onCreateView binds the views, may record an analytics event,
 * renders the labels, registers a weakly held broadcast receiver and then posts state 8;
 * onDestroyView unregisters the receiver. updateLabels runs again from onFirstShow and onAction,
 * while onShow only repeats the analytics check.
 */
package app.fragments;

import app.util.AppSettings;
import app.util.ToastHelper;
import app.util.StepHelper;

import app.base.StringDecoder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.billing.BillingConstants;
import app.billing.PurchaseManager;
import app.broadcast.LocalBroadcaster;
import app.deviceinfo.NetworkChannelInfo;
import app.ui.PlanType;
import app.util.AnalyticsReporter;
import app.widget.WeakActionReceiver;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;

public class PermissionFragment extends TitledFragment
        implements View.OnClickListener, WeakActionReceiver.ActionListener {
    /**
     * Fills the first placeholder of pcc_sub_desc as the string "7".
     */
    private int goalValueNumber = 7;

    ImageView settingsIcon;
    TextView actionButton;
    TextView titleText;
    TextView subtitleText;
    TextView extraText;
    TextView detailView;
    TextView footerText;

    /**
     * Set once in setupViews and applied by updateLabels only while PREMIUM is not purchased.
     */
    String actionLabel;

    private WeakActionReceiver<PermissionFragment> statusReceiver;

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

    private void bindViews(View root) {
        titleText = (TextView) root.findViewById(R.id.title_view);
        subtitleText = (TextView) root.findViewById(R.id.value_view);
        extraText = (TextView) root.findViewById(R.id.update_text_view);
        actionButton = (TextView) root.findViewById(R.id.action_view);
        settingsIcon = (ImageView) root.findViewById(R.id.action_icon_view);
        detailView = (TextView) root.findViewById(R.id.desc_split_half);
        footerText = (TextView) root.findViewById(R.id.perm_footer_text);

    }

    /**
     * Only delegates to checkPermissions; no permission is queried here.
     */
    private void refreshPermissions(Context ctx) {
        checkPermissions(ctx);
    }

    /**
     * The first record call, with empty strings and both flags false, acts as a check. The
     * labelled event is built only when that call returns false. Its label joins a suffix chosen
     * by whether the settings flag is non-zero with category.key, and its data joins the short
     * labels for indexes 0, 1 and 2 of the stored step type, which defaults to 0.
     */
    private void checkPermissions(Context ctx) {
        AnalyticsCategory category = AnalyticsCategory.PREMIUM_PAGE;
        // Only records the event when it has not been recorded yet
        if (!Analytics.record(ctx, category, "", "", false, false)) {
            String defaultSuffix = StringDecoder.decode("", "");
            String suffix = AppSettings.getSettingFlag(ctx) != 0 ? StringDecoder.decode("", "") : defaultSuffix;
            String label = StringDecoder.decode("", "") + suffix + StringDecoder.decode("", "") + category.key;
            int stepType = AppSettings.readInt(ctx, StringDecoder.decode("", ""), null, 0);
            Analytics.record(ctx, category, label,
                    StringDecoder.decode("", "") + StepHelper.getTypeLabelShort(stepType, 0)
                            + StringDecoder.decode("", "") + StepHelper.getTypeLabelShort(stepType, 1)
                            + StringDecoder.decode("", "") + StepHelper.getTypeLabelShort(stepType, 2),
                    true, true);
        }

    }

    /**
     * The click listeners are attached before the first render, so the button works as soon as the
     * view is shown.
     */
    private void setupViews(Context ctx) {
        actionLabel = ctx.getString(R.string.btn_upgrade);

        actionButton.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);

        updateLabels(ctx);
    }

    /**
     * Without PREMIUM, the detail and footer views are shown first. The trial branch then shows
     * the subtitle and formats the description with "7" and the price. The no-trial branch hides
     * the subtitle and footer and uses pp_desc with the price only. With PREMIUM, every view
     * except the title is hidden and the button text is left unchanged.
     */
    private void updateLabels(Context ctx) {
        if (!PlanType.isPurchased(ctx, PlanType.PREMIUM)) {
            detailView.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.VISIBLE);

            String priceTag =
                    PurchaseManager.formatPrice(
                            ctx, BillingConstants.mapResponseCode(ctx, 6));

            if (PlanType.isTrialAvailable(ctx, PlanType.PREMIUM)) {
                titleText.setText(R.string.pcc_title);
                subtitleText.setText(R.string.pcc_subtitle);
                subtitleText.setVisibility(View.VISIBLE);
                detailView.setText(ctx.getString(R.string.pcc_sub_desc, String.valueOf(goalValueNumber), priceTag));
            } else {
                titleText.setText(R.string.pcc_title);
                subtitleText.setVisibility(View.INVISIBLE);
                // This uses the fragment's getString, not ctx, so it needs the fragment to be
                // attached.
                detailView.setText(getString(R.string.pp_desc, priceTag));
                footerText.setVisibility(View.INVISIBLE);
            }

            actionButton.setText(actionLabel);
        } else {
            titleText.setText(R.string.pcc_title);
            subtitleText.setVisibility(View.INVISIBLE);
            footerText.setVisibility(View.INVISIBLE);
            detailView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Logs one event, then returns the base class's decision.
     */
    @Override
    public boolean handleBack() {
        AnalyticsReporter
                .instance.logEventPair(getContext(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        NetworkChannelInfo.getFullInfo(getContext()));
        return super.handleBack();
    }

    /**
     * Logs one event each time the screen becomes active again. No state is kept from this.
     */
    @Override
    protected void onActiveAgain() {
        super.onActiveAgain();

        AnalyticsReporter.instance
                .logEventPair(getContext(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        NetworkChannelInfo.getFullInfo(getContext()));
    }

    /**
     * detailView is null before onCreateView, so the guard also skips calls made before the views
     * exist.
     */
    @Override
    public void onFirstShow() {
        super.onFirstShow();

        FragmentActivity a = getActivity();
        if (a == null || detailView == null) {
            return;
        }

        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }

        updateLabels(a);

        if (PlanType.isPurchased(a, PlanType.PREMIUM)) {
            actionButton.setText(a.getString(R.string.restore_purchase));
            ToastHelper.instance.showEmpty(a);
        }
    }

    /**
     * With PREMIUM purchased, hides the detail and footer and switches the button to the
     * go-premium text.
     */
    @Override
    public void onHide() {
        super.onHide();

        FragmentActivity a = getActivity();
        if (a == null || detailView == null) {
            return;
        }

        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }

        if (PlanType.isPurchased(a, PlanType.PREMIUM)) {
            detailView.setVisibility(View.INVISIBLE);
            footerText.setVisibility(View.INVISIBLE);

            actionButton.setText(a.getString(R.string.main_btn_go_premium));
        }
    }

    /**
     * Repeats only the analytics check and does not re-render the labels.
     */
    @Override
    public void onShow() {
        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        refreshPermissions(a);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        Context ctx = inflater.getContext();
        View layout = inflater.inflate(R.layout.fragment_permission, parent, false);

        bindViews(layout);
        refreshPermissions(ctx);
        setupViews(ctx);

        FragmentActivity a = getActivity();
        if (a != null) {
            statusReceiver = new WeakActionReceiver<>(this);
            IntentFilter flt =
                    new IntentFilter(StringDecoder.decode("", ""));
            LocalBroadcaster.getInstance(a).registerReceiver(statusReceiver, flt);
        }

        // State 8 is posted only after the views are set up and the receiver is registered.
        postState(8, null);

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
     * The context comes from the fragment, and both it and the activity must be present.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();

        final Context ctx = getContext();
        final FragmentActivity a = getActivity();

        if (ctx == null || a == null) {
            return;
        }

        if (id == R.id.action_icon_view) {
            AnalyticsReporter
                    .instance.logEventPair(getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            NetworkChannelInfo.getFullInfo(getContext()));

            postClose();
        } else if (id == R.id.action_view) {
            if (a instanceof ContainerActivity) {
                PurchaseManager sm = ((ContainerActivity) a).purchaseManager;
                if (sm != null && sm.isBusy() && PlanType.isPurchased(ctx, PlanType.PREMIUM)) {
                    if (AppSettings.isNotRestricted()) {
                        Log.e(StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""));
                    }
                    return;
                }
            }

            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(a) != ConnectionResult.SUCCESS) {
                PurchaseManager.showInfoDialog(a);
                return;
            }

            if (PlanType.isPurchased(ctx, PlanType.PREMIUM)) {
                postState(10, null);
                return;
            }

            boolean p = PlanType.isTrialAvailable(getContext(), PlanType.PREMIUM);
            String data1 = NetworkChannelInfo.getDeviceChannel(getContext());
            // The suffix depends only on whether a PREMIUM trial is available.
            data1 += p ? StringDecoder.decode("", "") : StringDecoder.decode("", "");

            String data2 = NetworkChannelInfo.getNetworkSummary(getContext());
            if (!TextUtils.isEmpty(data2)) {
                data1 += StringDecoder.decode("", "") + data2;
            }

            AnalyticsReporter.instance.logEventPair(getContext(), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), data1);

            postState(9, 6);
        }
    }

    /**
     * Only a non-null intent whose non-empty action equals the expected decoded string leads to
     * updateLabels.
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
