/*
 * Base for sheet dialogs: the constructor inflates the subclass layout, hands it to initView and
 * installs it as the sheet content; onStart logs a page event and clears the window background,
 * and onStop reports dismissal to the optional listener.
 */
package app.dialog;

import steptracker.stepcounter.pedometer.R;

import app.dialog2.SheetDialog;

import app.util.LogUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

public abstract class BaseDialog extends SheetDialog {
    final DialogListener listener;

    public BaseDialog(Context context, DialogListener listener) {
        super(context);
        this.listener = listener;
        // initView runs inside this super constructor, before the subclass's own field
        // initializers and constructor body, so a subclass field that has an initializer is reset
        // after initView returns.
        View v = LayoutInflater.from(context).inflate(getLayoutId(), null);
        initView(v);
        setSheetContentView(v);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.logPage(getContext(), getEventName());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listener != null) listener.onDismiss();
    }

    protected abstract int getLayoutId();
    protected abstract String getEventName();
    protected abstract void initView(View rootView);
}
