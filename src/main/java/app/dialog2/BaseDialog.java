/*
 * Base alert dialog whose subclasses supply a layout id and two hooks. onCreate inflates the
 * layout, lets the subclass find its views, builds the dialog, binds data, and sends a local
 * broadcast the first time it runs.
 */
package app.dialog2;

import app.base.StringDecoder;

import app.broadcast.LocalBroadcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import steptracker.stepcounter.pedometer.R;

public abstract class BaseDialog extends AlertDialog {
    private boolean firstShow;

    abstract void bindData();

    abstract int getLayoutId();

    abstract void initViews();

    protected BaseDialog(Context context) {
        super(context);
        this.firstShow = false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // setView must come before super.onCreate, because the alert layout is built from the view
        // set here.
        setView(LayoutInflater.from(getContext()).inflate(getLayoutId(), null));
        initViews();
        super.onCreate(bundle);
        bindData();
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.background_dialog_colorful);
        }
        if (!this.firstShow) {
            LocalBroadcaster.from(getContext()).send(new Intent(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), false));
        }
        this.firstShow = true;
    }
}
