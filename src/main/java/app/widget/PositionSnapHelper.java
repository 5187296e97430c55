/*
 * Scrolls a RecyclerView so that a chosen adapter position ends up aligned with the list's end
 * edge, or the start edge in right-to-left horizontal lists, by jumping near it and then
 * smooth-scrolling. scrollToPosition records the target and jumps, then snaps at once, again 100
 * ms later through SnapTask, and again when scrolling next goes idle. A snap finds the child
 * nearest that edge, measures its offset, and adds one child size for each position between it and
 * the target. Weak references keep the helper from holding the RecyclerView alive, and the posted
 * task from holding the helper alive.
 */
package app.widget;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.steps.base.common.helper.LinearLayoutPagerManager;

import java.lang.ref.WeakReference;

public class PositionSnapHelper extends RecyclerView.OnScrollListener {

    /**
     * Does nothing once the helper, or its RecyclerView, has been collected.
     */
    static class SnapTask implements Runnable {

        WeakReference<PositionSnapHelper> owner;

        public SnapTask(PositionSnapHelper owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            PositionSnapHelper snap = owner.get();
            if (snap == null || snap.recyclerView == null) {
                return;
            }
            RecyclerView recyclerView1 = snap.recyclerView.get();
            if (recyclerView1 != null) {
                snap.snapToTarget(recyclerView1);
            }
        }
    }

    private WeakReference<RecyclerView> recyclerView;
    private OrientationHelper verticalHelper, horizontalHelper;

    /**
     * Set by any real scroll movement and by scrollToPosition; the next idle state consumes it and
     * runs one more snap.
     */
    private boolean pendingSnap = false;

    /**
     * NO_POSITION turns snapping off. The value is never cleared here, so after any later scroll
     * the list snaps back to the same target when it goes idle.
     */
    private int targetPosition = RecyclerView.NO_POSITION;

    /**
     * Compares edges rather than centers: in normal layout it takes the child's decorated end
     * minus the container end (after padding when clipping), and in reverse layout the child start
     * minus the container start. A child ending at 1200 in a container ending at 1080 gives 120, a
     * forward scroll of 120 px.
     */
    private int getDistanceToTarget(RecyclerView.LayoutManager layoutManager, View targetView,
                                    OrientationHelper helper, boolean reverseLayout) {
        int childCenter;
        int containerCenter;

        if (!reverseLayout) {
            childCenter = helper.getDecoratedEnd(targetView);
            containerCenter = layoutManager.getClipToPadding() ? helper.getEndAfterPadding() : helper.getEnd();
        } else {
            childCenter = helper.getDecoratedStart(targetView);
            containerCenter = layoutManager.getClipToPadding() ? helper.getStartAfterPadding() : 0;
        }
        return childCenter - containerCenter;
    }

