/*
 * setBmiValue and setUserNoSetWeight store state and call update. update sets the range name in
 * the child TextView bmi_band and asks for a redraw. The band and marker are painted in
 * dispatchDraw after the children, so they sit over any child in that area. A BMI of 0 or less
 * counts as unknown, the same as no weight.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The BMI card: a band of the four BMI ranges (under 18.5, under 25, under 30, 30 and over) drawn
 * along its bottom with a marker at the user's BMI, and the name of the range the BMI falls in.
 * Without a stored weight no marker or range is shown.
 */
public class HealthBMILayout extends LinearLayout {
    /**
     * The band covers BMI 15 to 40; xOf pins values outside it to the ends.
     */
    private static final float MIN_BMI = 15f;
    private static final float MAX_BMI = 40f;
    private static final float[] LIMITS = {18.5f, 25f, 30f};
    private static final int[] COLORS = {Color.parseColor("#FF42A5F5"), Color.parseColor("#FF66BB6A"),
            Color.parseColor("#FFFFA726"), Color.parseColor("#FFEF5350")};
    private static final int[] BAND_NAMES = {R.string.bmi_underweight, R.string.bmi_normal,
            R.string.bmi_overweight, R.string.bmi_obese};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float bmi;
    private boolean weightNotSet;

    public HealthBMILayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    /** The range index of a BMI: 0 underweight, 1 normal, 2 overweight, 3 obese. */
    public static int bandOf(float bmi) {
        int band = 0;
        // Each limit belongs to the higher range: 18.5 gives 1, 24.9 gives 1, 25 gives 2 and 30
        // gives 3.
        while (band < LIMITS.length && bmi >= LIMITS[band]) {
            band++;
        }
        return band;
    }

    public void setUserNoSetWeight(boolean weightNotSet) {
        this.weightNotSet = weightNotSet;
        update();
    }

    public void setBmiValue(float bmi) {
        this.bmi = bmi;
        update();
    }

    private void update() {
        // Looked up on every update; if no such child exists the text is skipped but the redraw
        // still happens.
        TextView bandView = findViewById(R.id.bmi_band);
        if (bandView != null) {
            // Unknown when no weight is set or the BMI is not positive, and the range text is
            // emptied.
            boolean known = !weightNotSet && bmi > 0;
            bandView.setText(known ? getContext().getString(BAND_NAMES[bandOf(bmi)]) : "");
        }
        invalidate();
    }

    private float xOf(float value) {
        // Maps BMI onto the padded width: 25 gives (25 - 15) / 25 = 0.4 of the way across.
        float fraction = (Math.max(MIN_BMI, Math.min(MAX_BMI, value)) - MIN_BMI) / (MAX_BMI - MIN_BMI);
        return getPaddingLeft() + fraction * (getWidth() - getPaddingLeft() - getPaddingRight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float bottom = getHeight() - getPaddingBottom();
        // A band 6 dp tall resting on the bottom padding.
        float top = bottom - 6 * density;
        float start = MIN_BMI;
        for (int i = 0; i < COLORS.length; i++) {
            // Four colours but three limits, so the last range ends at MAX_BMI: 15–18.5, 18.5–25,
            // 25–30 and 30–40.
            float end = i < LIMITS.length ? LIMITS[i] : MAX_BMI;
            paint.setColor(COLORS[i]);
            canvas.drawRect(xOf(start), top, xOf(end), bottom, paint);
            start = end;
        }
        if (!weightNotSet && bmi > 0) {
            paint.setColor(Color.WHITE);
            // A 4 dp marker centred 6 dp above the band, at the clamped x of the BMI.
            canvas.drawCircle(xOf(bmi), top - 6 * density, 4 * density, paint);
        }
    }
}
