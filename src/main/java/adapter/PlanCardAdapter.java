/*
 * Binds each Notice of a list as one card and takes the icon, title and description as resource
 * ids, where 0 means none. A card that is bound again always overwrites all three views and its
 * selected state, so a recycled card never keeps the previous card's content. A click reports the
 * adapter, the position and the Notice to a listener set after construction, which may be absent.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.timeline2.Notice;
import steptracker.stepcounter.pedometer.R;

/**
 * Cards of a single-choice list: each {@link Notice} names its icon (index), title (level) and
 * description (offset) by resource id; the selected card is shown selected.
 */
public class PlanCardAdapter extends RecyclerView.Adapter<PlanCardAdapter.CardHolder> {

    private final List<Notice> items;
    private OnItemClickListener listener;

    public PlanCardAdapter(List<Notice> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_card, parent, false);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        Notice item = items.get(position);
        // When the icon id is 0 the drawable is cleared, so a reused holder does not show the icon
        // of the card it last displayed.
        if (item.getIndex() != 0) {
            holder.icon.setImageResource(item.getIndex());
        } else {
            holder.icon.setImageDrawable(null);
        }
        if (item.getLevel() != 0) {
            // A non-zero level is used as a string resource id. At 0 the card falls back to the
            // Notice's own title text.
            holder.title.setText(item.getLevel());
        } else {
            holder.title.setText(item.getTitle());
        }
        if (item.getOffset() != 0) {
            holder.description.setText(item.getOffset());
        } else {
            // A description id of 0 blanks the text rather than leaving the old one.
            holder.description.setText(null);
        }
        holder.itemView.setSelected(item.isSelected());
    }

    @Override
    public int getItemCount() {
        // A null list counts as no cards, but binding would still need a list.
        return items == null ? 0 : items.size();
    }

    class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView title;
        final TextView description;

        CardHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.card_icon);
            title = itemView.findViewById(R.id.card_title);
            description = itemView.findViewById(R.id.card_description);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION filters clicks that arrive while the card is leaving the list or waiting
            // for layout.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(PlanCardAdapter.this, position, items.get(position));
            }
        }
    }
}
