// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad, served by no registry
// here): the adapter whose rows can be reordered by dragging once a drag helper is attached;
// the app's code uses it as a plain BaseQuickAdapter.
package com.chad.library.adapter.base;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
