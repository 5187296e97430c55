package app.widget;

import android.view.View;

import app.countdown.SafeClickListener;

/** A click listener that ignores a click coming within 500 ms of the last one it took. */
public abstract class SingleClickListener extends SafeClickListener {

    public abstract void onSingleClick(View v);

    @Override
    public void onSafeClick(View v) {
        onSingleClick(v);
    }
}
