/*
 * Binds a warm-up list from ChoiceItem rows of two view types: 29 for a clickable action row with
 * icon, title and summary, and 30 for a title-only header. resolveLayoutRes picks each type's
 * layout, WarmupHolder sets up clicks and tint when created, and bindExtra fills content on each
 * bind. Only type 29 clicks reach the shared listener.
 */
package adapter;

import app.util.StepHelper;

import android.content.Context;
import android.view.View;

import app.timeline2.ChoiceItem;

import java.util.List;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class WarmupAdapter extends BaseListAdapter<WarmupAdapter.WarmupHolder> {
    public WarmupAdapter(Context context, List<ChoiceItem> itemList) {
        super(context, itemList);
    }

    @Override
    public void bindExtra(WarmupHolder holder, ChoiceItem item, int position) {
        switch (holder.viewType) {
            case 29:
                // The icon changes only when the view is a WarmupActionImageView. With no callback
                // it shows the static image whose resource id comes from getGroupId; otherwise the
                // callback is handed to the view through setWarmUpAction.
                if (holder.statusIcon instanceof WarmupActionImageView) {
                    if (item.getCallback() == null) {
                        holder.statusIcon.setImageResource(item.getGroupId());
                    } else {
                        ((WarmupActionImageView) holder.statusIcon).setWarmUpAction(item.getCallback());
                    }
                }
                holder.titleView.setText(item.getTitle());
                holder.detailView.setText(item.getSummary());
                break;
            case 30:
                holder.titleView.setText(item.getTitle());
                break;
            default:
                break;
        }
    }

    @Override
    public WarmupHolder newViewHolder(View view, int itemType) {
        return new WarmupHolder(view, itemType);
    }

    @Override
    public int resolveLayoutRes(int memberType, int activityTag) {
        // Types other than 29 and 30 fall back to the activityTag value the caller supplies.
        switch (memberType) {
            case 29:
                return R.layout.item_warmup;
            case 30:
                return R.layout.item_warmup_header;
            default:
                return activityTag;
        }
    }

    class WarmupHolder extends ViewHolder {
        public WarmupHolder(View view, int itemType) {
            super(view, itemType);
            // Only type 29 registers a row click, so header rows stay inert.
            switch (itemType) {
                case 29:
                    itemView.setOnClickListener(this);
                    StepHelper.applyNoOpTint(titleView, true);
                    StepHelper.applyNoOpTint(detailView, true);
                    break;
                case 30:
                    StepHelper.applyNoOpTint(titleView, true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            // The type is checked again here because every holder shares this handler; the
            // listener receives this adapter, the adapter position and a null third argument.
            if (WarmupAdapter.this.listener != null && getItemViewType() == 29) {
                WarmupAdapter.this.listener.onItemClick(WarmupAdapter.this, getAdapterPosition(), null);
            }
        }
    }
}
