package app.lottie;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal spacing item decoration for RecyclerView
 * Adds half of the spacing to the left and right of each item
 */
public class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public HorizontalSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
    }
}
