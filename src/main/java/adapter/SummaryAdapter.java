/*
 * Shows a fixed pair of rows, the two times decoded from one millis value, each under its own
 * title. The constructor works out one shared text size ahead of time: it measures the longer of
 * two sample formatted times at 20 sp and shrinks it to fit 123 dp, so both rows use the same size
 * whatever they show. Row clicks go to the listener with the clicked view as payload.
 */
package adapter;

import app.util.AppSettings;
import app.util.TextAutoSize;
import app.config.DensityUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.SummaryViewHolder> {
    private Context context;
    private OnItemClickListener listener;
    private long millis;
    private float baseTextSize;
    private int[] values = new int[2];

    public SummaryAdapter(Context context, long millis) {
        this.context = context;
        this.millis = millis;
        String label1 = AppSettings.formatTime(context, 900);
        String label2 = AppSettings.formatTime(this.context, 2100);
        // Measures whichever label has more characters; on a tie label2 is used.
        String measure = label1.length() <= label2.length() ? label2 : label1;
        TextView tv = new TextView(context);
        tv.setText(measure);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        tv.setTypeface(Typeface.create(context.getString(2131887212), 0));
        TextAutoSize.shrinkToWidth(tv, DensityUtils.dpToPx(context, 123.0f));
        baseTextSize = tv.getTextSize();
        // Falls back to 20 sp converted to pixels if the shrunk size comes out non-positive.
        if (baseTextSize <= 0.f) {
            baseTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20.f, context.getResources().getDisplayMetrics());
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Only stores the value; rows show it after the caller notifies the adapter.
     */
    public void setMillis(long m) {
        millis = m;
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        // decodeTimeRange writes into the shared values array, and the result is read as two
        // entries: position 0 takes the first and any other position the second.
        int[] values = AppSettings.decodeTimeRange(millis, this.values);

        // The size is set in pixels because baseTextSize came from getTextSize, which returns
        // pixels.
        holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);

        if (position == 0) {
            holder.titleView.setText(2131887300);
            holder.valueView.setText(AppSettings.formatTime(context, values[0]));
        } else {
            holder.titleView.setText(2131886492);
            holder.valueView.setText(AppSettings.formatTime(context, values[1]));
        }
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(2131559039, parent, false);
        return new SummaryViewHolder(inflate);
    }


    class SummaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView valueView;

        public SummaryViewHolder(View v) {
            super(v);
            titleView = v.findViewById(2131363288);
            valueView = v.findViewById(2131363279);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(SummaryAdapter.this, getAdapterPosition(), v);
        }
    }


}
