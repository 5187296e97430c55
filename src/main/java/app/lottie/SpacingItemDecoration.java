/*
 * Adds spacing around RecyclerView items in a linear list, with optional extra space before the
 * first item and after the last. Offsets depend on orientation: in a vertical list each item gets
 * equal side insets and a bottom gap, and in a horizontal list each gets equal top and bottom
 * insets and a left gap.
 */
package app.lottie;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int verticalSpacing;
    private int horizontalSpacing;
    private int leadingExtra;
    private int trailingExtra;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    public SpacingItemDecoration(int horizontalSpacing,
                                 int verticalSpacing,
                                 int leadingExtra,
                                 int trailingExtra) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.leadingExtra = leadingExtra;
        this.trailingExtra = trailingExtra;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The layout manager must be a LinearLayoutManager or a subclass, since orientation and
        // item count are read from it.
        LinearLayoutManager layoutManager = (LinearLayoutManager)parent.getLayoutManager();
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
            //vertical
            if (parent.getChildAdapterPosition(view) == 0){
                // With leadingExtra 0 the first item's top stays as super left it, so no gap
                // appears above it.
                if (leadingExtra != 0){
                    outRect.top = verticalSpacing + leadingExtra;
                }
            }

            // The last position is found from the layout manager's count, e.g. with 5 items only
            // position 4; verticalSpacing 8 and trailingExtra 16 give it a bottom of 24.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1){
                if (trailingExtra != 0){
                    outRect.bottom = verticalSpacing + trailingExtra;
                } else {
                    outRect.bottom = verticalSpacing;
                }
            }
            else {
                outRect.bottom = verticalSpacing;
            }



            //border
            outRect.right = horizontalSpacing;
            outRect.left = horizontalSpacing;

        } else {


            // Only the last item gets a right inset, so the gap between neighbours comes from each
            // next item's left inset alone.
            if (trailingExtra != 0 && parent.getChildAdapterPosition(view) == layoutManager.getItemCount()-1){
                outRect.right = horizontalSpacing + trailingExtra;
            } else if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount()-1){
                outRect.right = horizontalSpacing;
            }

            if (leadingExtra != 0 && parent.getChildAdapterPosition(view) == 0){
                outRect.left = horizontalSpacing + leadingExtra;
            } else {
                outRect.left = horizontalSpacing;
            }
            outRect.bottom = verticalSpacing;
            outRect.top = verticalSpacing;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
