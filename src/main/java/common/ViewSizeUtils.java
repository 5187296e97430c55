/*
 * Sets a view's height by writing it into the view's current layout params and applying them
 * again; a null view or null params does nothing.
 */
package common;

import android.view.View;
import android.view.ViewGroup;

/** Sets a view's laid-out size. */
public class ViewSizeUtils {

    public static void setHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = height;
        view.setLayoutParams(params);
    }
}
