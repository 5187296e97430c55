/*
 * Holds one listener for an adapter so its view holders can fetch it; the listener stays null
 * until setListener is called.
 */
package ui.recycler;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ClickableAdapter<VH extends BaseViewHolder2, IL extends ItemListener> extends RecyclerView.Adapter<VH> {

    private IL listener;


    public IL getListener() {
        return listener;
    }

    public void setListener(IL listener) {
        this.listener = listener;
    }
}
