/*
 * Forwards item clicks to the adapter's OnItemClickListener and ignores any click that arrives
 * within one second of the last accepted one.
 */
package ui.recycler;

import android.os.SystemClock;
import android.view.View;

public class DebouncedViewHolder<VH extends DebouncedViewHolder> extends BaseViewHolder2<VH, OnItemClickListener> implements View.OnClickListener {

    private long lastClickTime = 0L;

    public DebouncedViewHolder(View itemView, ClickableAdapter<VH, OnItemClickListener> adapter) {
        super(itemView, adapter);
    }

    @Override
    public void onClick(View view) {
        // elapsedRealtime does not jump when the wall clock changes. Clicks at 5000 ms and 5800 ms
        // forward only the first, and exactly 1000 ms apart is also ignored.
        long currentTime = SystemClock.elapsedRealtime();
        if ((currentTime - this.lastClickTime) > 1000L) {
            this.lastClickTime = currentTime;
            final OnItemClickListener listener = getListener();
            if (listener != null) {
                // The clicked view is passed as the item argument.
                listener.onItemClick(getAdapter(), getAdapterPosition(), view);
            }
        }
    }
}
