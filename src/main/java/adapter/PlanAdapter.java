/*
 * Shows the plan calendar as one flat list that mixes week headers and days, and picks each cell's
 * layout from the item's class. A DailyRecord binds as a numbered day, and any other object binds
 * as its String form. Clicks go back through the holder, which reads the item at its current
 * position, so update can swap the whole list underneath. The list and span count are replaced
 * together by update, which redraws every cell.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.DailyRecord;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The plan calendar's cells: a week header (a String) before each week's days (DailyRecord).
 * Days are type 0, headers type 1; a day walked shows selected. A tap goes to the listener with
 * the cell's position and item.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.Holder> {
    private final Context context;
    private final OnItemClickListener listener;
    private List<Object> items;
    private int spanCount;

    public PlanAdapter(Context context, List<Object> items, int spanCount, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.spanCount = spanCount;
        this.listener = listener;
    }

    public void update(List<Object> items, int spanCount) {
        this.items = items;
        this.spanCount = spanCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // DailyRecord cells are view type 0 and any other item is view type 1, and
        // onCreateViewHolder picks the layout from this.
        return items.get(position) instanceof DailyRecord ? 0 : 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.item_plan_day : R.layout.item_plan_week;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object item = items.get(position);
        if (item instanceof DailyRecord) {
            DailyRecord day = (DailyRecord) item;
            // The day number is put into the plan_day_index string. A day with a time above zero,
            // for example 1, shows selected, while 0 leaves it unselected.
            holder.text.setText(context.getString(R.string.plan_day_index, day.getDayNumber()));
            holder.text.setSelected(day.getTime() > 0);
        } else {
            // Header items are not cast, so any object shows through its toString.
            holder.text.setText(String.valueOf(item));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView text;

        Holder(View view) {
            super(view);
            // The inflated layout's root itself must be a TextView, or this cast throws.
            text = (TextView) view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is -1 (NO_POSITION) while the cell is being removed or re-laid out, and
            // the check skips such clicks instead of indexing the list with it.
            int position = getBindingAdapterPosition();
            if (listener != null && position >= 0) {
                listener.onItemClick(PlanAdapter.this, position, items.get(position));
            }
        }
    }
}