    /**
     * Returns the laid-out child whose center is nearest the same edge that getDistanceToTarget
     * uses, or null with no children. Because the comparison is strict, a tie keeps the earlier
     * child.
     */
    private View findSnapView(RecyclerView.LayoutManager lm, OrientationHelper helper, boolean reverseLayout) {
        int childCount = lm.getChildCount();
        if (childCount == 0) {
            return null;
        }
        View closestChild = null;
        int containerCenter;
        if (!reverseLayout) {
            containerCenter = lm.getClipToPadding() ? helper.getEndAfterPadding() : helper.getEnd();
        } else {
            containerCenter = lm.getClipToPadding() ? helper.getStartAfterPadding() : 0;
        }
        int absClosest = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            final View child = lm.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child) + (helper.getDecoratedMeasurement(child) / 2);
            int absDistance = Math.abs(childCenter - containerCenter);
            /**
             * if child center is closer than previous closest, set it as closest
             */
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }


    /**
     * The helper is rebuilt whenever the layout manager changes, because an OrientationHelper is
     * tied to one layout manager.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Vertical scrolling takes priority, and only a horizontal list can be reversed, by RTL
     * direction. A manager that scrolls neither way leaves helper null, and nothing happens.
     * Example: target 10, nearest child at position 7 with height 200 and an offset of 30 gives 30
     * + 3 × 200 = 630 px down.
     */
    private void snapToTarget(RecyclerView recyclerView) {
        if (targetPosition == RecyclerView.NO_POSITION) {
            return;
        }

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        int[] snapDistance = new int[2];
        if (lm != null) {
            OrientationHelper helper = null;
            int orientation = -1;
            boolean reverseLayout;
            if (lm.canScrollVertically()) {
                helper = getVerticalHelper(lm);
                reverseLayout = false;
                orientation = 1;
            } else if (lm.canScrollHorizontally()) {
                helper = getHorizontalHelper(lm);
                if (this.recyclerView != null && this.recyclerView.get() != null) {
                    reverseLayout = (this.recyclerView.get().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
                } else {
                    reverseLayout = false;
                }
                orientation = 0;
            } else {
                reverseLayout = false;
            }

            if (helper != null) {
                View snapView = findSnapView(lm, helper, reverseLayout);
                if (snapView != null) {

                    // orientation is 0 or 1 whenever helper is set, so the index is valid; the
                    // other axis is zeroed so the scroll moves along one axis only.
                    snapDistance[orientation] = getDistanceToTarget(lm, snapView, helper, reverseLayout);
                    snapDistance[1 - orientation] = 0;

                    int currentPosition = recyclerView.getChildAdapterPosition(snapView);
                    if (currentPosition != RecyclerView.NO_POSITION && currentPosition != targetPosition) {
                        int diff = targetPosition - currentPosition;
                        // In RTL the axis runs against adapter order, so the position gap is
                        // negated: target 4 with the nearest child at 6 gives +2 items instead of
                        // -2.
                        if (reverseLayout) {
                            diff *= -1;
                        }

                        int measure = helper.getDecoratedMeasurement(snapView);
                        snapDistance[orientation] += diff * measure;
                    }
                    recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
                }
            }
        }
    }

    /**
     * Removing the listener first keeps repeated attach calls from registering this helper twice.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = new WeakReference<>(recyclerView);
        recyclerView.removeOnScrollListener(this);
        recyclerView.addOnScrollListener(this);
    }

    /**
     * Scrolls to given position.
     *
     * @param position item position to scroll
     */
    public void scrollToPosition(int position) {
        // The target is stored even when it is NO_POSITION, which turns snapping off. The jump
        // target is then moved back from the target so that the snap covers the last stretch.
        targetPosition = position;
        if (position != RecyclerView.NO_POSITION && recyclerView != null) {
            RecyclerView view = recyclerView.get();
            if (view != null) {
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (layoutManager != null) {
                    // fake scroll to top, so we have cached item in layout
                    int visibleCount = layoutManager.getChildCount();
                    // workaround to scroll to top even if not visible item at index 0 in child view
                    View childAt = layoutManager.getChildAt(0);

                    if (childAt != null) {
                        // update position to scroll, if it less than vip position we should reduce it
                        final int vipPosition = view.getChildAdapterPosition(childAt);
                        // Example with the first laid-out child at 20 and 5 children: target 40
                        // gives relPos 20 and a jump to 35; target 22 gives relPos 2 and a jump to
                        // 17; target 15 gives relPos -5 and stays unchanged.
                        final int relPos = position - vipPosition;
                        // decrease position index if it bigger than visible item count, so it always scroll to top
                        if (relPos > visibleCount) {
                            position -= visibleCount;
                        }
                        // if relative position is bigger than 0, it should be not visible, so if we force to scroll to top just decrease it
                        else if (relPos > 0) {
                            position -= visibleCount;
                        }
                    } else if (layoutManager instanceof LinearLayoutPagerManager) {
                        // if not have visible item, just any view add to layout
                        position -= ((LinearLayoutPagerManager) layoutManager).getItemsPerPage();
                    }
                }

                // clamp to the first item
                if (position < 0) position = 0;
                view.scrollToPosition(position);

                // The delayed SnapTask repeats the snap 100 ms after the immediate one below, and
                // pendingSnap adds a further snap at the next idle state.
                view.postDelayed(new SnapTask(this), 100);
                /**
                 * after scroll snap to specific position if it not visible to user
                 */
                snapToTarget(view);
                pendingSnap = true;
            }
        }
    }

    /**
     * pendingSnap is cleared before snapping. The snap's own smooth scroll sets it again through
     * onScrolled, which leads to one more snap when that scroll stops, usually with little
     * distance left.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        /**
         * SCROLL_STATE_IDLE: snap again once scrolling stops
         */
        if (newState == RecyclerView.SCROLL_STATE_IDLE && pendingSnap) {
            pendingSnap = false;
            snapToTarget(recyclerView);
        }
    }


    /**
     * RecyclerView reports 0,0 after a layout with no movement; these calls are ignored, so only
     * real movement sets up the next idle snap.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        pendingSnap = true;
    }
}
