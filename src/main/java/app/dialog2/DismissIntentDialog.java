/*
 * Notification sheet in the dark sheet style that broadcasts its target action locally when it is
 * dismissed while still unhandled.
 */
package app.dialog2;

import app.base.StringDecoder;
import steptracker.stepcounter.pedometer.R;

import app.broadcast.LocalBroadcaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

public class DismissIntentDialog extends NotificationDialog implements View.OnClickListener {
    @Override
    protected int getLayoutRes() {
        return R.layout.sheet_notification;
    }

    @Override
    public boolean isAutoDismiss() {
        return false;
    }

    /**
     * The dismiss listener is installed here, so a later setOnDismissListener call would replace
     * it.
     */
    public DismissIntentDialog(Context context, boolean z, String str, boolean z2, String str2) {
        super(context, z, str, z2, str2, R.style.SheetDarkDialog);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Forwards the target action when the dialog goes away without being handled
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DismissIntentDialog dismissIntentDialog = DismissIntentDialog.this;
                // All three checks must pass: handled is false, the dismissed dialog is this type,
                // and targetAction is non-empty. The intent is restricted to a package name taken
                // from StringDecoder.
                if (!dismissIntentDialog.handled && (dialogInterface instanceof DismissIntentDialog) && !TextUtils.isEmpty(dismissIntentDialog.targetAction)) {
                    LocalBroadcaster.from(((DismissIntentDialog) dialogInterface).getContext()).send(new Intent(DismissIntentDialog.this.targetAction).setPackage(StringDecoder.decode("", "")));
                }
            }
        });
    }
}
