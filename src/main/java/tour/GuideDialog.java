/*
 * Builds the GuideTarget layer from the builder's settings when shown. It turns the taps the layer
 * reports into callbacks and dismissal according to the builder's flags. A non-null layer is what
 * marks the guide as showing.
 */
package tour;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

/**
 * The guide shown over an activity: a GuideTarget layer added last to the window's decor view
 * (where HomeFragment finds it to move the hole), removed again on dismiss.
 */
public class GuideDialog {
    private final GuideBuilder builder;
    private GuideTarget layer;

    GuideDialog(GuideBuilder builder) {
        this.builder = builder;
    }

    public void show(Activity activity) {
        // A second show while showing, or an activity without a window, does nothing.
        if (layer != null || activity == null || activity.getWindow() == null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        layer = new GuideTarget(activity);
        layer.dialog = this;
        layer.configure(builder.alpha, builder.cornerRadius, builder.padding);
        if (builder.targetView != null) {
            int[] loc = new int[2];
            // The target's place is measured only once, here. If the target moves later, the hole
            // stays put unless setTargetRect is called again.
            builder.targetView.getLocationInWindow(loc);
            layer.setTargetRect(new Rect(loc[0], loc[1], loc[0] + builder.targetView.getWidth(),
                    loc[1] + builder.targetView.getHeight()));
        }
        for (GuideBuilder.Component component : builder.components) {
            View view = component.getView(layer);
            if (view != null) {
                layer.addView(view);
                if (builder.showPointer && builder.pointerAnim != 0) {
                    view.startAnimation(AnimationUtils.loadAnimation(activity, builder.pointerAnim));
                }
            }
        }
        // Being the decor view's last child puts the layer above everything else in the window.
        decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.callback != null) builder.callback.onShown();
    }

    void onTouch(boolean onTarget) {
        // A tap on the target while targetTouchable is false, or a tap outside while
        // outsideTouchable is false, is consumed by the layer without any callback.
        if (onTarget && builder.targetTouchable) {
            if (builder.callback != null) builder.callback.onTargetClicked();
            if (builder.autoDismiss) dismiss();
        } else if (!onTarget && builder.outsideTouchable) {
            dismiss();
        }
    }

    public boolean isShowing() {
        return layer != null;
    }

    public void dismiss() {
        if (layer == null) return;
        ViewGroup parent = (ViewGroup) layer.getParent();
        if (parent != null) parent.removeView(layer);
        // The layer is cleared before onDismiss runs, so the callback sees isShowing false and a
        // second dismiss does nothing.
        layer = null;
        if (builder.callback != null) builder.callback.onDismiss();
    }
}
