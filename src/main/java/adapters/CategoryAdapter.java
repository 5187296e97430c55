/*
 * Binds the rows of a daily category list, where each ListItem's type picks both the view type and
 * the layout. Types 3 and 4 use the workout row layout and all other types use the title layout.
 * Each of the three texts hides when it is empty. A click reports only the row's current position
 * to a listener that is set separately.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import data.ListItem;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The rows of the daily category list (see ListItem for the types). A click reports the row's
 * position.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<ListItem> items;
    private final int categoryId;
    private OnItemClickListener listener;

    public CategoryAdapter(List<ListItem> items, int categoryId) {
        this.items = items;
        this.categoryId = categoryId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any ListItem type is a valid view type here, and only 3 and 4 change the layout.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The two layouts may not hold all three text ids, and Holder.setText copes with the views
        // that are missing.
        int layout = viewType == 3 || viewType == 4 ? R.layout.item_daily_workout : R.layout.item_daily_title;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ListItem item = items.get(position);
        int type = item.getType();
        String title = item.getTitle();
        if (type == 6) {
            // Type 6 rows ignore the item's title and always show the index_resort string.
            title = holder.itemView.getContext().getString(R.string.index_resort);
        }
        holder.setText(holder.title, title);
        holder.setText(holder.subtitle, item.getSubtitle());
        holder.setText(holder.detail, item.getDetail());
        // A new listener replaces the old one on each bind. It looks up the position at click
        // time, so rows that have moved since binding still report where they are now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView detail;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.tv_subtitle);
            detail = itemView.findViewById(R.id.tv_detail);
        }

        void setText(TextView view, String text) {
            // findViewById returns null when the inflated layout lacks that id, so a row layout
            // without one of the text views is skipped here instead of failing.
            if (view == null) {
                return;
            }
            view.setText(text);
            // Null or empty text hides the view, and any other text shows it again on a reused
            // row.
            view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
