/*
 * Dims the screen except a circular hole around a target view, and draws a curved arrow from the
 * first child toward that hole. The target arrives as screen coordinates, either through
 * setTargetScreenInfo or as a local broadcast. A LayoutChangeListener sends that broadcast
 * whenever the target view's bounds change, and onReceive accepts it only for the current
 * targetId. rebuildPath turns the first child's position and the target into a hole path and an
 * arrow path. It runs lazily from onLayout and onDraw and is guarded by pathDirty, which setters
 * clear to force a rebuild.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.text.TextUtilsCompat;

import pedometer.steptracker.calorieburner.stepcounter.R;

import app.widget.WeakActionReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ScreenCoverWithArrow extends ConstraintLayout implements WeakActionReceiver.ReceiverCallback {

    private DisplayMetrics displayMetrics;

    /**
     * Local coordinates where the arrow starts, taken from the first child in onLayout.
     */
    private float anchorX;
    private float anchorY;
    /**
     * Target centre in screen coordinates, kept until rebuildPath converts it to local
     * coordinates.
     */
    float pendingX;
    float pendingY;
    /**
     * Target centre in local coordinates; (0, 0) with no pending target is treated as no target.
     */
    private float targetX;
    private float targetY;

    private float baseInset;

    /**
     * Starts at 30dp and is replaced by each target's radius.
     */
    private float circleRadius;

    /**
     * arrowLength is the gap left at the anchor end and the gap outside the circle; arrowSize is
     * the length of the arrowhead.
     */
    private float arrowLength;
    private float arrowSize;

    private Paint linePaint;
    private Paint outlinePaint;

    private Path holePath;
    private Path arrowPath;

    private int measuredWidth;
    private int measuredHeight;

    private boolean hasTarget;
    private boolean selectStart;

    private int lineColor = 0xFF2BBB67;
    private int overlayColor = 0xB3000000;

    /**
     * True means the paths are current; clearing it makes the next rebuildPath recompute them.
     */
    private boolean pathDirty = false;
    private boolean hasPendingTarget = false;

    int[] screenLocation = new int[2];

    /**
     * Broadcasts are accepted only for this id. fromIntent rejects 0, so broadcasts are ignored
     * until a direct setTargetScreenInfo sets a non-zero id.
     */
    private int targetId = 0;
    private boolean drawOverlay = true;
    private int dialogIconId;

    WeakActionReceiver<ScreenCoverWithArrow> localReceiver;

    public ScreenCoverWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * Fraction of the vector (x1, x2) that covers len1 pixels: len1 45 with vector (-200, -150),
     * length 250, gives 0.18.
     */
    private double unitRatio(double len1, double x1, double x2) {
        double len2 = Math.sqrt(x1 * x1 + x2 * x2);
        return len1 / len2;
    }

    private void initPaints(Context context) {

        Resources res = context.getResources();
        displayMetrics = res.getDisplayMetrics();

        // ViewGroups skip onDraw by default; without this the overlay and arrow are never drawn.
        setWillNotDraw(false);
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.dp_5));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        // The copy keeps color, antialiasing and stroke style, and changes only the width.
        outlinePaint = new Paint(linePaint);
        outlinePaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.dp_3));

        baseInset = dpToPx(5);

        arrowPath = new Path();
        holePath = new Path();

        circleRadius = res.getDimensionPixelSize(R.dimen.dp_30);
        arrowLength = res.getDimensionPixelSize(R.dimen.dp_15);
        arrowSize = res.getDimensionPixelSize(R.dimen.dp_20);

        localReceiver = new WeakActionReceiver<ScreenCoverWithArrow>(this);

    }

    // Builds the highlight circle around the target and the curved arrow pointing at it
    private void rebuildPath() {
        if (pathDirty) {
            return;
        }

        pathDirty = true;
        arrowPath.reset();
        holePath.reset();

        // With no target both paths stay empty, and drawOverlay keeps its previous value.
        if (!hasPendingTarget && targetX == 0 && targetY == 0) {
            return;
        }

        if (hasPendingTarget) {
            hasPendingTarget = false;
            // Subtracts this view's own screen position, so the target and the anchor share one
            // coordinate space.
            getLocationOnScreen(screenLocation);
            targetX = pendingX - screenLocation[0];
            targetY = pendingY - screenLocation[1];
        }

        holePath.addCircle(targetX, targetY, circleRadius, Path.Direction.CW);

        float edgeShield = circleRadius + arrowLength;
        float xSpan = targetX - anchorX;
        float ySpan = targetY - anchorY;

        // Gives up when the target is too close. With radius 90 and arrowLength 45, edgeShield is
        // 135; the summed spans must reach 360, and the vertical span must reach 135.
        if (Math.abs(xSpan) + Math.abs(ySpan) < 2 * (arrowLength + edgeShield)
                || Math.abs(ySpan) < edgeShield) {
            // The arrow path was already reset, so nothing is drawn except the swapped dialog
            // icon.
            drawOverlay = false;
            if (dialogIconId != 0) {
                View v = findViewById(dialogIconId);
                if (v instanceof AppCompatImageView) {
                    AppCompatImageView iconView = (AppCompatImageView) v;
                    iconView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.drawable_edit_icon_with_bg));
                }
            }
            return;
        }

        drawOverlay = true;

        // The 10dp floor keeps hLen and vLen non-zero, so unitRatio never divides by zero.
        float baseBounds = dpToPx(10);
        float hBase = Math.max(Math.abs(xSpan), baseBounds);
        float vBase = Math.max(Math.abs(ySpan), baseBounds);

        float hLen = hBase / 2;
        float vLen1 = -vBase / 4;
        float vLen2 = vBase / 8;

        float hFactor = 1;
        float vFactor = 1;

        // Flipping the signs places the control offsets away from the target horizontally and away
        // from it vertically at the anchor end.
        if (anchorX < targetX) {
            hFactor = -1;
        }

        if (anchorY < targetY) {
            vFactor = -1;
        }

        hLen *= hFactor;
        vLen1 *= vFactor;
        vLen2 *= vFactor;

        float midX1 = anchorX + hLen;
        float midY1 = anchorY + vLen1;
        float midX2 = targetX + hLen;
        float midY2 = targetY + vLen2;

        // Start point, arrowLength toward the first mid point. For anchor (100, 800) and target
        // (500, 200): hLen -200, vLen1 -150, ratio 0.18, giving start (64, 773).
        float ratio = (float) unitRatio(arrowLength, hLen, vLen1);
        float startX = anchorX * (1 - ratio) + midX1 * ratio;
        float startY = anchorY * (1 - ratio) + midY1 * ratio;

        // The stop point lies edgeShield from the target centre, so the curve ends arrowLength
        // outside the circle.
        ratio = (float) unitRatio(edgeShield, hLen, vLen2);
        float stopX = targetX * (1 - ratio) + midX2 * ratio;
        float stopY = targetY * (1 - ratio) + midY2 * ratio;

        arrowPath.moveTo(startX, startY);
        arrowPath.cubicTo(startX + hLen, startY + vLen1, stopX + hLen, stopY + vLen2, stopX, stopY);

        float radius = arrowSize * 0.6f;

        // target minus stop has length edgeShield, so this rescales it to length arrowSize.
        float vx = (targetX - stopX) * arrowSize / edgeShield;
        float vy = (targetY - stopY) * arrowSize / edgeShield;

        // Blends about 80% of the curve's end direction with 20% of the straight anchor-to-target
        // direction, both of length arrowSize.
        ratio = (float) unitRatio(arrowSize, xSpan, ySpan);
        vx = vx * 0.8f + xSpan * ratio * 0.19999999f;
        vy = vy * 0.8f + ySpan * ratio * 0.19999999f;

        // Each wing is the reversed direction plus or minus a perpendicular of 0.6 times its
        // length, which puts both wings behind the tip.
        float vxLeft = vy * radius / arrowSize - vx;
        float vyLeft = -vx * radius / arrowSize - vy;
        float vxRight = -vy * radius / arrowSize - vx;
        float vyRight = vx * radius / arrowSize - vy;

        // Draws left wing, then the tip at the stop point, then the right wing, so the head points
        // toward the target.
        arrowPath.moveTo(stopX + vxLeft, stopY + vyLeft);
        arrowPath.rLineTo(-vxLeft, -vyLeft);
        arrowPath.rLineTo(vxRight, vyRight);
    }

    public boolean isRtl() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(getContext().getResources().getConfiguration().locale) == 1;
    }

    public void setLineColor(int color) {
        lineColor = color;
        linePaint.setColor(lineColor);
        outlinePaint.setColor(lineColor);
        // Only paint colors change, so no path rebuild is needed; postInvalidate can be called
        // from any thread.
        postInvalidate();
    }

    public void setSelectStart(boolean selectStart) {
        this.selectStart = selectStart;
    }

    public void setTargetScreenInfo(TargetScreenInfo screenInfo) {
        // A target is ignored only when both coordinates are negative; a single negative
        // coordinate passes.
        if (screenInfo == null || screenInfo.centerX < 0 && screenInfo.centerY < 0) {
            return;
        }

        targetId = screenInfo.targetId;

        pendingX = screenInfo.centerX;
        pendingY = screenInfo.centerY;

        hasPendingTarget = true;
        circleRadius = screenInfo.radius;
        hasTarget = true;
        // Forces rebuildPath on the next draw to use the pending screen position.
        pathDirty = false;
        postInvalidate();

    }

    public void setDialogIconId(int dialogIconId) {
        this.dialogIconId = dialogIconId;
    }

    public float dpToPx(float dp) {
        return displayMetrics.density * dp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Rebuilding here is cheap when pathDirty is already set, because rebuildPath returns
            // at once.
            rebuildPath();

            if (drawOverlay) {
                canvas.save();
                // DIFFERENCE dims everything except the hole; save and restore keep the clip off
                // the later drawing.
                canvas.clipPath(holePath, Region.Op.DIFFERENCE);
                canvas.drawColor(overlayColor);
                canvas.restore();
            }

            canvas.drawPath(arrowPath, linePaint);

            if (drawOverlay) {
                canvas.drawPath(holePath, outlinePaint);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(TargetScreenInfo.ACTION);
        try {
            // Registered only while attached; onDetachedFromWindow unregisters the same receiver.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(localReceiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(localReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if (TargetScreenInfo.ACTION.equals(action)) {
            // Passing the current targetId makes broadcasts about other views return null.
            TargetScreenInfo screenInfo = TargetScreenInfo.fromIntent(intent, targetId);
            if (screenInfo != null) {
                setTargetScreenInfo(screenInfo);
            }
        }
    }

    /**
     * Describes a target in screen coordinates; fromView, the listener and toIntent/fromIntent all
     * produce or carry it.
     */
    public static class TargetScreenInfo {

        public static final String ACTION = "SCWAViewChangeAction";

        public int targetId;
        public int centerX;
        public int centerY;
        public float radius;

        public static TargetScreenInfo fromView(View targetView) {
            // Null for a missing or non-VISIBLE view, so no hole is set for it.
            if (targetView == null || targetView.getVisibility() != VISIBLE) {
                return null;
            }

            int[] location = new int[2];
            targetView.getLocationOnScreen(location);

            int left = location[0];
            int top = location[1];

            TargetScreenInfo screenInfo = new TargetScreenInfo();
            // Centre and half the larger side: a 120x80 view at screen (40, 300) gives centre
            // (100, 340) and radius 60.
            screenInfo.centerX = left + targetView.getWidth() / 2;
            screenInfo.centerY = top + targetView.getHeight() / 2;
            screenInfo.radius = Math.max(targetView.getWidth(), targetView.getHeight()) / 2f;
            screenInfo.targetId = targetView.getId();

            return screenInfo;
        }

        public Intent toIntent() {

            Intent intent = new Intent(ACTION);

            // These keys are the ones fromIntent reads back.
            intent.putExtra("key_id", targetId);
            intent.putExtra("key_x", centerX);
            intent.putExtra("key_y", centerY);
            intent.putExtra("key_r", radius);
            return intent;
        }

        public static TargetScreenInfo fromIntent(Intent intent, int targetId) {
            if (intent == null) {
                return null;
            }

            // Rejects other actions, another target's id and intents missing any coordinate.
            if (!ACTION.equals(intent.getAction())
                    || targetId != intent.getIntExtra("key_id", -1)
                    || !intent.hasExtra("key_x")
                    || !intent.hasExtra("key_y")
                    || !intent.hasExtra("key_r")
            ) {
                return null;
            }

            int centerX = intent.getIntExtra("key_x", -1);
            int centerY = intent.getIntExtra("key_y", -1);
            float radius = intent.getFloatExtra("key_r", 0f);
            // A zero id or zero radius is rejected as well as negative coordinates.
            if (centerX < 0 || centerY < 0 || targetId == 0 || radius == 0) {
                return null;
            }

            TargetScreenInfo screenInfo = new TargetScreenInfo();
            screenInfo.centerX = centerX;
            screenInfo.centerY = centerY;
            screenInfo.radius = radius;
            screenInfo.targetId = targetId;

            return screenInfo;
        }

    }

    /**
     * Attached to a target view, it broadcasts the view's new screen circle after each layout that
     * moves or resizes it.
     */
    public static class LayoutChangeListener implements OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Identical bounds send nothing, which avoids a broadcast on every layout pass.
            if (left == oldLeft && right == oldRight
                    && top == oldTop && bottom == oldBottom) {
                return;
            }

            int[] location = new int[2];
            v.getLocationOnScreen(location);

            left = location[0];
            top = location[1];

            TargetScreenInfo screenInfo = new TargetScreenInfo();
            screenInfo.targetId = v.getId();
            // Same centre and radius as fromView, but with no visibility check.
            screenInfo.centerX = left + v.getWidth() / 2;
            screenInfo.centerY = top + v.getHeight() / 2;
            screenInfo.radius = Math.max(v.getWidth(), v.getHeight()) / 2f;

            LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(screenInfo.toIntent());

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        View view = null;
        // The first child anchors the arrow; with no children the anchor keeps its old value.
        if (getChildCount() > 0) {
            view = getChildAt(0);
        }
        if (view == null) {
            return;
        }
        if (isRtl()) {
            // Starts at one third of the child's width in right-to-left layouts and at two thirds
            // otherwise, at the child's top edge.
            anchorX = view.getX() + view.getWidth() * 1 / 3f;
        } else {
            anchorX = view.getX() + view.getWidth() * 2 / 3f;
        }
        anchorY = view.getY();
        // Layout may move the anchor, so the paths are rebuilt right away.
        pathDirty = false;
        rebuildPath();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mH = heightMeasureSpec;
        if (MeasureSpec.getMode(mH) == MeasureSpec.AT_MOST) {
            // Turns an AT_MOST height into EXACTLY, so the cover always fills the height it is
            // offered.
            mH = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(mH), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, mH);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
