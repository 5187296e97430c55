/*
 * Item decoration that spaces grid cells by column. The column is the adapter position modulo
 * spanCount, and spacing is split between the top and bottom of each cell. With includeEdge, the
 * first spanCount items get extra left space and the final items get extra right space from
 * edgeSpacing.
 */
package app.lottie;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing item decoration for RecyclerView
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;

    private int spacing;
    private boolean includeEdge;
    private int edgeSpacing;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int edgeSpacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        int column = position % spanCount;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Example with spacing 12 and spanCount 3: column 0 gets top 12 and bottom 4, column 1
        // gets 8 and 8, column 2 gets 4 and 12. So each pair of neighbouring cells adds up to 12.
        if (includeEdge) {
            // 上下
            outRect.top = spacing - column * spacing / spanCount;
            outRect.bottom = (column + 1) * spacing / spanCount;

            if (position < spanCount) {
                outRect.left = spacing + edgeSpacing;
            }
            int offset = 0;
            // With an even item count the last two positions get edgeSpacing on the right, and
            // with an odd count only the last one does. This is independent of spanCount.
            if (layoutManager.getItemCount() % 2 == 0) {
                if (position == layoutManager.getItemCount() - 1 || position == layoutManager.getItemCount() - 2) {
                    offset = edgeSpacing;
                } else {
                    offset = 0;
                }
            } else {
                if (position == layoutManager.getItemCount() - 1) {
                    offset = edgeSpacing;
                }
            }
            outRect.right = spacing + offset;
        } else {
            // 上下
            outRect.top = column * spacing / spanCount;
            // Without edges, spacing 12 and spanCount 3 give column 0 top 0 and bottom 8, column 1
            // top 4 and bottom 4, column 2 top 8 and bottom 0. The outer edges get nothing.
            outRect.bottom = spacing - (column + 1) * spacing / spanCount;

            outRect.right = spacing;
        }
    }
}
