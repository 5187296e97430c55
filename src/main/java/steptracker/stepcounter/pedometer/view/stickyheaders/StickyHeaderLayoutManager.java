/*
 * onLayoutChildren measures every adapter row once and stores the results in heights.
 * scrollVerticallyBy only moves scrollY within 0..maxScroll. Both then call fill, which scraps all
 * children, lays out from the cached heights the rows that cross the padded viewport, and pins a
 * header over the first visible row. Row tops come from summing heights, so positions stay right
 * only while those heights match the views until the next layout pass. headerBackgrounds keeps a
 * pinned view's earlier background, which is put back when the view is reused as a plain row.
 */
package steptracker.stepcounter.pedometer.view.stickyheaders;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lays a {@link SectionedAdapter}'s rows out top to bottom and keeps the header of the section at
 * the top pinned above the rows, pushed up by the next section's header. The pinned header gets
 * the header colour as its background, the rows the divider colour.
 */
public class StickyHeaderLayoutManager extends RecyclerView.LayoutManager {
    private final int headerColor;
    private final int dividerColor;
    private SectionedAdapter adapter;
    private int scrollY;
    /**
     * Height of each adapter position, indexed by position; empty until the first layout.
     */
    private int[] heights = new int[0];
    /**
     * Weak keys, so a view dropped by the recycler does not keep its entry alive.
     */
    private final Map<View, Drawable> headerBackgrounds = new WeakHashMap<>();

    public StickyHeaderLayoutManager(int headerColor, int dividerColor) {
        this.headerColor = headerColor;
        this.dividerColor = dividerColor;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Reads the adapter already set on the RecyclerView at attach time, so adapter is set even
        // if no later change is reported.
        onAdapterChanged(null, view.getAdapter());
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Any other adapter leaves this null: rows are still laid out, but with no pinned header
        // and no divider background.
        adapter = newAdapter instanceof SectionedAdapter ? (SectionedAdapter) newAdapter : null;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // Measures every row, not just the visible ones, so each layout pass costs time in step
        // with item count; each view is recycled at once and only its height is kept.
        heights = new int[state.getItemCount()];
        for (int i = 0; i < heights.length; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            heights[i] = getDecoratedMeasuredHeight(view);
            removeAndRecycleView(view, recycler);
        }
        // Re-clamped because rows may have shrunk: a scrollY of 900 against a new maximum of 400
        // becomes 400.
        scrollY = Math.max(0, Math.min(scrollY, maxScroll()));
        fill(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // At an edge less than dy is used: scrollY 390, maximum 400 and dy 30 give a target of 400
        // and 10 consumed, which tells RecyclerView the edge was reached.
        int target = Math.max(0, Math.min(scrollY + dy, maxScroll()));
        int consumed = target - scrollY;
        scrollY = target;
        fill(recycler);
        return consumed;
    }

    private int maxScroll() {
        int total = 0;
        for (int h : heights) {
            total += h;
        }
        // Rows totalling 1200 px in an 800 px viewport give a maximum of 400; content shorter than
        // the viewport gives 0.
        return Math.max(0, total - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    private int topOf(int position) {
        // Sums the heights of all earlier rows, so it takes time in step with position.
        int top = getPaddingTop() - scrollY;
        for (int i = 0; i < position; i++) {
            top += heights[i];
        }
        return top;
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int bottom = getHeight() - getPaddingBottom();
        int top = getPaddingTop() - scrollY;
        int first = -1;
        // Stops at the first row whose top reaches the bottom edge.
        for (int i = 0; i < heights.length && top < bottom; i++) {
            // Skips rows that end at or above the top padding; the first row kept is the one the
            // header is pinned for.
            if (top + heights[i] > getPaddingTop()) {
                if (first < 0) {
                    first = i;
                }
                layoutRow(recycler, i, top);
            }
            top += heights[i];
        }
        // heights follows the state's item count, which can differ from the adapter's during a
        // change, so first is checked against both.
        if (first >= 0 && adapter != null && first < adapter.getItemCount()) {
            pinHeader(recycler, first);
        }
        // Scrapped views not taken back for a visible row are recycled here; the list is copied
        // because recycleView changes it.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    private View layoutRow(RecyclerView.Recycler recycler, int position, int top) {
        View view = recycler.getViewForPosition(position);
        addView(view);
        measureChildWithMargins(view, 0, 0);
        // Puts back the background a pinned header had before, ahead of the row check below.
        if (headerBackgrounds.containsKey(view)) {
            view.setBackground(headerBackgrounds.remove(view));
        }
        if (adapter != null && !adapter.isHeader(position)) {
            // Item rows get the divider colour as their background.
            view.setBackgroundColor(dividerColor);
        }
        layoutDecoratedWithMargins(view, getPaddingLeft(), top, getWidth() - getPaddingRight(), top + heights[position]);
        return view;
    }

    private void pinHeader(RecyclerView.Recycler recycler, int first) {
        int section = adapter.getSectionForPosition(first);
        int header = adapter.getHeaderPosition(section);
        // Nothing to pin when the section has no header or its header still sits at or below the
        // top edge as a normal row.
        if (header < 0 || topOf(header) >= getPaddingTop()) {
            return;
        }
        // -1 when the section is the last one with a header, and then the header stays at the top
        // padding.
        int next = adapter.getHeaderPosition(section + 1);
        int top = getPaddingTop();
        if (next >= 0) {
            // Push-up: with a 50 px header and the next header's top at 30, the pinned top is -20,
            // so the next header slides it off.
            top = Math.min(top, topOf(next) - heights[header]);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Removes the header's normal-row view so the header is drawn only once, at the pinned
            // place.
            if (child != null && getPosition(child) == header) {
                removeAndRecycleView(child, recycler);
                break;
            }
        }
        View view = layoutRow(recycler, header, top);
        // Saved so layoutRow can put it back when this view is laid out as a plain row again.
        headerBackgrounds.put(view, view.getBackground());
        // a new drawable: setBackgroundColor would recolour a kept ColorDrawable in place
        view.setBackground(new ColorDrawable(headerColor));
    }
}
