/*
 * Sizes items so that a fixed number fills the list along its scroll direction. Every layout
 * params object the manager creates goes through sized, and so through pageItemSize. On the axis
 * that matches the orientation, pageItemSize replaces the size with the padded space divided by
 * itemsPerPage, and it leaves the cross axis as given. checkLayoutParams rejects params whose size
 * differs, so RecyclerView generates new ones through the sized overrides.
 */
package com.steps.base.common.helper;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear list that shows a fixed number of items a page: each item gets that share of the
 * list's width (horizontal) or height (vertical).
 */
public class LinearLayoutPagerManager extends LinearLayoutManager {

    private final int itemsPerPage;

    public LinearLayoutPagerManager(Context context, int orientation, boolean reverseLayout, int itemsPerPage) {
        super(context, orientation, reverseLayout);
        // The floor of 1 keeps the division in pageItemSize from dividing by zero.
        this.itemsPerPage = Math.max(1, itemsPerPage);
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp) && lp.width == pageItemSize(lp.width, true)
                && lp.height == pageItemSize(lp.height, false);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return sized(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams lp) {
        return sized(super.generateLayoutParams(lp));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, android.util.AttributeSet attrs) {
        return sized(super.generateLayoutParams(c, attrs));
    }

    private RecyclerView.LayoutParams sized(RecyclerView.LayoutParams lp) {
        lp.width = pageItemSize(lp.width, true);
        lp.height = pageItemSize(lp.height, false);
        return lp;
    }

    private int pageItemSize(int current, boolean widthSide) {
        // This is true when widthSide names the scroll axis: width for HORIZONTAL, height for
        // VERTICAL.
        boolean along = (getOrientation() == HORIZONTAL) == widthSide;
        if (!along) return current;
        int space = widthSide ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout the space is 0 and the given size is kept. With 1080 px, 60 px
        // padding on each side and 3 per page, the result is 320 px.
        return space > 0 ? space / itemsPerPage : current;
    }
}
