/*
 * Decides whether the app should guide the user to system settings pages for auto-start, app
 * protection and drawing over other apps, then shows a dialog with one row per page that can be
 * opened. Each settings intent comes from IntentProvider and is kept only if it resolves, and the
 * overlay row is dropped once overlay drawing is already allowed. A single shared instance holds
 * the listener, the dialogShowing flag and the pendingGuides counter. The counter starts at 3 and
 * loses one for each hidden row in bindGuideItem and one for each row's first tap in
 * GuideClickListener; when it reaches zero the dialog closes.
 */
package com.cylalor.permissionguide;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class PermissionGuide {

    /**
     * Lazily creates the one shared instance, so the listener, the dialog flag and the counter are
     * kept across calls.
     */
    public static PermissionGuide getInstance() {
        if (instance == null) {
            instance = new PermissionGuide();
        }

        return instance;
    }

    public void showGuideLayout(Context context, int resLayoutId, String eventName) {
        GuideHelper h = new GuideHelper(context);
        h.setLayoutId(resLayoutId);
        h.setEventName(eventName);
    }

    public interface GuideListener {
        void onGuideEvent(String eventName);
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    private GuideListener listener;

    private static PermissionGuide instance;

    /**
     * Returns true only when the context is non-null, the locale is in the fixed list and at least
     * one of the three settings intents resolves. For example, language "zh" with country "HK"
     * returns false before any intent is looked up, while "en" passes for any country.
     */
    public boolean shouldShowGuide(Context context) {
        if (context != null) {
            Configuration sysCon = context.getResources().getConfiguration();
            String language = sysCon.locale.getLanguage();
            String country = sysCon.locale.getCountry();

            // Language Supported
            if (TextUtils.equals(language, "en")
                    || (TextUtils.equals(language, "zh") && TextUtils.equals(country, "TW"))
                    || (TextUtils.equals(language, "zh") && TextUtils.equals(country, "CN"))
                    || (TextUtils.equals(language, "pt") && TextUtils.equals(country, "BR"))
                    || TextUtils.equals(language, "de")
                    || TextUtils.equals(language, "ru")
                    || TextUtils.equals(language, "es")
                    || TextUtils.equals(language, "tr")
                    || TextUtils.equals(language, "uk")) {
                Intent autoStartIntent = getAutoStartIntent(context);
                Intent protectAppIntent = getProtectAppIntent(context);
                Intent popupIntent = getPopupIntent(context);

                // An overlay intent that resolves still counts as nothing to show if overlay
                // drawing is already allowed.
                if (popupIntent != null) {
                    if (canDrawOverlays(context)) {
                        popupIntent = null;
                    }
                }

                return autoStartIntent != null
                        || protectAppIntent != null
                        || popupIntent != null;
            }
        }
        return false;
    }

    /**
     * API 24 and later use the overload that takes flags; older devices fall back to the
     * single-argument form.
     */
    Spanned fromHtml(String text) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * Set true only after show succeeds and cleared in the dismiss listener, so a second call
     * cannot stack another dialog while one is visible.
     */
    private boolean dialogShowing = false;

    public void showGuideDialog(Context context, boolean showAutoStart,
            boolean showProtectApp, boolean showPopup) {
        // The gate re-resolves all three intents whatever the flags say, so it can pass while
        // every requested row is absent; the null check below handles that case.
        boolean idiomSupported = shouldShowGuide(context);
        if (!idiomSupported) {
            return;
        }
        if (dialogShowing) {
            return;
        }

        Intent autoStartIntent = null;
        if (showAutoStart) {
            autoStartIntent = getAutoStartIntent(context);
        }

        Intent protectAppIntent = null;
        if (showProtectApp) {
            protectAppIntent = getProtectAppIntent(context);
        }

        Intent popupIntent = null;
        if (showPopup) {
            popupIntent = getPopupIntent(context);

            if (popupIntent != null) {
                if (canDrawOverlays(context)) {
                    popupIntent = null;
                }
            }
        }

        if (autoStartIntent == null
                && protectAppIntent == null
                && popupIntent == null) {
            return;
        }

        // Reset before binding because bindGuideItem subtracts one for each missing row. If only
        // the popup intent exists, 3 - 2 = 1, so a single tap closes the dialog.
        pendingGuides = 3;

        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.pg_dialog_permission_guide, null);
        final Dialog dialog = new AlertDialog.Builder(context)
                .setView(dialogView).create();

        TextView tvSubtitle = (TextView) dialogView.findViewById(R.id.tv_dialog_sub_title);
        // The app name is wrapped in bold tags and inserted into the subtitle string, then
        // rendered through fromHtml.
        String appName = String.format(Locale.getDefault(),
                "<b>%s</b>",
                context.getString(R.string.app_name));
        String guideInfo = context
                .getString(R.string.pg_permission_dialog_sub_title, appName);
        tvSubtitle.setText(fromHtml(guideInfo));

        View lyAutoStart = dialogView.findViewById(R.id.ly_auto_start);
        ImageView ivAutoStart = (ImageView) dialogView.findViewById(R.id.iv_auto_start);
        ImageView ivAutoStartIcon = (ImageView) dialogView.findViewById(R.id.iv_auto_icon);
        View lyProtectApp = dialogView.findViewById(R.id.ly_protect_app);
        ImageView ivProtectApp = (ImageView) dialogView.findViewById(R.id.iv_protect_app);
        ImageView ivProtectAppIcon = (ImageView) dialogView.findViewById(R.id.iv_protect_icon);
        View lyPopup = dialogView.findViewById(R.id.ly_popup);
        ImageView ivPopup = (ImageView) dialogView.findViewById(R.id.iv_popup);
        ImageView ivPopupIcon = (ImageView) dialogView.findViewById(R.id.iv_popup_icon);
        Button btnClose = (Button) dialogView.findViewById(R.id.btn_close);

        bindGuideItem(context, dialog, lyAutoStart, ivAutoStart, ivAutoStartIcon,
                R.drawable.pg_ic_permission_auto_on, autoStartIntent,
                "PM_GUIDE_AUTO_START_CLICK");
        bindGuideItem(context, dialog, lyProtectApp, ivProtectApp, ivProtectAppIcon,
                R.drawable.pg_ic_permission_protect_on, protectAppIntent,
                "PM_GUIDE_PROTECT_CLICK");
        bindGuideItem(context, dialog, lyPopup, ivPopup, ivPopupIcon,
                R.drawable.pg_ic_permission_pop_on, popupIntent, "PM_GUIDE_OVERLAY_CLICK");

        // Cancelling a Dialog also dismisses it, so the dismiss listener below still clears the
        // flag.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Lets a later showGuideDialog call show the dialog again.
                dialogShowing = false;
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (autoStartIntent != null
                || protectAppIntent != null
                || popupIntent != null) {
            try {
                // Failures to show, such as a context that can no longer host a window, are
                // printed and swallowed; the flag and the "show" event happen only after show
                // returns.
                if (!dialog.isShowing()) {
                    dialog.show();
                    dialogShowing = true;
                    if (listener != null) {
                        listener.onGuideEvent("show");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each of the three getters returns the provider's intent only when it resolves to an
     * activity, and null otherwise; null is what makes bindGuideItem hide the matching row.
     */
    public Intent getAutoStartIntent(Context context) {
        Intent intent = IntentProvider.getInstance().getAutoStartIntent(context);
        if (!IntentProvider.isResolvable(context, intent)) {
            intent = null;
        }
        return intent;
    }

    public Intent getProtectAppIntent(Context context) {
        Intent intent = IntentProvider.getInstance().getProtectAppIntent(context);
        if (!IntentProvider.isResolvable(context, intent)) {
            intent = null;
        }
        return intent;
    }

    public Intent getPopupIntent(Context context) {
        Intent intent = IntentProvider.getInstance().getPopupIntent(context);
        if (!IntentProvider.isResolvable(context, intent)) {
            intent = null;
        }
        return intent;
    }

    /**
     * Counts the visible rows not yet tapped; it is shared by every row listener of the current
     * dialog.
     */
    int pendingGuides = 3;

    /**
     * For a present intent, reads the "layout_id" extra (-1 when absent) to choose how a tap
     * launches settings, and attaches a listener. For a null intent, it hides the row and removes
     * it from the pending count.
     */
    private void bindGuideItem(
            Context context,
            Dialog dialog,
            View lyItem, ImageView ivAction,
            ImageView ivSettingIcon,
            int settingCheckedIconRes,
            Intent intent,
            String eventName) {
        if (intent != null) {
            int layoutId = intent.getIntExtra("layout_id", -1);
            ivAction.setEnabled(false);
            lyItem.setOnClickListener(new GuideClickListener(context,
                    layoutId,
                    lyItem,
                    intent,
                    dialog,
                    ivAction,
                    ivSettingIcon,
                    settingCheckedIconRes,
                    eventName));
        } else {
            pendingGuides--;
            lyItem.setVisibility(View.GONE);
        }
    }

    /**
     * One instance per visible row; it launches that row's settings page and marks the row done
     * after a short delay.
     */
    class GuideClickListener implements View.OnClickListener {

        private Context context;
        private Intent intent;
        private View itemView;
        private ImageView statusIcon;
        private ImageView iconView;
        private Dialog dialog;
        private int layoutId;
        private String eventName;
        private int checkedIconRes;
        /**
         * Makes sure repeated taps on the same row decrement pendingGuides only once.
         */
        private boolean counted;

        public GuideClickListener(
                Context context,
                int layoutId,
                View itemView,
                Intent intent,
                Dialog dialog,
                ImageView statusIcon,
                ImageView iconView,
                int checkedIconRes,
                String eventName) {
            this.dialog = dialog;
            this.intent = intent;
            this.layoutId = layoutId;
            this.eventName = eventName;
            this.statusIcon = statusIcon;
            this.itemView = itemView;
            this.checkedIconRes = checkedIconRes;
            this.iconView = iconView;
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            // Without a layout id, the settings intent is started directly. Otherwise it travels
            // as the "intent" extra of OuterPermissionActivity, and FLAG_ACTIVITY_NEW_TASK lets
            // the start work from a context that is not an Activity.
            if (layoutId == -1) {
                try {
                    itemView.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent startIntent = new Intent(itemView.getContext(),
                        OuterPermissionActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.putExtra("intent", intent);
                try {
                    itemView.getContext().startActivity(startIntent);
                } catch (Exception e) {
                    // Launch failures are ignored and the guide stays open
                }
            }
            // The row's event name is reported whether or not the launch succeeded.
            if (listener != null) {
                listener.onGuideEvent(eventName);
            }

            // After 300 ms the row shows its checked icons and counts as done. With two visible
            // rows the counter starts at 2, and the second distinct tap brings it to 0 and
            // dismisses the dialog.
            statusIcon.postDelayed(new Runnable() {

                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    statusIcon.setImageResource(R.drawable.pg_ic_permission_checked);
                    iconView.setImageResource(checkedIconRes);
                    if (!counted) {
                        counted = true;
                        pendingGuides--;
                    }
                    if (pendingGuides == 0) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }, 300);

        }

    }

    /**
     * On API 23 and later, defers to Settings.canDrawOverlays. On API 19–22 it reflectively calls
     * AppOpsManager.checkOpNoThrow with op 24, the calling uid and the package name, and treats
     * only MODE_ALLOWED as granted. Older devices, and any reflective failure, leave the result
     * true, which hides the overlay row.
     */
    private static boolean canDrawOverlays(Context context) {
        // The application context is used for the system service and package name.
        context = context.getApplicationContext();
        boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            result = Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // AppOpsManager added since API 19
            AppOpsManager manager = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            Method dispatchMethod = null;
            try {
                if (Build.VERSION.SDK_INT >= 19) {
                    dispatchMethod = AppOpsManager.class.getMethod(
                            "checkOpNoThrow", new Class[]{int.class,
                                    int.class, String.class});
                }
                dispatchMethod.setAccessible(true);
                int mode = (int) dispatchMethod.invoke(
                        manager,
                        24,
                        Binder.getCallingUid(),
                        context.getPackageName());
                result = (mode == AppOpsManager.MODE_ALLOWED);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
