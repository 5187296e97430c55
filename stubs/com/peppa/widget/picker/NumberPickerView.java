/*
 * Stand-in for the in-house number picker com.peppa.widget.picker.NumberPickerView, which no
 * registry serves. Written from its callers: a vertical wheel showing the chosen value between
 * its neighbours; dragging moves through the values, and listeners hear each change while
 * scrolling and the final change when the finger lifts.
 */
package com.peppa.widget.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public interface OnValueChangeListenerInScrolling {
        void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int VISIBLE_ROWS = 5;

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private String[] displayedValues;

    private OnValueChangeListener changeListener;
    private OnValueChangeListenerInScrolling scrollListener;

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float lastY;
    private float dragOffset;
    private int valueAtDown;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        normalPaint.setTextSize(14 * sp);
        normalPaint.setColor(Color.GRAY);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(18 * sp);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.set(selectedPaint);
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        value = clamp(value);
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        value = clamp(value);
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = clamp(value);
        invalidate();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        invalidate();
    }

    /** Shows new values from index 0, keeping the current value when it is still in range. */
    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values;
        minValue = 0;
        maxValue = values == null ? 0 : Math.max(0, values.length - 1);
        value = clamp(value);
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        changeListener = listener;
    }

    public void setOnValueChangeListenerInScrolling(OnValueChangeListenerInScrolling listener) {
        scrollListener = listener;
    }

    public void setContentNormalTextTypeface(Typeface typeface) {
        normalPaint.setTypeface(typeface);
        invalidate();
    }

    public void setContentSelectedTextTypeface(Typeface typeface) {
        selectedPaint.setTypeface(typeface);
        invalidate();
    }

    public void setHintTextTypeface(Typeface typeface) {
        hintPaint.setTypeface(typeface);
        invalidate();
    }

    /** Ends a drag in progress where it is. */
    public void stopScrolling() {
        dragOffset = 0;
        invalidate();
    }

    public void smoothScrollToValue(int target) {
        int old = value;
        setValue(target);
        if (old != value && changeListener != null) {
            changeListener.onValueChange(this, old, value);
        }
    }

    private int clamp(int v) {
        if (maxValue < minValue) {
            return minValue;
        }
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private String label(int v) {
        int index = v - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            return displayedValues[index];
        }
        return String.valueOf(v);
    }

    private float rowHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return h > 0 ? (float) h / VISIBLE_ROWS : selectedPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (selectedPaint.getTextSize() * 4), widthMeasureSpec);
        int height = resolveSize((int) (selectedPaint.getTextSize() * 2 * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerX = getWidth() / 2f;
        float centerY = getPaddingTop() + row * (VISIBLE_ROWS / 2) + row / 2 + dragOffset;
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int v = value + i;
            if (v < minValue || v > maxValue) {
                continue;
            }
            Paint paint = i == 0 ? selectedPaint : normalPaint;
            float y = centerY + i * row - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(label(v), centerX, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                valueAtDown = value;
                dragOffset = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                float row = rowHeight();
                // Dragging down by a row shows the previous value in the middle.
                while (Math.abs(dragOffset) >= row) {
                    int step = dragOffset > 0 ? -1 : 1;
                    int old = value;
                    value = clamp(value + step);
                    dragOffset += step * row;
                    if (old == value) {
                        dragOffset = 0;
                        break;
                    }
                    if (scrollListener != null) {
                        scrollListener.onValueChangeInScrolling(this, old, value);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                if (valueAtDown != value && changeListener != null) {
                    changeListener.onValueChange(this, valueAtDown, value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
