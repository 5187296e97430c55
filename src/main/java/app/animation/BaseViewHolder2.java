/*
 * Base for holders wrapping one item view: the constructor stores the view and its context, then
 * calls initViews before initListeners, so listeners can use views found earlier.
 */
package app.animation;

import android.content.Context;
import android.view.View;

public abstract class BaseViewHolder2 {

    protected static final int ANIMATION_DURATION = 480;
    protected static final int DEFAULT_CONTENT_OFFSET = 320;

    protected final View itemView;

    protected final Context context;

    public BaseViewHolder2(View itemView) {
        this.itemView = itemView;
        this.context = itemView.getContext();
        initViews();
        initListeners();
    }

    protected abstract void initListeners();

    protected abstract void initViews();

    public View getView() {
        return itemView;
    }
}
