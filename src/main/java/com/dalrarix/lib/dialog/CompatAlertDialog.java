/*
 * AlertDialog subclass whose nested builder applies the library's lib_v7_alert_dialog_theme style
 * to every dialog it builds.
 */
package com.dalrarix.lib.dialog;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;

import com.dalrarix.lib.R;

public class CompatAlertDialog extends AlertDialog {

    protected CompatAlertDialog() {
        super(null);
    }

    public static class CompatBuilder extends AlertDialog.Builder {
        public CompatBuilder(Context context) {
            super(context, R.style.lib_v7_alert_dialog_theme);
        }
    }
}
