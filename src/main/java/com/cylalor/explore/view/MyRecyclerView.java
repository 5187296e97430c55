/*
 * RecyclerView that records the active pointer and its position at touch down. On a move, it
 * intercepts only once travel from that point exceeds touchSlop along an axis the layout manager
 * can scroll, and then only if the normal RecyclerView check also agrees. touchSlop follows
 * setScrollingTouchSlop, and disallow requests from children are dropped.
 */
package com.cylalor.explore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.MotionEventUtils;
import unnamed.ViewConfigurationUtils;

/**
 * 跟踪当前触点，并根据滑动方向与 touchSlop 决定是否拦截触摸事件
 */
public class MyRecyclerView extends RecyclerView {

    // The ID of the pointer being tracked.
    private int activePointerId = -1;
    /**
     * Starts as the scaled default slop and is replaced whenever setScrollingTouchSlop receives a
     * known constant.
     */
    private int touchSlop;

    // Remember location of down touch.
    private int lastMotionX;
    private int lastMotionY;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onInterceptTouchEventInternal(ev);


    }

    /**
     * As a result, no child can stop this view from intercepting once a gesture qualifies.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Intentionally does nothing; the request is not passed on.
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        // Super runs first, so RecyclerView's own slop and this copy stay matched; unknown
        // constants keep the previous value.
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationUtils.getPagingTouchSlop(vc);
                break;

            default:
                break;
        }
    }

    private boolean onInterceptTouchEventInternal(MotionEvent e) {
        int action = MotionEventUtils.getActionMasked(e);
        int pointerIndex;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventUtils.getPointerId(e, 0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel, so 10.6 becomes 11.
                lastMotionX = (int) (e.getX() + 0.5f);
                lastMotionY = (int) (e.getY() + 0.5f);
                break;

            // A new finger takes over tracking, and its position becomes the new origin for slop
            // checks.
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerIndex = MotionEventUtils.getActionIndex(e);
                activePointerId = MotionEventUtils.getPointerId(e, pointerIndex);
                lastMotionX = (int) (MotionEventUtils.getX(e, pointerIndex) + 0.5f);
                lastMotionY = (int) (MotionEventUtils.getY(e, pointerIndex) + 0.5f);
                break;

            case MotionEvent.ACTION_MOVE: {
                pointerIndex = MotionEventUtils.findPointerIndex(e, activePointerId);
                // The tracked pointer is absent from this event, for instance after it lifted
                // while others stayed down. The result is then no interception, without asking
                // super.
                if (pointerIndex < 0) {
                    return false;
                }

                final int x = (int) (MotionEventUtils.getX(e, pointerIndex) + 0.5f);
                final int y = (int) (MotionEventUtils.getY(e, pointerIndex) + 0.5f);
                // dx and dy measure from the down point, because lastMotionX and lastMotionY are
                // not updated on moves; getLayoutManager must be non-null here.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - lastMotionX;
                    final int dy = y - lastMotionY;
                    final boolean startScroll;
                    final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    final boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    // Horizontal qualifies when past slop and either dominant or the manager also
                    // scrolls vertically. With slop 8, a horizontal-only manager, dx 10 and dy 30,
                    // the first test fails on dominance and the second on canScrollVertically, so
                    // there is no intercept.
                    if (canScrollHorizontally && Math.abs(dx) > touchSlop &&
                            (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                        startScroll = true;
                    } else if (canScrollVertically && Math.abs(dy) > touchSlop &&
                            (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                        startScroll = true;
                    } else {
                        startScroll = false;
                    }

                    // Passing the slop test is not enough; super must also choose to intercept.
                    return startScroll && super.onInterceptTouchEvent(e);
                } else {
                    return super.onInterceptTouchEvent(e);
                }
            }
        }
        // Other actions, including up, cancel and pointer up, go straight to super; pointer up
        // leaves activePointerId unchanged.
        return super.onInterceptTouchEvent(e);
    }


}
