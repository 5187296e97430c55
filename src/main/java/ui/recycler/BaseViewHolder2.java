/*
 * Gives a ViewHolder access to the ClickableAdapter that owns it and, through that adapter, to the
 * adapter's current listener.
 */
package ui.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder2<VH extends BaseViewHolder2, IL extends ItemListener> extends RecyclerView.ViewHolder {

    private ClickableAdapter<VH, IL> adapter;

    public BaseViewHolder2(View itemView, ClickableAdapter<VH, IL> adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    public ClickableAdapter<VH, IL> getAdapter() {
        return adapter;
    }

    /**
     * Returns null when no adapter was given or no listener is set. The listener is read on each
     * call, so a later setListener takes effect.
     */
    public IL getListener() {
        return adapter != null ? adapter.getListener() : null;
    }
}
