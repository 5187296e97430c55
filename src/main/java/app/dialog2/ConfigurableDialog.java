/*
 * Sheet dialog built from a subclass layout that reports the user's choice as local broadcasts.
 * The constructor inflates the layout and wires the confirm view and the optional cancel view to
 * onClick; show later attaches the kept view. A Config holds the primary and secondary action
 * names plus an int sent as an extra. Confirm broadcasts the primary action; cancel, or a stop
 * with no click at all, broadcasts the secondary one.
 */
package app.dialog2;

import steptracker.stepcounter.pedometer.R;

import app.base.StringDecoder;

import app.broadcast.LocalBroadcaster;

import app.util.LocaleUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

public abstract class ConfigurableDialog extends SheetDialog implements View.OnClickListener {
    protected final Config config;
    /**
     * Any click routed to onClick sets this, so onStop knows a choice was already reported.
     */
    protected boolean actionTaken;
    private View contentView;

    protected static class Config {
        String primaryAction;
        String secondaryAction;
        int themeResId;

        Config() {
        }
    }

    public static abstract class Builder {
        public abstract ConfigurableDialog create(Context context);

        public abstract Config getConfig();

        /**
         * Setters write into whatever Config the subclass returns from getConfig, so it must
         * return the same instance on each call for chained settings to stick.
         */
        public Builder setThemeResId(int i) {
            getConfig().themeResId = i;
            return this;
        }

        public Builder setPrimaryAction(String str) {
            getConfig().primaryAction = str;
            return this;
        }

        public Builder setSecondaryAction(String str) {
            getConfig().secondaryAction = str;
            return this;
        }
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected abstract void inflateContent(View view);

    protected abstract int getLayoutRes();

    private static class DefaultBuilder extends Builder {
        private final Config config = new Config();

        @Override
        public Config getConfig() {
            return this.config;
        }

        @Override
        public ConfigurableDialog create(Context context) {
            return null;
        }

        public DefaultBuilder() {
        }
    }

    public ConfigurableDialog(Context context, String str, String str2) {
        this(context, str, str2, R.style.SheetDialog);
    }

    public ConfigurableDialog(Context context, String str, String str2, int i) {
        // Dialogs built from two strings carry -1 as the extra that sendConfigIntent attaches to
        // the secondary action.
        this(context, new DefaultBuilder().setPrimaryAction(str).setSecondaryAction(str2).setThemeResId(-1).getConfig(), i);
    }

    public ConfigurableDialog(Context context, Config config, int i) {
        super(LocaleUtils.applyLocale(context, true) != null ? LocaleUtils.applyLocale(context, true) : context, i);
        this.config = config;
        this.actionTaken = false;
        // getLayoutRes and inflateContent run inside this constructor, before any subclass field
        // initializers, so they cannot rely on subclass state. The layout must contain
        // sheet_confirm, while sheet_cancel may be absent.
        this.contentView = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        inflateContent(this.contentView);
        View findViewById = this.contentView.findViewById(R.id.sheet_confirm);
        findViewById.setOnClickListener(this);
        View findViewById2 = this.contentView.findViewById(R.id.sheet_cancel);
        if (findViewById2 != null) {
            findViewById2.setOnClickListener(this);
        }
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));
        }
        setCanceledOnTouchOutside(false);
    }

    private void sendConfigIntent() {
        // Nothing is broadcast when the secondary action is null or empty.
        if (!TextUtils.isEmpty(this.config.secondaryAction)) {
            Intent intent = new Intent(this.config.secondaryAction);
            intent.putExtra(StringDecoder.decode("", ""), this.config.themeResId);
            LocalBroadcaster.from(getContext()).send(intent);
        }
    }

    @Override
    public void onClick(View view) {
        this.actionTaken = true;
        int id = view.getId();
        // Cancel sends the secondary action. Confirm runs the subclass hook first, then broadcasts
        // the primary action if one is set. Both dismiss; any other id does nothing beyond marking
        // actionTaken.
        if (id != R.id.sheet_cancel) {
            if (id == R.id.sheet_confirm) {
                onPrimaryAction();
                if (!TextUtils.isEmpty(this.config.primaryAction)) {
                    LocalBroadcaster.from(view.getContext()).send(new Intent(this.config.primaryAction));
                }
                dismiss();
            }
        } else {
            sendConfigIntent();
            dismiss();
        }
    }

    protected void onPrimaryAction() {
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            if (isFullScreen()) {
                // -1 is MATCH_PARENT, so a full-screen sheet fills the window with no dimming
                // behind it.
                window.setLayout(-1, -1);
                window.setDimAmount(0.0f);
            }
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reached when the dialog stops without any button click, such as after a back press.
        if (!this.actionTaken) {
            // Permission dialogs only report on API 29+ and only while the permission is still missing
            if (this instanceof PermissionDialog) {
                if (Build.VERSION.SDK_INT >= 29) {
                    if (ContextCompat.checkSelfPermission(getContext(), StringDecoder.decode("", "")) != 0) {
                        sendConfigIntent();
                    }
                }
            } else {
                sendConfigIntent();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        View view = this.contentView;
        if (view != null) {
            // The stored content is handed to the sheet after super.show, on every call to show.
            setSheetContentView(view);
        }
    }
}
