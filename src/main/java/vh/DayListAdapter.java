/*
 * Binds a list of DayItem rows, each a title plus a check icon picked from the item's checked or
 * unchecked resource. Row taps go to the listener with the adapter, position and item. The list is
 * kept as given, so a caller's change to it shows only after the adapter is told to rebind.
 */
package vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapter.OnItemClickListener;
import pedometer.steptracker.calorieburner.stepcounter.R;
import xi.DayItem;

/** The days of the week in a reminder's repeat dialog; a tap on a row goes to the listener. */
public class DayListAdapter extends RecyclerView.Adapter<DayListAdapter.Holder> {
    private final LayoutInflater inflater;
    private final List<DayItem> items;
    private OnItemClickListener itemClickListener;

    public DayListAdapter(Context context, List<DayItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_reminder_day, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DayItem item = items.get(position);
        holder.title.setText(item.title);
        holder.check.setImageResource(item.checked ? item.checkedIcon : item.uncheckedIcon);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final ImageView check;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_day_name);
            check = view.findViewById(R.id.iv_day_check);
            // The holder handles its own tap, so binding sets no listener per row.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This is -1 when the row is not bound, as while it is being removed; the item is then
            // null instead of read from the list.
            int position = getBindingAdapterPosition();
            // The listener is read at tap time, so one set after rows exist still applies.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(DayListAdapter.this, position, position < 0 ? null : items.get(position));
            }
        }
    }
}
