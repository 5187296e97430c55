/*
 * Makes a LinearLayoutManager behave like a pager. A nested snap helper picks which child to
 * settle on and supplies per-axis offsets toward it. The manager turns scroll and child-attachment
 * events into calls on an OnViewPagerListener. The snap helper is created in the constructor and
 * is bound, together with a child attach listener, to whichever RecyclerView the manager is
 * attached to. scrollHorizontallyBy and scrollVerticallyBy keep the latest scroll step in
 * scrollDelta, whose sign tells a forward release from a backward one. When scrolling goes idle,
 * the snapped position is reported through onPageSelected.
 */
package com.cylalor.explore.util;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.p;
import androidx.recyclerview.widget.q;

public class ViewPagerLayoutManager extends LinearLayoutManager {

    private RecyclerView recyclerView;

    private ViewPagerLayoutManager.ViewPagerSnapHelper snapHelper;
    private ViewPagerLayoutManager.OnViewPagerListener pageListener;

    /**
     * Registered on the RecyclerView in onAttachedToWindow. Its a callback reports the view's
     * adapter position as released, taking the direction from the sign of scrollDelta. Its b
     * callback fires onInitComplete only while the layout holds exactly one child. Both do nothing
     * when no page listener is set.
     */
    private RecyclerView.p childAttachListener = new RecyclerView.p() {
        //子view脱离时回调
        @Override
        public void a(View view) {
            // A step of zero or more counts as the next page: a last scroll of dy = 15 yields
            // onPageRelease(true, position), while dy = -15 yields false.
            if (scrollDelta >= 0) {
                //下一页 往上滚动
                if (pageListener == null) {
                    return;
                }
                pageListener.onPageRelease(true, getPosition(view));
            } else {
                if (pageListener == null) {
                    return;
                }
                //往下滚动
                pageListener.onPageRelease(false, getPosition(view));
            }
        }

        //子view附加时回调
        @Override
        public void b(View view) {
            if (pageListener != null && getChildCount() == 1) {
                pageListener.onInitComplete();
            }
        }
    };
    /**
     * Last dx or dy passed to scrollHorizontallyBy or scrollVerticallyBy; only its sign is read.
     * It starts at 0, so a release before any scroll counts as forward.
     */
    private int scrollDelta;


    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Must run here so that snapHelper exists before onAttachedToWindow dereferences it.
        initSnapHelper();
    }

    private void initSnapHelper() {
        snapHelper = new ViewPagerLayoutManager.ViewPagerSnapHelper();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        // Removes the listener from any previously attached RecyclerView, so reattaching never
        // leaves a stale registration or a double registration on the same view.
        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);
        }
        recyclerView = view;
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }


    @Override
    public void onLayoutChildren(RecyclerView.u recycler, RecyclerView.z state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                try {
                    View view = snapHelper.findSnapView(this);
                    if (view == null) {
                        return;
                    }
                    int position = getPosition(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                try {
                    View view = snapHelper.findSnapView(this);
                    if (view == null) {
                        return;
                    }
                    int position = getPosition(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Only the idle state reports a selection. A null snap view comes back when the last
            // item is completely visible or nothing is visible, and it is reported as the last
            // position with isBottom true. With 10 items that is onPageSelected(9, true), and with
            // 0 items the position is -1.
            case RecyclerView.SCROLL_STATE_IDLE:
                try {
                    View view = snapHelper.findSnapView(this);
                    if (view == null) {
                        if (pageListener != null) {
                            pageListener.onPageSelected(getItemCount() - 1, true);
                        }
                        return;
                    }
                    int position = getPosition(view);
                    if (pageListener != null) {
                        pageListener.onPageSelected(position, position == getItemCount() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.u recycler, RecyclerView.z state) {
        // Stored before delegating, so listener callbacks raised during this scroll see its
        // direction.
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.u recycler, RecyclerView.z state) {
        scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    public void setPageListener(ViewPagerLayoutManager.OnViewPagerListener pageListener) {
        this.pageListener = pageListener;
    }


    public interface OnViewPagerListener {
        /**
         * 这个是为了补发初始化第一页而留
         */
        void onInitComplete();

        /**
         * 释放的监听
         *
         * @param isNext   为true释放的是下一个 为false释放的是前一个
         * @param position 被释放view的position
         */
        void onPageRelease(boolean isNext, int position);

        /**
         * isBottom is true when position is the last adapter item, or when no snap view was found.
         */
        void onPageSelected(int position, boolean isBottom);
    }


    /**
     * Inner class extending q that chooses the snap target among visible children and the offsets
     * to reach it; its two helpers are built on first use and then kept.
     */
    public class ViewPagerSnapHelper extends q {
        private p verticalHelper;
        private p horizontalHelper;

        public ViewPagerSnapHelper() {
        }

        @Override
        public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager lm, View targetView) {
            // Index 0 holds the horizontal offset and index 1 the vertical one. An axis the
            // manager cannot scroll stays 0, and if anything throws, the partly filled array is
            // still returned.
            int[] out = new int[2];
            try {
                if (lm.canScrollHorizontally()) {
                    out[0] = distanceToStart(targetView, getHorizontalHelper(lm));
                } else {
                    out[0] = 0;
                }

                if (lm.canScrollVertically()) {
                    out[1] = distanceToStart(targetView, getVerticalHelper(lm));
                } else {
                    out[1] = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return out;
        }

        private int distanceToStart(View targetView, p helper) {
            // Signed offset for one axis: the helper's g value for the view minus its n value.
            return helper.g(targetView) - helper.n();
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            // This manager is itself a LinearLayoutManager, so the linear branch normally applies.
            // A manager that can scroll horizontally uses the horizontal helper, and any other
            // manager uses the vertical one.
            if (layoutManager instanceof LinearLayoutManager) {
                if (layoutManager.canScrollHorizontally()) {
                    return findSnapViewLinear(layoutManager, getHorizontalHelper(layoutManager));
                } else {
                    return findSnapViewLinear(layoutManager, getVerticalHelper(layoutManager));
                }
            }
            return super.findSnapView(layoutManager);
        }

        private View findSnapViewLinear(RecyclerView.LayoutManager layoutManager, p helper) {

            try {
                if (layoutManager instanceof LinearLayoutManager) {
                    int firstChild = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    final boolean isLastItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
                    // No target when nothing is visible or the last item is completely visible, so
                    // no page is snapped to at the end of the list.
                    if (firstChild == RecyclerView.NO_POSITION || isLastItem) {
                        return null;
                    }
                    View child = layoutManager.findViewByPosition(firstChild);
                    // The first visible child wins if its d value is positive and at least half
                    // its e value; otherwise the next position is chosen. For example, with e =
                    // 1000, d = 600 picks firstChild and d = 400 picks firstChild + 1.
                    if (helper.d(child) >= helper.e(child) / 2 && helper.d(child) > 0) {
                        return child;
                    } else {
                        if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                            return null;
                        } else {
                            // findViewByPosition gives null when that position has no laid-out
                            // view, and the null is returned as is.
                            return layoutManager.findViewByPosition(firstChild + 1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception or for a non-linear manager, falling back to the
            // superclass choice.
            return super.findSnapView(layoutManager);
        }

        private p getHorizontalHelper(
                RecyclerView.LayoutManager layoutManager) {
            if (horizontalHelper == null) {
                // Built from the first manager passed in; later calls with another manager still
                // get this cached one.
                horizontalHelper = p.a(layoutManager);
            }
            return horizontalHelper;
        }

        private p getVerticalHelper(
                RecyclerView.LayoutManager layoutManager) {
            if (verticalHelper == null) {
                verticalHelper = p.c(layoutManager);
            }
            return verticalHelper;
        }
    }
}
