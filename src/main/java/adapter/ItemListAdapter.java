/*
 * Shows a plain list of CounterState items, one row each with an icon, a title, a formatted time
 * and a badge that appears only for ready items.
 */
package adapter;

import app.util.StepHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.timeline2.CounterState;

import java.lang.ref.WeakReference;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
    /**
     * The context is held weakly and fetched again for each inflation in onCreateViewHolder.
     */
    WeakReference<Context> contextRef;
    public ItemListAdapter(Context context, List<CounterState> items) {
        contextRef = new WeakReference<>(context);
        this.items = items;
    }

    List<CounterState> items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // getIndex is used as a drawable resource id and getCachedEnd as the title, while
        // getCachedStart goes through StepHelper.formatTime with its flag set to true.
        CounterState item = items.get(position);
        holder.icon.setImageResource(item.getIndex());
        holder.title.setText(item.getCachedEnd());
        holder.subtitle.setText(StepHelper.formatTime(item.getCachedStart(), true));
        // INVISIBLE keeps the badge's space, so rows line up whether or not the item is ready.
        holder.badge.setVisibility(item.isReady() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(contextRef.get()).inflate(2131559036, parent, false);
        return new ItemViewHolder(inflate);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public View badge;
        public ItemViewHolder(View v) {
            super(v);
            icon = v.findViewById(2131363372);
            title = v.findViewById(2131363288);
            subtitle = v.findViewById(2131363279);
            badge = v.findViewById(2131364700);
        }
    }
}
