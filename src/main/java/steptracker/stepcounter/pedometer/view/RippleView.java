/*
 * Plays a short ripple highlight inside a FrameLayout or RelativeLayout: addRipple inserts a
 * RippleView sized like the container, and setAnimator grows a filled circle from its centre to a
 * quarter of the container width over 400 ms. When each ripple ends the radius resets and
 * RippleRepeater starts the next one a second later; after the third the view removes itself from
 * its parent. The animators reach radius and bgAlpha through the @Keep accessors. The listeners
 * and the repeater hold the view weakly and skip their work once it is collected, the repeater
 * also once it is detached.
 */
package steptracker.stepcounter.pedometer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import java.lang.ref.WeakReference;

public class RippleView extends View
{

    /**
     * Shared by all instances and not changed here; while true the ripple gets strokeColor as
     * background, sits behind the other children, and the bgAlpha fades are skipped.
     */
    private static boolean fillBackground = true;
    private int fillColor = Color.parseColor("#3D567F");
    private int strokeColor = Color.parseColor("#193668");

    private Paint paint;
    private float radius;
    private int viewWidth;
    private int viewHeight;
    /**
     * Container width taken in addRipple; each ripple grows to a quarter of it, and detach resets
     * it to 0.
     */
    private int maxRadius;
    private int bgAlpha;
    RippleRepeater repeater;
    private boolean attached = false;
    /**
     * Counts started ripples; the end of the third one stops the cycle.
     */
    private int rippleCount;

    public RippleView(Context context)
    {
        super(context);
        initPaint();
    }

    /**
     * Reads the container size now, so before layout both are 0 and the ripple gets no size or
     * radius.
     */
    public static void addRipple(View targetView)
    {
        int width = targetView.getWidth();
        int height = targetView.getHeight();
        ViewGroup.MarginLayoutParams lp;
        ViewGroup parent;
        // Only these two containers get layout params; any other is logged and left unchanged.
        if (targetView instanceof FrameLayout)
        {
            lp = new FrameLayout.LayoutParams(width, height);
        }
        else if (targetView instanceof RelativeLayout)
        {
            lp = new RelativeLayout.LayoutParams(width, height);
        }
        else
        {
            Log.e("RippleView", "unknown container");
            return;
        }
        parent = (ViewGroup) targetView;
        int count = parent.getChildCount();

        // Only the first RippleView found is removed, so a new call replaces a running ripple
        // rather than stacking another.
        for (int i = 0; i < count; i++)
        {
            View child = parent.getChildAt(i);
            if (child instanceof RippleView)
            {
                parent.removeView(child);
                break;
            }
        }
        RippleView rippleView = new RippleView(targetView.getContext());
        rippleView.setClickable(true);
        rippleView.maxRadius = targetView.getWidth();
        rippleView.repeater = new RippleRepeater(rippleView);

        if (fillBackground)
        {
            rippleView.setBackgroundColor(rippleView.strokeColor);
        }
        // with a filled background the ripple goes below the other children
        parent.addView(rippleView, (!fillBackground)? -1: 0, lp);
        RippleView.setAnimator(rippleView);
    }

    /** Takes the ripples out of a row that is rebound or tapped, so a highlight shows only once. */
    public static void resetRipple(ViewGroup parent)
    {
        // Walks backwards so removing a child does not shift the ones still to be checked.
        for (int i = parent.getChildCount() - 1; i >= 0; i--)
        {
            if (parent.getChildAt(i) instanceof RippleView)
            {
                parent.removeViewAt(i);
            }
        }
    }

    /**
     * Fades a grey background (180 in each channel) from one alpha to the other over 200 ms; 64 is
     * about a quarter opaque.
     */
    public static void animateBgAlpha(final RippleView view, int from, int to)
    {
        final WeakReference<RippleView> viewRef = new WeakReference<RippleView>(view);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(view, "bgAlpha", from, to)
                .setDuration(200);

        alphaAnimator.setInterpolator(new LinearInterpolator());

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                RippleView view = viewRef.get();
                if (view == null)
                {
                    return;
                }
                view.setBackgroundColor(Color.argb((Integer) animation.getAnimatedValue("bgAlpha"), 180, 180, 180));
            }
        });
        alphaAnimator.start();
    }

    private void initPaint()
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(fillColor);
    }

    private int measureHeight(int measureSpec)
    {
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // When the parent gives only a maximum, the height is 50 dp, 150 px at density 3, whatever
        // that maximum is; otherwise the spec size is used.
        if (specModel == MeasureSpec.AT_MOST)
        {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        }
        return specSize;
    }

    private int measureWidth(int measureSpec)
    {
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // An AT_MOST width becomes the full screen width, whatever the limit is.
        if (specModel == MeasureSpec.AT_MOST)
        {
            return getResources().getDisplayMetrics().widthPixels;
        }
        return specSize;
    }

    private static void setAnimator(final RippleView view)
    {
        final WeakReference<RippleView> viewRef = new WeakReference<RippleView>(view);

        view.rippleCount++;
        // Integer division: a 1080 px container gives a 270 px final radius, set frame by frame
        // through setRadius.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(view, "radius", 0, view.maxRadius/4)
                .setDuration(400);

        scaleAnimator.setInterpolator(new LinearInterpolator());

        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                RippleView view = viewRef.get();
                if (view == null)
                {
                    return;
                }

                // The setter does not redraw, so each frame asks for one.
                view.postInvalidate();
            }
        });
        scaleAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {
                RippleView view = viewRef.get();
                if (view == null)
                {
                    return;
                }
                if (!fillBackground)
                {
                    animateBgAlpha(view, 0, 64);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                RippleView view = viewRef.get();
                if (view == null)
                {
                    return;
                }
                if (!fillBackground)
                {
                    animateBgAlpha(view, 64, 0);
                }
                view.setRadius(0);
                view.postInvalidate();
                // The next ripple is posted before the count check; after the third ripple the
                // branch below cancels that post again.
                view.postDelayed(view.repeater, 1000);

                // after three ripples the view stops and removes itself
                if (view.rippleCount >= 3 && view.repeater != null)
                {
                    view.removeCallbacks(view.repeater);
                    view.repeater = null;
                    view.rippleCount = 0;
                    ViewParent parent = view.getParent();
                    if (parent instanceof ViewGroup)
                    {
                        ((ViewGroup) parent).removeView(view);
                    }
                }
            }
        });
        scaleAnimator.start();
    }

    @Keep
    public int getBgAlpha()
    {
        return bgAlpha;
    }

    @Keep
    public float getRadius()
    {
        return radius;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        attached = false;
        // Clears the cycle state; a repeater still pending finds attached false and does nothing.
        rippleCount = 0;
        maxRadius = 0;
        repeater = null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The centre uses integer halves of the size stored in onSizeChanged.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = getHeight();
        viewWidth = getWidth();
    }

    @Keep
    public void setBgAlpha(int bgAlpha)
    {
        this.bgAlpha = bgAlpha;
    }

    @Keep
    public void setRadius(float radius)
    {
        this.radius = radius;
    }

    /**
     * Holds the view weakly so a pending post does not keep it alive, and does nothing once the
     * view is collected or detached.
     */
    static class RippleRepeater implements Runnable
    {
        final WeakReference<RippleView> viewRef;

        public RippleRepeater(RippleView view)
        {
            viewRef = new WeakReference<RippleView>(view);
        }

        @Override
        public void run()
        {
            RippleView view = viewRef.get();
            if (view == null || !view.attached)
            {
                return;
            }
            setAnimator(view);
        }
    }
}
