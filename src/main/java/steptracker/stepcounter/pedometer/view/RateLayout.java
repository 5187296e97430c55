/*
 * Each of the five square ImageViews gets a click handler that sets the rating to the star's
 * 1-based place and then calls the listener. setStarValue is the only path that changes the
 * rating, and it stores the value and marks each star selected or not. How a lit star looks
 * therefore comes from the view's selected state. The listener runs after the value is stored, so
 * getStarValue already returns the new rating inside onRateClick.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Five stars in a row: a tap on the n-th star sets the value n and lights stars 1..n. */
public class RateLayout extends LinearLayout {

    public interface ClickListener {
        void onRateClick(int rating);
    }

    private final ImageView[] stars = new ImageView[5];
    private int starValue = 0;
    private ClickListener clickListener;

    public RateLayout(Context context) {
        this(context, null);
    }

    public RateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 40 dp in pixels: at density 2.0 each star is 80 by 80 px.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < stars.length; i++) {
            // Copied into a final local so each lambda keeps its own value from 1 to 5.
            final int value = i + 1;
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.ic_rate_star);
            star.setOnClickListener(v -> {
                setStarValue(value);
                if (clickListener != null) {
                    clickListener.onRateClick(value);
                }
            });
            addView(star, new LayoutParams(size, size));
            stars[i] = star;
        }
        // Starts with every star unselected.
        setStarValue(0);
    }

    public int getStarValue() {
        return starValue;
    }

    public void setStarValue(int value) {
        // Clamped to 0..5, so 7 stores 5 and -1 stores 0; calling this from code does not call the
        // listener.
        starValue = Math.max(0, Math.min(stars.length, value));
        for (int i = 0; i < stars.length; i++) {
            // For a value of 3, stars 0 to 2 are selected and stars 3 and 4 are not.
            stars[i].setSelected(i < starValue);
        }
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }
}
