/*
 * Callback taking the adapter, the row position and a type-specific payload.
 */
package adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener {
  void onItemClick(RecyclerView.Adapter adapter, int position, Object payload);
}
