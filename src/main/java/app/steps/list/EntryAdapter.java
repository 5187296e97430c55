/*
 * Binds a list of StepItem rows to a RecyclerView, choosing each row's layout from the item's
 * type. For plain rows, it also picks a subtitle icon from the layoutType given at construction.
 * Holders read the click listener through ClickSource at click time, so setClickListener works
 * whether it is called before or after the holders exist. Only rows of type 3, 4 or 6 report
 * clicks. Types 3 and 4 also get an image, an optional count and a title that shrinks to fit,
 * using a width budget that is computed once and then reused.
 */
package app.steps.list;

import app.base.StringDecoder;

import app.config.DensityUtils;
import app.config.ImageLoader;

import app.config2.FeatureFlags;

import app.constants.PermissionKeys;
import app.countdown.SafeClickListener;

import app.util.TextAutoSize;

import app.workout2.StepItem;

import util.prefs.SpanUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import steptracker.stepcounter.pedometer.R;

public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.EntryViewHolder> implements ClickSource {

    private static final String TAG = StringDecoder.decode("", "");


    /**
     * Kept by reference rather than copied, so changes the caller makes to this list appear only
     * after the adapter is notified.
     */
    private List<StepItem> items;
    /**
     * Selects the subtitle drawable for type-0 rows: 5, 4 and 0 each add a different icon, and any
     * other value shows the summary as plain text.
     */
    private int layoutType;
    /**
     * Title width budget in pixels; it stays zero until the first type 3 or 4 row is bound, then
     * keeps that value for the adapter's life.
     */
    private int cachedWidth;

    private EntryAdapter.OnEntryPositionListener clickListener;

    @Override
    public EntryAdapter.OnEntryPositionListener getClickListener() {
        return clickListener;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns type 0 for a null or empty list; otherwise the position must be a valid index.
        if (items != null && items.size() > 0) {
            StepItem item = items.get(position);
            return item.getType();
        }
        return 0;
    }

    public EntryAdapter(List<StepItem> items, int layoutType) {
        super();
        this.items = items;
        this.layoutType = layoutType;
    }

    /**
     * Looks up all four views for every row type; if a layout lacks one of them, that field is
     * null and only binding branches that never touch it may be used.
     */
    static class EntryViewHolder extends RecyclerView.ViewHolder {

        public EntryViewHolder(View view, ClickSource source) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.summary_view);
            iconView = (ImageView) view.findViewById(R.id.icon);
            extraView = (TextView) view.findViewById(R.id.step_count);

            // The listener is attached once per holder, but the view type and adapter position are
            // read when the click happens, so a recycled holder reports the row it currently
            // shows.
            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (getItemViewType() == 4 ||
                            getItemViewType() == 3 ||
                            getItemViewType() == 6) {

                        Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + getAdapterPosition());
                        // The listener is fetched through the source on each click, so replacing
                        // it later affects existing holders; a null source or listener ignores the
                        // click.
                        if (source != null && source.getClickListener() != null) {
                            source.getClickListener().onPositionClick(getAdapterPosition());
                        }
                    }
                }
            });

        }

        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        TextView extraView;
    }



    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        if (context == null) {
            return;
        }
        int holderType = getItemViewType(position);
        StepItem currentData = this.items.get(position);

        // Types 3 and 4 bind the same way, except that only type 3 gets the corner background.
        if (holderType == 3 || holderType == 4) {
            if (holderType == 3) {
                holder.itemView.setBackgroundResource(R.drawable.corner_background);
            }

            ImageLoader.loadImage(context, currentData.getImage()).into(holder.iconView);

            // When the SHOW_COUNT switch is on, the title and the count are passed to the format
            // string in that order.
            if (FeatureFlags.isSwitchEnabled(context, PermissionKeys.SHOW_COUNT)) {
                holder.titleView.setText(String.format(Locale.getDefault(), StringDecoder.decode("", "")
                                , currentData.getTitle(), currentData.getCount()));
            } else {
                holder.titleView.setText(currentData.getTitle());
            }

            holder.subtitleView.setText(currentData.getSummary());

            // Computed once as the screen width minus 159 dp, doubled, as a two-line budget. For
            // example, a 1080 px screen at 3x density gives (1080 − 477) × 2 = 1206 px.
            if ( cachedWidth <= 0) {
                cachedWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 159)) * 2;
            }

            // Shrink the title when it is wider than two lines of the available width.
            float title_width = TextAutoSize.measureViewText(holder.titleView);
            // Only titles measured wider than the budget are shrunk; shorter ones keep their size.
            if (cachedWidth < title_width) {
                TextAutoSize.shrinkTextToFit(holder.titleView, holder.titleView.getText().toString(), 1, 3,
                        cachedWidth, 0);
            }


        } else if (holderType == 1) {

            // Type-1 rows show only a title.
            holder.titleView.setText(currentData.getTitle());


        } else if (holderType == 0) {
            holder.titleView.setText(currentData.getTitle());

            String subText = currentData.getSummary();
            SpannableString span;
            // Type-0 rows add a drawable to the summary by layoutType; layout 5 also replaces each
            // line break in the summary before the drawable is added.
            if (layoutType == 5) {

                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.icon_step_mile_active, null);
                span = SpanUtils.createImageSpan(context, currentData.getSummary().replace("\n", StringDecoder.decode("", "")),
                        drawable, StringDecoder.decode("", ""), 14);
                holder.subtitleView.setText(span);


            } else if (layoutType == 4) {
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_daily_active, null);
                span = SpanUtils.createImageSpan(context, subText,
                        drawable, StringDecoder.decode("", ""), 14);
                holder.subtitleView.setText(span);

            } else if (layoutType == 0) {
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_steps_new, null);
                span = SpanUtils.createImageSpan(context, subText,
                        drawable, StringDecoder.decode("", ""), 14);
                holder.subtitleView.setText(span);

            } else {
                // Layout types without an icon fall back to the raw summary text.
                holder.subtitleView.setText(subText);
            }
        }

    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (context == null) {
            return null;
        }

        // Type 0 and any type not listed below use the default list item layout.
        int layoutId = R.layout.card_summary_list_item;
        if (viewType == 1) {
            layoutId = R.layout.section_summary_view;
        } else if (viewType == 3) {
            layoutId = R.layout.card_summary_list_first_item;
        } else if (viewType == 4) {
            layoutId = R.layout.card_summary_list_center_item;
        } else if (viewType == 5) {
            layoutId = R.layout.card_summary_flat_item;
        } else if (viewType == 6) {
            layoutId = R.layout.card_summary_extra_layout;
        } else if (viewType == 2) {
            layoutId = R.layout.card_summary_theme_layout;
        }


        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The adapter passes itself as the ClickSource, so each holder reaches whichever listener
        // is current when it is clicked.
        EntryViewHolder holder = new EntryViewHolder(itemView, this);

        return holder;
    }


    public interface OnEntryPositionListener {
        void onPositionClick(int position);
    }


    /**
     * Can be replaced at any time, because holders read it on every click.
     */
    public void setClickListener(EntryAdapter.OnEntryPositionListener clickListener) {
        this.clickListener = clickListener;
    }
}
