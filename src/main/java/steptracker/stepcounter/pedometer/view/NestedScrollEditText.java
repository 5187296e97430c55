/*
 * Lets a multi-line edit text scroll its own content inside a scrolling parent. On touch down it
 * asks the parent not to intercept. It hands scrolling back on release or cancel, or when its
 * scroll reaches 0 or the limit computed in onMeasure from the text layout height, padding,
 * measured height and an optional offset read from the style.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import res.Styleable;

public class NestedScrollEditText extends AppCompatEditText
{

	private final String tag = "ScMulrowsEditText";
	private int scrollRange;

    private float touchDownY;

    private int paddingOffset;
    private int scrollY = 0;
 
 
    public NestedScrollEditText(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        readAttributes(context, attrs, 0);
 
    }
 
	/**
	 * Reads only the styleable attribute at index 0, as paddingOffset in pixels; without it the
	 * offset stays 0.
	 */
	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.NestedScrollEditText, defStyle, 0);
        int numberOfAttrs = a.getIndexCount();

        for (int i=0; i<numberOfAttrs; i++) { 
            int attr = a.getIndex(i);
            switch (attr) { 
                case 0:
                    paddingOffset = a.getDimensionPixelSize(attr, 0);
                    break;
            }
		}
		a.recycle();
	}

    public void installTouchListener(){
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownY = event.getY();
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                } 
                
                // Returning false leaves the event to the edit text's own handling as well.
                return false;
            }
        });
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Furthest scroll position: e.g. padding 20 + 20, text layout 600 and measured height 300
        // with no offset give 340.
        scrollRange = getTotalPaddingTop() + getTotalPaddingBottom() + getLayout().getHeight() - getMeasuredHeight() - paddingOffset;
        // Runs on every measure; each call replaces the previous listener rather than adding
        // another.
        installTouchListener();
    }
    
    @Override
    protected void onScrollChanged(int horizontal, int vertical, int oldH, int oldV) 
    {
        super.onScrollChanged(horizontal, vertical, oldH, oldV);

        scrollY = vertical;

        // at either end of the text, let the parent take over scrolling again
        if(vertical == scrollRange || vertical == 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
        } 
    }
     
}
