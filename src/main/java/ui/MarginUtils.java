package ui;

import android.view.View;
import android.view.ViewGroup;

/** Moves a view down inside its parent. */
public class MarginUtils {

    /** Sets the view's top margin (when its parent lays it out with margins). */
    public static void setTopMargin(View view, int margin) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = margin;
        view.setLayoutParams(params);
    }

    /** Starts the view's content this far below its top, its background still filling from the top. */
    public static void setTopOffset(View view, int offset) {
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), offset, view.getPaddingRight(), view.getPaddingBottom());
    }
}
