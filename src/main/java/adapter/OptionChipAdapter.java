/*
 * Shows a list of option chips, each described by a map holding a label resource and an integer
 * value. A chip is drawn as selected when its value equals the selected value, and tapping it
 * passes that value to the listener. Edge chips get the standard outer margin and inner sides get
 * the tiny one.
 */
package adapter;

import app.base.StringDecoder;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.countdown.SafeClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import steptracker.stepcounter.pedometer.R;

public class OptionChipAdapter extends RecyclerView.Adapter<OptionChipAdapter.ChipViewHolder> {
    private ArrayList<HashMap<String, Integer>> options;
    private Context context;
    /**
     * Compared with each chip's stored value, not its position.
     */
    private int selected = 0;
    private OnOptionSelectedListener listener;

    public OptionChipAdapter(Context context, ArrayList<HashMap<String, Integer>> options, int selected, OnOptionSelectedListener listener) {
        this.context = context;
        this.options = options;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public OptionChipAdapter.ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_time_chip, parent, false);
        return new ChipViewHolder(view);
    }

    /**
     * Positions outside the list, or a null list, leave the holder as it is; getItemCount still
     * needs a non-null list.
     */
    private void bindChip(ChipViewHolder holder, int position) {

        if (options == null) {
            return;
        }
        if (position >= options.size() || position < 0) {
            return;
        }

        Resources resource = holder.itemView.getContext().getResources();
        int marginStartEnd = resource.getDimensionPixelSize(R.dimen.standard_margin);
        int marginInnerStartEnd = resource.getDimensionPixelSize(R.dimen.tiny_margin);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.label.getLayoutParams();
        // Example with four chips: positions 0 and 3 get the standard margin on their outer side,
        // and 1 and 2 get the tiny margin on both sides. A single chip takes the position-0
        // branch.
        if (position == 0) {
            lp.setMarginStart(marginStartEnd);
            lp.setMarginEnd(marginInnerStartEnd);
        } else if (position == options.size() - 1) {
            lp.setMarginStart(marginInnerStartEnd);
            lp.setMarginEnd(marginStartEnd);
        } else {
            lp.setMarginStart(marginInnerStartEnd);
            lp.setMarginEnd(marginInnerStartEnd);
        }

        // Both entries may be missing: no label leaves the old text in place, and no value draws
        // the chip unselected and makes taps do nothing.
        HashMap<String, Integer> option = options.get(position);
        Integer labelRes = option.get(StringDecoder.decode("", ""));
        Integer value = option.get(StringDecoder.decode("", ""));

        if (labelRes != null) {
            holder.label.setText(context.getString(labelRes));
        }
        // The background is set in both branches so a recycled chip never keeps the previous
        // chip's highlight.
        if (value != null && selected == value) {
            holder.label.setBackgroundResource(R.drawable.bkg_chip_selected);
        } else {
            holder.label.setBackgroundResource(R.drawable.bkg_chip_unselected);
        }

        // The listener is called only with a value, so the listener must be non-null whenever a
        // chip has one.
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (value != null) {
                    listener.onSelected(value);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ChipViewHolder holder, int position) {
        bindChip(holder, position);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Redraws every chip so the old and new selections both update.
     */
    public void setSelected(int selected) {

        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type: every chip uses the same layout.
        return 0;
    }

    static class ChipViewHolder extends RecyclerView.ViewHolder {

        private TextView label;

        ChipViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.option_chip);
        }

    }

    /**
     * Receives the tapped chip's stored value, not its adapter position.
     */
    public interface OnOptionSelectedListener {
        void onSelected(int value);
    }
}
