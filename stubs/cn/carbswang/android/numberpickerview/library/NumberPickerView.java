// Stand-in for NumberPickerView (cn.carbswang.android:NumberPickerView, served by no registry):
// a vertical wheel of values from minValue to maxValue, each shown as its number or as its entry
// of the displayed values. Dragging moves the wheel a row at a time, a tap on the row above or
// below the middle steps to it, and each change the user makes is reported to the listener.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class NumberPickerView extends View {
    /**
     * The wheel always shows three rows here; the library reads the shown count from the view's
     * XML attributes, which this stub never reads.
     */
    private static final int SHOWN_COUNT = 3;

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private String[] displayedValues;
    private OnValueChangeListener onValueChangeListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSizeNormal;
    private final float textSizeSelected;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private float scrollOffset;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only text sizes, touch slop and centred text are set up; none of the library's custom XML
     * attributes (colours, shown count, wrapping) are applied.
     */
    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSizeNormal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        textSizeSelected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    public void setContentTextTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    /** Labels for minValue..maxValue, in order; null shows the numbers themselves. */
    public void setDisplayedValues(String[] newDisplayedValues) {
        if (newDisplayedValues != null && maxValue - minValue + 1 > newDisplayedValues.length) {
            throw new IllegalArgumentException("maxValue - minValue + 1 = " + (maxValue - minValue + 1)
                    + " is more than the " + newDisplayedValues.length + " displayed values");
        }
        displayedValues = newDisplayedValues;
        requestLayout();
        invalidate();
    }

    public void setMinValue(int minValue) {
        checkRange(minValue, maxValue);
        this.minValue = minValue;
        value = Math.max(value, minValue);
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        checkRange(minValue, maxValue);
        this.maxValue = maxValue;
        value = Math.min(value, maxValue);
        requestLayout();
        invalidate();
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getValue() {
        return value;
    }

    /** Moves the wheel to a value without reporting it, as only the user's changes are. */
    public void setValue(int value) {
        if (value < minValue || value > maxValue) {
            throw new IllegalArgumentException("value " + value + " is out of [" + minValue + ", " + maxValue + "]");
        }
        this.value = value;
        scrollOffset = 0;
        invalidate();
    }

    private void checkRange(int min, int max) {
        if (displayedValues != null && max - min + 1 > displayedValues.length) {
            throw new IllegalArgumentException("maxValue - minValue + 1 = " + (max - min + 1)
                    + " is more than the " + displayedValues.length + " displayed values");
        }
    }

    private String label(int v) {
        return displayedValues != null ? displayedValues[v - minValue] : String.valueOf(v);
    }

    private float rowHeight() {
        return getHeight() > 0 ? (float) getHeight() / SHOWN_COUNT : textSizeSelected * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSizeSelected);
        float widest = 0;
        for (int v = minValue; v <= maxValue; v++) {
            widest = Math.max(widest, paint.measureText(label(v)));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + (int) textSizeSelected;
        int height = (int) (textSizeSelected * 2 * SHOWN_COUNT) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f + scrollOffset;
        float x = getWidth() / 2f;
        for (int offset = -SHOWN_COUNT / 2 - 1; offset <= SHOWN_COUNT / 2 + 1; offset++) {
            int v = value + offset;
            if (v < minValue || v > maxValue) {
                continue;
            }
            boolean selected = offset == 0;
            paint.setTextSize(selected ? textSizeSelected : textSizeNormal);
            paint.setColor(selected ? Color.BLACK : Color.GRAY);
            float rowCenter = centerY + offset * row;
            canvas.drawText(label(v), x, rowCenter - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || maxValue <= minValue) {
            return super.onTouchEvent(event);
        }
        // The wheel moves only by drag steps and taps here, with no fling, no settling animation
        // and no wrapping past the ends, all of which the library supports.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                float row = rowHeight();
                while (scrollOffset > row / 2 && value > minValue) {
                    scrollOffset -= row;
                    changeValueByUser(value - 1);
                }
                while (scrollOffset < -row / 2 && value < maxValue) {
                    scrollOffset += row;
                    changeValueByUser(value + 1);
                }
                scrollOffset = Math.max(-row / 2, Math.min(row / 2, scrollOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    float fromCenter = event.getY() - getHeight() / 2f;
                    if (fromCenter < -rowHeight() / 2 && value > minValue) {
                        changeValueByUser(value - 1);
                    } else if (fromCenter > rowHeight() / 2 && value < maxValue) {
                        changeValueByUser(value + 1);
                    }
                    performClick();
                }
                scrollOffset = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void changeValueByUser(int newValue) {
        int oldValue = value;
        value = newValue;
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, oldValue, newValue);
        }
    }
}
