/*
 * The corners are rounded by clipping the view to its outline, not by changing the image. Nothing
 * is rounded until setCornerSize is called. The outline is read from the view's size each time it
 * is needed, so the radius holds after a resize.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose corners are rounded to a size in dp.
 */
public class RoundCornerImageView extends AppCompatImageView {

    private float cornerPx;

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerSize(int cornerDp) {
        // 8 dp at density 3 gives a 24 px radius.
        cornerPx = cornerDp * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerPx);
            }
        });
        setClipToOutline(true);
        invalidate();
    }
}
