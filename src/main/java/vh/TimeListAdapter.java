/*
 * Shows two fixed rows, start and end, taking their times from one stored value that
 * ActivityLauncher.splitTime fills into a two-slot array. Row 0 shows slot 0 and row 1 shows slot
 * 1, each through ActivityLauncher.formatMinutes. A tap passes the adapter and position with a
 * null item.
 */
package vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import adapter.OnItemClickListener;
import bj.ActivityLauncher;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The start and end rows of the water reminder's time window. The value packs the start (upper 16
 * bits) and the end (lower 16 bits), each as HHMM; a tap on a row goes to the listener.
 */
public class TimeListAdapter extends RecyclerView.Adapter<TimeListAdapter.Holder> {
    private static final int[] TITLES = {R.string.reminder_start_time, R.string.reminder_end_time};
    private final Context context;
    private long selectedValue;
    private OnItemClickListener itemClickListener;

    public TimeListAdapter(Context context, long selectedValue) {
        this.context = context;
        this.selectedValue = selectedValue;
    }

    /**
     * Only stores the value; the rows show it once the caller has the adapter rebind them.
     */
    public void setSelectedValue(long selectedValue) {
        this.selectedValue = selectedValue;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_reminder_time, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The value is split again on each bind, so a rebind after setSelectedValue picks up the
        // new times.
        int[] times = ActivityLauncher.splitTime(selectedValue, new int[2]);
        holder.title.setText(TITLES[position]);
        holder.time.setText(ActivityLauncher.formatMinutes(context, times[position]));
    }

    @Override
    public int getItemCount() {
        // The count follows TITLES, and its two entries also bound the positions used for TITLES
        // and times in onBindViewHolder.
        return TITLES.length;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView time;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_time_title);
            time = view.findViewById(R.id.tv_time_value);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The position may be -1 when the row is not bound; it is passed on as is.
                itemClickListener.onItemClick(TimeListAdapter.this, getBindingAdapterPosition(), null);
            }
        }
    }
}
