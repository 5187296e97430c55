/*
 * Lays itself over the window's decor view as a card, centred across the decor just below an
 * anchor view. attachTo must run before show, which reads both views' window positions at that
 * moment and adds the card to the decor; dismiss detaches it from any parent.
 */
package cj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A card laid over the screen just below an anchor view, taking a share of the screen's width,
 * such as the invitation to the daily workouts under the Today page's daily tab.
 */
public class InviteBubble extends FrameLayout {
    private View anchor;
    private int marginTop;
    private double widthPercent = 1.0;

    public InviteBubble(Activity activity) {
        super(activity);
    }

    public void attachTo(View anchor, int marginTop) {
        this.anchor = anchor;
        this.marginTop = marginTop;
    }

    public void setWidthPercent(double widthPercent) {
        this.widthPercent = widthPercent;
    }

    public void setContent(View content, int paddingHorizontal, int paddingVertical) {
        removeAllViews();
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        addView(content);
    }

    public void show(Window window) {
        ViewGroup decor = (ViewGroup) window.getDecorView();
        int[] anchorPos = new int[2];
        int[] decorPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        decor.getLocationInWindow(decorPos);
        int width = (int) (decor.getWidth() * widthPercent);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, -2);
        // Equal side margins centre the card: a 1080 px decor at 0.8 gives an 864 px card with 108
        // px on each side.
        params.leftMargin = (decor.getWidth() - width) / 2;
        params.topMargin = anchorPos[1] - decorPos[1] + anchor.getHeight() + marginTop;
        // Detaching first lets show run again while the card is shown, since adding a view that
        // already has a parent throws.
        dismiss();
        decor.addView(this, params);
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
