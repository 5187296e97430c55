package app.lottie;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Puts the same margins, given in dp, around every item of a list. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public SpacingDecoration(Context context, float left, float top, float right, float bottom) {
        this.left = toPx(context, left);
        this.top = toPx(context, top);
        this.right = toPx(context, right);
        this.bottom = toPx(context, bottom);
    }

    private static int toPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
