/*
 * Base activity that reports window focus to a FocusNotifier, which onCreate builds around a
 * WindowFocusHelper attached to the activity. Focus is passed on directly from
 * onWindowFocusChanged. Subclasses that opt in through shouldTrackLayout also get a report 150 ms
 * after the last decor layout change, but only while the activity is active. The activity also
 * records its paused state and whether a content view was set, which setImmersiveMode checks
 * before requesting fresh insets.
 */
package app.base;

import app.systembars.DisplayUtils;
import app.systembars.FocusListener;
import app.systembars.FocusNotifier;
import app.systembars.WindowFocusHelper;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

public class BaseActivity extends AppCompatActivity implements FocusListener {

    public boolean paused = false;

    private FocusNotifier focusHelper;
    private View.OnLayoutChangeListener layoutListener = null;

    protected boolean immersive = false;
    protected WindowFocusHelper eventDispatcher = new WindowFocusHelper();
    private boolean hasContentView;

    private Runnable focusRunnable = null;
    private void scheduleFocusUpdate() {
        if (getWindow() == null) {
            return;
        }

        // The runnable is built once and kept, so removeCallbacks receives the same instance that
        // was posted; a new method reference each time would not match, and earlier posts would
        // still run.
        if (focusRunnable == null) {
            focusRunnable = this::onFocusUpdate;
        }
        // Removing any pending post before reposting debounces bursts: layouts at 0, 50 and 100 ms
        // give a single focus update at 250 ms.
        getWindow().getDecorView().removeCallbacks(focusRunnable);
        getWindow().getDecorView().postDelayed(focusRunnable,150);
    }

    private void onLayoutChanged(View v, int l, int t, int r, int b, int l0, int t0, int r0, int b0) {
        scheduleFocusUpdate();
    }

    public void onFocusUpdate(){
        // The report is skipped while paused, finishing or destroyed, and also before onCreate has
        // built focusHelper.
        if(focusHelper != null && isActive()){
            focusHelper.notifyFocusChanged(this,hasWindowFocus());
        }
    }

    public boolean isActive() {
        return !paused && !isFinishing() && !isDestroyed();
    }

    public boolean isImmersiveMode() {
        return immersive;
    }

    // Override in subclass to enable layout tracking
    protected boolean shouldTrackLayout(){
        return false;
    }


    public void setImmersiveMode(boolean immersive){
        this.immersive  = immersive;
        DisplayUtils.applyImmersive(this,immersive);

        // Insets are requested only after a setContentView override has set hasContentView, and
        // only if getContentViewId names a view in the layout.
        if(hasContentView){
            // Find content view
            View contentView = findViewById(getContentViewId());
            if(contentView != null){
                ViewCompat.requestApplyInsets(contentView);
            }
        }

    }

    // Override to return the id of the content view
    public int getContentViewId(){
        // The default -1 is View.NO_ID, which findViewById does not match, so setImmersiveMode
        // skips the insets request unless a subclass overrides this.
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventDispatcher.attach(this);
        focusHelper = new FocusNotifier(this, eventDispatcher);




        // Track layout changes only when subclass opts in
        if (shouldTrackLayout() && getWindow() != null) {
            // The listener is kept in a field so onDestroy can remove the same instance.
            layoutListener = this::onLayoutChanged;
            getWindow().getDecorView().addOnLayoutChangeListener(layoutListener);
        }
    }

    @Override
    protected void onDestroy() {
        // The queued focus runnable and the layout listener are removed from the decor view before
        // super.onDestroy. The dispatcher is detached only after super finishes.
        if (getWindow() != null && focusRunnable != null) {
            getWindow().getDecorView().removeCallbacks(focusRunnable);
        }

        if (getWindow() != null && layoutListener != null) {
            getWindow().getDecorView().removeOnLayoutChangeListener(layoutListener);
        }

        super.onDestroy();
        eventDispatcher.detach(this);
    }




    @Override
    protected void onPause() {
        // isActive reads this flag, so debounced focus reports are suppressed between onPause and
        // onResume.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Unlike the debounced path, this direct report is not gated by isActive, so it also fires
        // while paused.
        if(focusHelper != null){
            focusHelper.notifyFocusChanged(this,hasFocus);
        }
    }

    // Intercept setContentView calls
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        hasContentView = true;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        hasContentView = true;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        hasContentView = true;
    }


}
