/*
 * Collects the settings of one guide through chained setters. build hands this builder itself to
 * GuideDialog, which reads its fields when show runs, so setter calls made before show still
 * count.
 */
package tour;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Builds a GuideDialog that points the user at one view. */
public class GuideBuilder {
    /** A view laid over the guide layer beside the target (a hint, an arrow ...). */
    public interface Component {
        /**
         * Called from show with the layer being built. A null view is skipped, and views are added
         * in the order their components were added, so later ones sit on top.
         */
        View getView(GuideTarget layer);
    }

    public interface Callback {
        void onShown();

        void onTargetClicked();

        void onDismiss();
    }

    View targetView;
    /**
     * Alpha, 0 to 255, of the black dim laid over the page; 150 unless set.
     */
    int alpha = 150;
    boolean overlayTarget;
    boolean outsideTouchable;
    /**
     * When true, a tap on the target dismisses the guide after onTargetClicked.
     */
    boolean autoDismiss = true;
    /**
     * When false, taps on the target are ignored.
     */
    boolean targetTouchable = true;
    boolean showPointer;
    /**
     * An animation resource, where 0 means none. It plays only when showPointer is also true, and
     * then on every component view.
     */
    int pointerAnim;
    float cornerRadius;
    int padding;
    Callback callback;
    final List<Component> components = new ArrayList<>();

    public GuideBuilder setTargetView(View view) {
        targetView = view;
        return this;
    }

    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public GuideBuilder setOverlayTarget(boolean overlay) {
        overlayTarget = overlay;
        return this;
    }

    public GuideBuilder setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        return this;
    }

    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public GuideBuilder setTargetTouchable(boolean touchable) {
        targetTouchable = touchable;
        return this;
    }

    public GuideBuilder setShowPointer(boolean show) {
        showPointer = show;
        return this;
    }

    public GuideBuilder setPointerAnim(int animRes) {
        pointerAnim = animRes;
        return this;
    }

    public GuideBuilder setCornerRadius(float radius) {
        cornerRadius = radius;
        return this;
    }

    public GuideBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public GuideBuilder setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public GuideDialog build() {
        return new GuideDialog(this);
    }
}
