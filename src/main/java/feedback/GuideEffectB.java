/*
 * Supplies a guide component: a 40 dp pointer image, centred horizontally on the layer's target
 * rectangle and starting at its vertical middle.
 */
package feedback;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import steptracker.stepcounter.pedometer.R;
import tour.GuideBuilder;
import tour.GuideTarget;

/** The guide's pointer, a hand over the middle of the target hole. */
public class GuideEffectB implements GuideBuilder.Component {
    @Override
    public View getView(GuideTarget layer) {
        ImageView pointer = new ImageView(layer.getContext());
        pointer.setImageResource(R.drawable.guide_pointer);
        int size = (int) (40 * layer.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
        lp.leftMargin = layer.getTargetRect().centerX() - size / 2;
        // Only the top edge sits at centerY, so the image hangs below the target's middle instead
        // of being centred on it.
        lp.topMargin = layer.getTargetRect().centerY();
        pointer.setLayoutParams(lp);
        return pointer;
    }
}
