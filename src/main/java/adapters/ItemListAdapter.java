/*
 * Shows a list of text lines in one text colour. setItems copies the given lines into the
 * adapter's own list and redraws. The colour is applied at bind time, so it has to be set before
 * the lines are bound.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.R;

/** A list of text lines (the guide steps) in one colour. */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
    private final List<CharSequence> items = new ArrayList<>();
    /**
     * The colour starts at 0, which is fully transparent as an ARGB value, until setTextColor is
     * called.
     */
    private int textColor;

    public void setItems(List<CharSequence> items) {
        this.items.clear();
        // The caller's list is copied, so later changes to it do not reach the adapter without
        // another setItems call.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setTextColor(int textColor) {
        // No redraw is triggered here, so rows that are already bound keep their old colour until
        // they are bound again, for example by a later setItems.
        this.textColor = textColor;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_guide_step, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.text.setText(items.get(position));
        holder.text.setTextColor(textColor);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ItemViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.permission_guide_step_text);
        }
    }
}
