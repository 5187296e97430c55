/*
 * Receives a click with the adapter, the adapter position and the clicked object.
 */
package ui.recycler;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener extends ItemListener {

    void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object item);
}
