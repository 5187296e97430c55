/*
 * Builder that applies ThemeIds.dialog_theme to every AlertDialog it creates.
 */
package ui.dialogs;

import res.ThemeIds;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class ThemedDialogBuilder extends AlertDialog.Builder {

    public ThemedDialogBuilder(Context context) {
        super(context, ThemeIds.dialog_theme);

    }

}
