package steptracker.stepcounter.pedometer.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The week card's chart: one bar a day (today last) for the steps as a share of the goal, a line
 * at the goal, and the goal-reached celebration: today's bar grows to the new count, fireworks
 * play over it, and when the bar is done the main screen hears that the "dialog" is dismissed.
 */
public class WeekGoalView extends FrameLayout {
    public LottieAnimationView ivFireworks;
    public boolean isAnimating;
    public boolean isDismissed;
    private final TextView goalText;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence[] labels = new CharSequence[7];
    private float[] rates = new float[7];
    private int goal;
    private boolean changed;

    public WeekGoalView(Context context) {
        this(context, null);
    }

    public WeekGoalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        barPaint.setColor(Color.argb(90, 255, 255, 255));
        reachedPaint.setColor(Color.rgb(255, 193, 7));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        goalText = new TextView(context);
        goalText.setTextColor(Color.WHITE);
        addView(goalText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        ivFireworks = new LottieAnimationView(context);
        ivFireworks.setVisibility(GONE);
        addView(ivFireworks, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Labels, each day's share of the goal and each day's steps. */
    public void setData(CharSequence[] labels, float[] rates, Float[] values) {
        this.labels = labels;
        this.rates = rates.clone();
        invalidate();
    }

    public void setWeekData(CharSequence[] days, int[] values, int goal) {
        this.labels = days;
        this.goal = goal;
        for (int i = 0; i < 7 && i < values.length; i++) {
            rates[i] = goal > 0 ? values[i] / (float) goal : 0f;
        }
        updateState();
    }

    public void setGoal(int goal) {
        this.goal = goal;
        updateState();
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** Grows the bars in from nothing. */
    public void playAnimation() {
        final float[] target = rates.clone();
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f).setDuration(600);
        anim.addUpdateListener(a -> {
            float f = (Float) a.getAnimatedValue();
            for (int i = 0; i < 7; i++) rates[i] = target[i] * f;
            invalidate();
        });
        anim.start();
    }

    /**
     * Today's steps reached the goal: grows today's bar to steps and celebrates. False when the
     * goal isn't reached or a celebration is running.
     */
    public boolean animateTo(long steps) {
        if (goal <= 0 || steps < goal || isAnimating) {
            return false;
        }
        isAnimating = true;
        isDismissed = false;
        final float from = rates[6];
        final float to = steps / (float) goal;
        goalText.setVisibility(INVISIBLE);
        ValueAnimator grow = ValueAnimator.ofFloat(from, to).setDuration(1200);
        grow.addUpdateListener(a -> {
            rates[6] = (Float) a.getAnimatedValue();
            invalidate();
        });
        grow.addListener(new DismissDialogListener(this));
        ivFireworks.removeAllAnimatorListeners();
        ivFireworks.addAnimatorListener(new HideAnimationOnEndListener(goalText, this));
        post(new AnimationStarter(this));
        grow.start();
        return true;
    }

    /** Shows the goal line's text once no celebration is running. */
    public void updateState() {
        goalText.setText(goal > 0 ? String.valueOf(goal) : "");
        if (!isAnimating) {
            goalText.setVisibility(VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float labelH = labelPaint.getTextSize() * 1.5f;
        float chartH = h - labelH;
        float slot = w / 7f;
        for (int i = 0; i < 7; i++) {
            float share = Math.min(1.2f, Math.max(0f, rates[i]));
            float left = getPaddingLeft() + slot * i + slot * 0.3f;
            float right = left + slot * 0.4f;
            float bottom = getPaddingTop() + chartH;
            float top = bottom - chartH / 1.2f * share;
            canvas.drawRect(left, top, right, bottom, rates[i] >= 1f ? reachedPaint : barPaint);
            if (labels != null && i < labels.length && labels[i] != null) {
                canvas.drawText(labels[i].toString(), left + slot * 0.2f, getPaddingTop() + h - labelH * 0.2f, labelPaint);
            }
        }
    }
}
