/*
 * Supplies a guide component: a full-width, white, centred hint text placed just above a target
 * view. Its top margin is the target's window position minus 48 dp, clamped at zero.
 */
package feedback;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import steptracker.stepcounter.pedometer.R;
import tour.GuideBuilder;
import tour.GuideTarget;

/** The water guide's hint, written just above the card it points at. */
public class GuideEffectA implements GuideBuilder.Component {
    private final View target;

    public GuideEffectA(View target) {
        this.target = target;
    }

    @Override
    public View getView(GuideTarget layer) {
        TextView hint = new TextView(layer.getContext());
        hint.setText(R.string.water_guide_tap_cup);
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int[] loc = new int[2];
        target.getLocationInWindow(loc);
        // For example, at density 2 with the target's top at 500 px, the margin is 500 - 96 = 404
        // px. A target within 48 dp of the window top gets 0 rather than a negative margin.
        lp.topMargin = Math.max(0, loc[1] - (int) (48 * layer.getResources().getDisplayMetrics().density));
        hint.setLayoutParams(lp);
        return hint;
    }
}
