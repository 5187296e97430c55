/*
 * Sheet dialog that shows a stored name and a formatted date from preferences, with four tappable
 * views. Each click logs through LogUtils or AnalyticsReporter, performs at most one action (a
 * privacy dialog, a local broadcast or a feedback fragment) and then dismisses. When the sheet
 * stops, a local broadcast is sent unless the privacy dialog was opened, as tracked by clicked.
 */
package app.dialog2;

import app.base.StringDecoder;

import app.dialog4.FeedbackDialogFragment;

import app.util.LocaleUtils;

import app.util.AnalyticsReporter;
import app.util.LogUtils;
import app.util.StepUtils;

import app.broadcast.LocalBroadcaster;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import steptracker.stepcounter.pedometer.R;

public class ShareInfoDialog extends SheetDialog implements View.OnClickListener {
    TextView firstButton;
    TextView secondButton;
    ImageView iconView;
    TextView nameText;
    TextView dateText;
    TextView thirdButton;

    /**
     * Enables fallback values for a missing name or date; it stays false unless
     * StepUtils.isNotRestricted returns true.
     */
    public boolean showDefaultDate;

    /**
     * Only the sheet_share_more click sets this; onStop reads it.
     */
    boolean clicked = false;
    private FragmentActivity activity;

    public ShareInfoDialog(FragmentActivity activity) {
        this(activity, false);
    }

    public ShareInfoDialog(FragmentActivity activity, boolean z) {
        super(activity);
        this.showDefaultDate = false;
        this.activity = activity;
        if (StepUtils.isNotRestricted()) {
            this.showDefaultDate = z;
        }
        // Views are bound and filled before setSheetContentView, so setupContent reaches them
        // through the fields.
        View inflate = LayoutInflater.from(activity).inflate(R.layout.sheet_share, null);
        bindViews(inflate);
        setupContent(activity);
        setSheetContentView(inflate);
    }

    private void bindViews(View view) {
        this.nameText = (TextView) view.findViewById(R.id.sheet_share_name);
        this.dateText = (TextView) view.findViewById(R.id.sheet_share_date);
        this.firstButton = (TextView) view.findViewById(R.id.sheet_share_more);
        this.secondButton = (TextView) view.findViewById(R.id.sheet_share_refresh);
        this.iconView = (ImageView) view.findViewById(R.id.sheet_share_icon);
        this.thirdButton = (TextView) view.findViewById(R.id.sheet_share_setting);
    }

    private String getShareText() {
        return StringDecoder.decode("", "");
    }

    private void setupContent(Context context) {
        String deviceName = StepUtils.getStringPref(context, StringDecoder.decode("", ""));
        boolean isEmpty = TextUtils.isEmpty(deviceName);
        // With fallbacks enabled, an empty or missing name is replaced by a decoded default.
        if (this.showDefaultDate && isEmpty) {
            deviceName = StringDecoder.decode("", "");
        }
        this.nameText.setText(deviceName);
        // 0 is the default passed to getLongSafe; with fallbacks enabled, a 0 time is replaced by
        // the current time.
        long time = StepUtils.getLongSafe(context, StringDecoder.decode("", ""), 0L);
        if (this.showDefaultDate && time == 0) {
            time = System.currentTimeMillis();
        }
        this.dateText.setText(StepUtils.formatLastDateTime(context, time));
        TextView textView3 = this.thirdButton;
        textView3.setText(LocaleUtils.toStyledText(context.getString(RONString.data.__dialog_share_setting__)));
        this.firstButton.setOnClickListener(this);
        this.secondButton.setOnClickListener(this);
        this.iconView.setOnClickListener(this);
        this.thirdButton.setOnClickListener(this);
        // An analytics event is logged each time the dialog is constructed, whether or not it is
        // shown.
        AnalyticsReporter.INSTANCE.logEvent(this.activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        // The icon branch only logs. sheet_share_more marks clicked before opening PrivacyDialog,
        // refresh broadcasts, and settings opens the feedback fragment.
        switch (view.getId()) {
            case R.id.sheet_share_icon:
                LogUtils.logWithSuffix(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), "");
                LogUtils.logFullAlt2(context, StringDecoder.decode("", ""), getShareText(), StringDecoder.decode("", ""), null);
                break;
            case R.id.sheet_share_more:
                this.clicked = true;
                new PrivacyDialog(context).show();
                LogUtils.logWithSuffix(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), "");
                LogUtils.logFullAlt2(context, StringDecoder.decode("", ""), getShareText(), StringDecoder.decode("", ""), null);
                break;
            case R.id.sheet_share_refresh:
                LocalBroadcaster.from(context).send(new Intent(StringDecoder.decode("", "")));
                LogUtils.logWithSuffix(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""), "");
                LogUtils.logFullAlt2(context, StringDecoder.decode("", ""), getShareText(), StringDecoder.decode("", ""), null);
                break;
            case R.id.sheet_share_setting:
                // showSafely needs the hosting activity's support fragment manager, which is why
                // the constructor keeps the FragmentActivity.
                FeedbackDialogFragment.Factory.create(true).showSafely(this.activity.getSupportFragmentManager());
                AnalyticsReporter.INSTANCE.logEvent(this.activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                break;
        }
        // Every click, including ids outside the switch, ends by dismissing the sheet.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on each start, so showing the same instance again logs again.
        LogUtils.logDebug(getContext(), getShareText());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed without opening the privacy dialog
        if (!this.clicked) {
            // Clicks on the icon, refresh or settings views do not set clicked, so they also lead
            // to this broadcast.
            LocalBroadcaster.from(getContext()).send(new Intent(StringDecoder.decode("", "")));
        }
    }

    @Override
    public boolean shouldTrackDismiss() {
        return true;
    }
}
