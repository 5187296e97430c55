package app.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Shows and hides the soft keyboard for an input view. */
public class KeyboardUtils {

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = imm(context);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = imm(context);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The keyboard covers part of the window: the visible frame is well short of the root. */
    public static boolean isKeyboardVisible(View view) {
        if (view == null) {
            return false;
        }
        View root = view.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int hidden = root.getHeight() - visible.bottom;
        return hidden > root.getHeight() * 0.15f;
    }

    public static boolean isKeyboardShowing(View view) {
        return isKeyboardVisible(view);
    }

    public static boolean isInputFocused(View view) {
        return view instanceof EditText && view.hasFocus();
    }
}
