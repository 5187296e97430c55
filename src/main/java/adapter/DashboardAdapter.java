/*
 * Shows a list of ChoiceItem rows on a dashboard, using each item's choice mode as its view type.
 * That type picks the row layout in resolveLayoutRes and the binding case in bindExtra.
 * DashboardHolder looks up its extra views once and wires click handling per type. It forwards
 * qualifying clicks to the shared listener field after a one-second debounce. bindExtra fills the
 * per-type views: icons for type 16, five labels for 17, a countdown or subtitle for 31, a
 * subtitle for 32 and a formatted date for 42.
 */
package adapter;

import app.util.StepHelper;

import app.fragments.DashboardFragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import app.timeline2.ChoiceItem;

import java.util.List;

import app.util.AppSettings;

import steptracker.stepcounter.pedometer.R;

public class DashboardAdapter extends BaseListAdapter<DashboardAdapter.DashboardHolder> {
    public DashboardAdapter(Context context, List<ChoiceItem> itemList) {
        super(context, itemList);
    }

    /**
     * Stores the listener in the inherited field that DashboardHolder.onClick reads; while it is
     * null, no click is dispatched.
     */
    @Override
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holder with five extra labels and a date view; only the type 17 case of bindExtra uses the
     * labels and only type 42 uses dateView.
     */
    public class DashboardHolder extends ViewHolder {
        /**
         * Elapsed-realtime of the last accepted click for this holder; starting at 0 lets the
         * first click through.
         */
        private long lastClickTime2;
        TextView labelFive;
        TextView labelFour;
        TextView labelOne;
        TextView labelThree;
        TextView labelTwo;
        TextView dateView;
        DashboardHolder(View view, int itemType) {
            super(view, itemType);
            lastClickTime2 = 0;
            labelOne = (TextView) view.findViewById(R.id.key_days_label1);
            labelTwo = (TextView) view.findViewById(R.id.key_days_label2);
            labelThree = (TextView) view.findViewById(R.id.key_days_label3);
            labelFour = (TextView) view.findViewById(R.id.key_days_label4);
            labelFive = (TextView) view.findViewById(R.id.key_days_label5);
            dateView = (TextView) view.findViewById(R.id.txt_single_date);

                // Type 42 listens on the date view alone, so taps elsewhere in that row do
                // nothing; types 16, 17, 31, 32, 41 and 44 listen on the whole row, and other
                // types register no click listener here.
                if (itemType == 16 || itemType == 17) {
                    itemView.setOnClickListener(this);
                } else if (itemType == 31) {
                    StepHelper.applyNoOpTint(subtitleView, false);
                    itemView.setOnClickListener(this);
                } else if (itemType == 32) {
                    StepHelper.applyNoOpFont(titleView, true);
                    // Bold is applied on top of the title's current typeface, so the font family
                    // set before is kept.
                    titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                    StepHelper.applyNoOpTint(subtitleView, false);
                    itemView.setOnClickListener(this);
                } else if (itemType == 41 || itemType == 44) {
                    itemView.setOnClickListener(this);
                } else if (itemType == 42) {
                    dateView.setOnClickListener(this);
                }
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            // A click less than 1000 ms after the last accepted one is dropped and does not move
            // the timestamp; e.g. after an accepted click at 5000, one at 5400 is ignored and one
            // at 6100 goes through.
            boolean isQuickClick = false;
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime2 < 1000) {
                isQuickClick = true;
            }
            // Type 12 bypasses the debounce and always refreshes the timestamp, but it is not in
            // the dispatch list below, so it reaches no listener.
            if (getItemViewType() == 12 || !isQuickClick) {
                lastClickTime2 = now;
                if (DashboardAdapter.this.listener != null) {
                    int itemType = getItemViewType();
                    // Only these types notify the listener, passing this adapter, the adapter
                    // position and a null third argument.
                    if (itemType == 16 || itemType == 17 || itemType == 31 || itemType == 32 || itemType == 41 || itemType == 42 || itemType == 44) {
                        DashboardAdapter.this.listener.onItemClick(DashboardAdapter.this, getAdapterPosition(), null);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's choice mode is the view type, which links each item to the holder setup and
        // layout chosen for that number.
        return (items.get(position)).getChoiceMode();
    }

    @Override
    public DashboardHolder newViewHolder(View view, int itemType) {
        return new DashboardHolder(view, itemType);
    }

    @Override
    public void bindExtra(DashboardHolder holder, ChoiceItem item, int position) {
        String[] arr;
        switch (holder.viewType) {
            case 16:
                // The leading icon's resource id is read from getSpanSize; 0 hides the view
                // instead of setting an image.
                int imgId = item.getSpanSize();
                if (imgId != 0) {
                    holder.leadingIconView.setImageResource(imgId);
                    holder.leadingIconView.setVisibility(View.VISIBLE);
                } else {
                    holder.leadingIconView.setVisibility(View.GONE);
                }
                int rightImgId = item.getExtraSpace();
                if (rightImgId != 0) {
                    holder.trailingIcon.setImageResource(rightImgId);
                    holder.trailingIcon.setVisibility(View.VISIBLE);
                    // Returning here skips the hide below, so the trailing icon stays visible.
                    return;
                }
                holder.trailingIcon.setVisibility(View.GONE);
                break;
            case 17:
                arr = item.getEntries();
                // Labels are set only for exactly five entries; a null or other-length array
                // leaves the previous texts of a recycled row in place.
                if (arr != null && arr.length == 5) {
                    holder.labelOne.setText(arr[0]);
                    holder.labelTwo.setText(arr[1]);
                    holder.labelThree.setText(arr[2]);
                    holder.labelFour.setText(arr[3]);
                    holder.labelFive.setText(arr[4]);
                }
                break;
            case 31:
                holder.titleView.setText(item.getTitle());
                Object obj = item.getTag();
                    // A CountdownUpdater tag takes over the subtitle: it is attached to this
                    // holder's subtitle view and run at once, and the plain subtitle path below is
                    // skipped.
                    if(obj instanceof DashboardFragment.CountdownUpdater) {
                    DashboardFragment.CountdownUpdater updater = (DashboardFragment.CountdownUpdater) obj;
                    updater.attach(holder.subtitleView);
                    updater.run();
                    return;
                }
                CharSequence subText = item.getSubtitle();
                // This is an identity comparison, so text and tint are reapplied only when the
                // view does not hold the very same CharSequence object the item returns.
                if (holder.subtitleView.getText() != subText) {
                    holder.subtitleView.setText(subText);
                    StepHelper.applyNoOpTint(holder.subtitleView, true);
                }
                break;
            case 32:
                holder.subtitleView.setText(item.getSubtitle());
                break;
            case 42:
                // The title is converted to a String before AppSettings.formatTag formats it for
                // the date view.
                holder.dateView.setText(AppSettings.formatTag(String.valueOf(item.getTitle())));
                break;
        }
    }

    @Override
    public int resolveLayoutRes(int memberType, int activityTag) {
        switch (memberType) {
            case 15:

                    return R.layout.item_header_dashboard;
            case 16:

                    return R.layout.item_week_time;
            case 17:

                    return R.layout.layout_key_days;
            case 18:

                    return R.layout.regular_ad_details;
            case 31:

                    return R.layout.item_tab_warmup;
            case 32:

                    return R.layout.item_tab_warmup_progress;
            case 35:

                    return R.layout.item_nav_adsense;
            case 40:

                    return R.layout.item_mission_mode;
            case 41:

                    return R.layout.item_workout;
            case 42:

                    return R.layout.item_history_dashboard;
            case 44:

                    return R.layout.item_pedometer;


            default:
                return activityTag;
        }
    }
}
