/*
 * Builds a screen from SectionItem entries, inflating each with a layout chosen by its type. Type
 * 1 hosts a sideways-scrolling two-row grid of EntryItem tiles, type 2 a vertical list of
 * CategoryItem cards, and type 4 a footer that shows a StepMode value with a start action. The
 * nested GridAdapter and RowAdapter receive this adapter as their ListenerProvider and fetch the
 * entry or card listener on each click, so listeners set later still apply. The footer's start
 * action marks StepMode as started and removes the type-4 section from the shared list, while
 * other header controls open history or reminders, or forward the click to an OnItemClickListener,
 * logging events along the way.
 */
package app.steps.list;

import app.base.StringDecoder;

import app.config.DensityUtils;
import app.config.ImageLoader;

import app.config2.FeatureFlags;

import app.constants.PermissionKeys;
import app.countdown.SafeClickListener;

import app.lottie.GridSpacingDecoration;
import app.lottie.ScreenUtils;

import app.util.AppSettings;
import app.util.TextAutoSize;

import app.workout2.CategoryItem;
import app.workout2.EntryItem;
import app.workout2.SectionItem;
import app.workout2.StepMode;
import app.workout2.WorkoutCache;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.util.LogUtils;

import adapter.OnItemClickListener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;
import java.util.Locale;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyHistoryActivity;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder>
        implements ListenerProvider {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Shared with the caller by reference; removeFooterItem deletes from it directly and notifies
     * the removal.
     */
    List<SectionItem> items;

    /**
     * Changed only through setSelectedPosition; -1 means nothing is selected, and then the start
     * action skips its category event.
     */
    private int selectedPosition = -1;
    /**
     * 10 dp converted to pixels once per adapter, used for the gaps between grid tiles and at the
     * grid's edges.
     */
    private final int spacing = (int) ScreenUtils.dpToPx(10f);

    public SectionAdapter(List<SectionItem> sectionList) {
        super();
       this.items = sectionList;
    }


    /**
     * Every view any section layout might contain is looked up here; a view missing from the
     * inflated layout stays null, and each listener below is attached only when its view exists.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {

        public SectionViewHolder(View view, int type) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.subtitle_view);
            timeView = (TextView) view.findViewById(R.id.top_time);
            iconView = (ImageView) view.findViewById(R.id.goal_left_circle);
            gridList = (RecyclerView) view.findViewById(R.id.daily_section);
            rowList = (RecyclerView) view.findViewById(R.id.summary_section);

            footerIcon = (ImageView) view.findViewById(R.id.samsung_footer);
            actionView = (TextView) view.findViewById(R.id.start_tracker);
            valueView = (TextView) view.findViewById(R.id.ml_value);
            unitView = (TextView) view.findViewById(R.id.mile_measure);
            startIcon = (ImageView) view.findViewById(R.id.drawer_start);
            historyIcon = (ImageView) view.findViewById(R.id.head_history);
            Context c = view.getContext();
            if (c != null) {
                if (timeView != null) {
                    timeView.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // getAdapterPosition is negative while the holder is not bound to a
                            // row, so clicks during a removal or relayout are dropped.
                            if (getOuterAdapter().listener != null && getAdapterPosition() >= 0) {
                                getOuterAdapter().listener.onItemClick(getOuterAdapter(),
                                        getAdapterPosition(), v);
                                // The event is logged only after the click has been passed to the
                                // listener.
                                LogUtils.logEvent(c, StringDecoder.decode("", ""), "");
                            }
                        }
                    });
                }

                if (actionView != null) {
                    actionView.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Marks the step mode as started, removes the footer section, and
                            // then, if a category was selected, logs that category's name.
                            StepMode.setState(c, StepMode.STATE_STARTED);
                            SectionViewHolder.this.removeFooterItem();
                            if (SectionAdapter.this.selectedPosition != -1) {
                                String s = WorkoutCache.getCategoryName(c,
                                        SectionAdapter.this.selectedPosition);
                                LogUtils.logEvent(c, StringDecoder.decode("", "")
                                        ,"" + s);
                            }
                        }
                    });
                }

                // The history click is wired only if the icon is visible when the holder is
                // created; making it visible later adds no listener.
                if (historyIcon != null && historyIcon.getVisibility() == View.VISIBLE) {
                    historyIcon.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Opens DailyHistoryActivity and then logs the click.
                            AppSettings.startActivitySafely(c, new Intent(c, DailyHistoryActivity.class));
                            LogUtils.logEvent(c, StringDecoder.decode("", ""), "");
                        }
                    });
                }

                if (startIcon != null) {
                    startIcon.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            LogUtils.logEvent(c,StringDecoder.decode("", ""),
                                    StringDecoder.decode("", ""));
                            ReminderActivity.startForType(c, 3);
                        }
                    });
                }

            }

        }

        TextView titleView;
        TextView subtitleView;
        TextView timeView;
        ImageView iconView;
        RecyclerView gridList;
        RecyclerView rowList;

        ImageView footerIcon;

        TextView actionView;
        TextView valueView;
        TextView unitView;
        ImageView startIcon;
        ImageView historyIcon;

        /**
         * Gives the anonymous listeners the enclosing adapter, so they read its listener field
         * when clicked rather than when created.
         */
        final SectionAdapter getOuterAdapter() {
            return SectionAdapter.this;
        }

        /**
         * Scans the whole list and removes the last type-4 section found; if there is none,
         * nothing changes. For example, with types [1, 2, 4], footerPos ends at 2.
         * notifyItemRemoved lets the RecyclerView take only that row away.
         */
        private void removeFooterItem() {
            Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            int footerPos = -1;
            for (int i = 0; i < items.size(); i ++) {
                SectionItem currentData = items.get(i);
                if (currentData.getType() == 4) {
                    Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + i);
                    footerPos = i;
                }
            }
            if (footerPos >= 0) {
                Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + footerPos);
                items.remove(footerPos);
                notifyItemRemoved(footerPos);
            }

        }

    }


    /**
     * Stores the listener that grid tiles call; GridAdapter fetches it through getEntryListener on
     * each click.
     */
    public void setEntryAdapter(OnEntryClickListener entryAdapter) {
        this.entryAdapter = entryAdapter;
    }

    /**
     * Stores the listener that category rows call; RowAdapter fetches it through getCardListener
     * on each click.
     */
    public void setRecordAdapter(OnRecordClickListener cardListener) {
        this.recordAdapter = cardListener;
    }

    @Override
    public OnRecordClickListener getCardListener() {
        return recordAdapter;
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
        // Positions past the end map to type 0, which uses the default section layout.
        if (items != null && items.size() > position) {
            SectionItem currentData = items.get(position);
            return currentData.getType();
        }
        return 0;
    }

    /**
     * Both listeners are null until set, and the nested adapters skip the callback while they are.
     */
    private SectionAdapter.OnEntryClickListener entryAdapter;
    private OnRecordClickListener recordAdapter;

    @Override
    public SectionAdapter.OnEntryClickListener  getEntryListener(){
        return entryAdapter;
    }


    /**
     * Read by the footer's start action to look up a category name; -1 skips that event.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }


    /**
     * Supplies the tiles of a type-1 section's grid; each tile click hands its EntryItem to the
     * entry listener.
     */
    static class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {

        /**
         * Kept by reference; a click reads the item at the holder's current position, so the list
         * must not shrink while clicks are possible.
         */
        List<EntryItem> items;
        private ListenerProvider listener;
        public GridAdapter(List<EntryItem> items, ListenerProvider listener) {
            super();
            this.items = items;

            // Tile size follows the screen width: 38.3% of it wide and 0.5797 of that width tall.
            // For example, a 1080 px screen gives (int) 413.6 = 413 by (int) 239.4 = 239 px.
            int itemWidth = (int) (ScreenUtils.getScreenWidth() * 0.383);
            int itemHeight = (int) (itemWidth * 0.5797);
            this.itemHeight = itemHeight;
            this.itemWidth = itemWidth;

            this.listener = listener;
        }

        private final int itemWidth;
        private final int itemHeight;

        class GridViewHolder extends RecyclerView.ViewHolder {

            public GridViewHolder(View view, ListenerProvider listener) {
                super(view);
                labelView = (TextView) view.findViewById(R.id.record_text);
                imageView = (ImageView) view.findViewById(R.id.grid_icon);
                view.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + getAdapterPosition());
                        // The entry listener is fetched through the provider on every click; a
                        // missing provider, a missing listener or an unbound position skips the
                        // callback.
                        if (listener != null && listener.getEntryListener() != null) {
                            if (getAdapterPosition() >= 0) {
                                EntryItem data = getOuterAdapter().items.get(getAdapterPosition());
                                listener.getEntryListener().onEntryClick(data);
                            }
                        }
                    }
                });
            }

            TextView labelView;
            ImageView imageView;

            final GridAdapter getOuterAdapter() {
                return GridAdapter.this;
            }
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            if (context == null) {
                return;
            }
            EntryItem data = items.get(position);
            String label = data.getTitle();
            holder.labelView.setText(label);

            // With Glide's AUTOMATIC strategy, the library chooses which form of the image to keep
            // in its disk cache.
            ImageLoader.loadImage(context, data.getImage()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.imageView);
        }

        @Override
        public GridAdapter.GridViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;


            view = inflater.inflate(R.layout.grid_card_item, parent, false);

            // view width
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Replaces the inflated layout's size, so every tile gets the screen-relative
            // dimensions computed in the constructor.
            lp.width = itemWidth;
            lp.height = itemHeight;


            return new GridViewHolder(view, listener);
        }
    }

    /**
     * Supplies the cards of a type-2 section's list; TYPE_BLANK rows stay unbound and ignore
     * clicks.
     */
    static class RowAdapter extends RecyclerView.Adapter<RowAdapter.RowViewHolder> {

        List<CategoryItem> items;
        /**
         * Two-line title budget in pixels, set on the first non-blank bind; because a new
         * RowAdapter is built on every section bind, it is recomputed each time.
         */
        private int maxTextWidth;

        public RowAdapter(List<CategoryItem> items, ListenerProvider listener) {
            super();
            this.items = items;
            this.listener = listener;
        }

        private ListenerProvider listener;

        class RowViewHolder extends RecyclerView.ViewHolder {

            public RowViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.title);
                subtitleView = (TextView) view.findViewById(R.id.summary_view);
                iconView = (ImageView) view.findViewById(R.id.icon);
                view.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Blank rows ignore clicks; other rows pass their CategoryItem to the card
                        // listener fetched at click time, if a listener and a valid position
                        // exist.
                        if (getItemViewType() != CategoryItem.TYPE_BLANK) {
                            Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + getAdapterPosition());


                            if (listener != null && listener.getCardListener() != null) {
                                if (getAdapterPosition() >= 0) {
                                    CategoryItem data = getOuterAdapter().items.get(getAdapterPosition());
                                    listener.getCardListener().onRecordClick(data);
                                }
                            }
                        }
                    }
                });
            }

            TextView titleView;
            TextView subtitleView;
            ImageView iconView;

            final RowAdapter getOuterAdapter() {
                return RowAdapter.this;
            }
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
            if (items != null && items.size() > position) {
                CategoryItem data = items.get(position);
                return data.getType();
            }
            // Out-of-range positions are treated as blank.
            return CategoryItem.TYPE_BLANK;
        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            if (context == null) {
                return;
            }
            int holderType = getItemViewType(position);
            CategoryItem data = items.get(position);

            // Blank rows skip the image, title and summary entirely.
            if (holderType != CategoryItem.TYPE_BLANK) {
                ImageLoader.loadImage(context, data.getImage()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.iconView);


                String text;
                // When the SHOW_COUNT switch is on, the title and the count are passed to the
                // format string in that order.
                if (FeatureFlags.isSwitchEnabled(context, PermissionKeys.SHOW_COUNT)) {
                    text = String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                            data.getTitle(), data.getCount());
                } else {
                     text = data.getTitle();
                }
                holder.titleView.setText(text);

                if (maxTextWidth <= 0) {
                    // Screen width minus 160 dp, doubled. For example, a 1080 px screen at 3x
                    // density gives (1080 − 480) × 2 = 1200 px.
                    maxTextWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 160)) * 2;
                }

                // Shrink the title when it is wider than two lines of the available width.
                float title_width = TextAutoSize.measureViewText(holder.titleView);
                // Only titles wider than the budget are shrunk; shorter ones keep their size.
                if ( maxTextWidth < title_width) {
                    TextAutoSize.shrinkTextToFit(holder.titleView, holder.titleView.getText().toString(), 1, 3,
                            maxTextWidth, 0);
                }

                holder.subtitleView.setText(data.getSummary());

            }
        }

        @Override
        public RowViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            // The layout is chosen by category type; any type not matched here uses the tail
            // indicator layout.
            if (CategoryItem.TYPE_FIRST == viewType) {
                view = inflater.inflate(2131558920,
                        parent, false);
            } else if (CategoryItem.TYPE_CENTER == viewType) {
                view = inflater.inflate(2131558922, parent, false);
            } else if (CategoryItem.TYPE_INDICATOR == viewType) {
                view = inflater.inflate(R.layout.card_indicator_item, parent, false);
            } else if (CategoryItem.TYPE_INDICATOR_CENTER == viewType) {
                view = inflater.inflate(R.layout.card_indicator_center_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.card_indicator_tail_item, parent, false);
            }
            return new RowViewHolder(view);
        }
    }




    /**
     * Receives clicks on a section's time view, along with this adapter, the position and the
     * clicked view.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public interface OnEntryClickListener {
        void onEntryClick(EntryItem position);
    }

    public interface OnRecordClickListener {
        void onRecordClick(CategoryItem  position);
    }

    OnItemClickListener listener;

    @Override
    public SectionAdapter.SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.fragment_section_view;
        // Section types 1 to 4 have their own layouts; 0 and any other value use the default
        // section layout.
        switch (viewType) {
            default:
                layoutId = R.layout.fragment_section_view;
                break;
            case 1:
                layoutId = R.layout.dail_section_view;
                break;
            case 2:
                layoutId = R.layout.section_summary_header_view;
                break;
            case 3:
                layoutId = R.layout.section_step_detail_header_view;
                break;
            case 4:
                layoutId = 2131558925;
                break;
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        SectionViewHolder holder = new SectionViewHolder(itemView, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        SectionItem currentData = items.get(position);
        Context context = holder.itemView.getContext();
        if (context == null) {
            return;
        }
        // Type-1 sections get a new layout manager and grid adapter on every bind, so the tiles
        // always match the section's current entries.
        if (currentData.getType() == 1) {
            try {
                // Turns off change cross-fades in the grid; an animator that is not a
                // SimpleItemAnimator throws ClassCastException here, which is caught and printed.
                RecyclerView.ItemAnimator animator = holder.gridList.getItemAnimator();
                if (animator != null) {
                    SimpleItemAnimator itemAnimator = (SimpleItemAnimator) animator;
                    itemAnimator.setSupportsChangeAnimations(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (position < 0 || position >= items.size()) {
                return;
            }
            List<EntryItem> entryLists =  items.get(position).getEntries();
            // Two rows laid out horizontally, so tiles fill column by column and the grid scrolls
            // sideways.
            holder.gridList.setLayoutManager(new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false));

            // The spacing decoration is added only once, because holders are reused and each bind
            // would otherwise stack another decoration and widen the gaps.
            if (holder.gridList.getItemDecorationCount() <= 0) {
                holder.gridList.addItemDecoration(
                        new GridSpacingDecoration(2, spacing, true, spacing));
            }
            // Passes this adapter as the provider, so listeners set after binding still reach
            // later tile clicks.
            GridAdapter entryAdapter = new GridAdapter(entryLists, this);
            holder.gridList.setAdapter(entryAdapter);
        } else if (currentData.getType() == 2) {
            holder.iconView.setImageResource(currentData.getIconRes());
            holder.subtitleView.setText(currentData.getSubtitle());

            if (position < 0 || position >= items.size()) {
                return;
            }
            // Each bind replaces the layout manager and the RowAdapter, so cached widths and rows
            // start fresh.
            holder.rowList.setLayoutManager(new LinearLayoutManager(context));
            List<CategoryItem> entryLists =  items.get(position).getCategories();
            // This adapter is the provider, so card clicks use whichever card listener is current.
            RowAdapter rowAdapter = new RowAdapter(entryLists, this);
            holder.rowList.setAdapter(rowAdapter);
        } else if (currentData.getType() == 4) {
            // Shows the StepMode's value and unit; with no StepMode, the views keep whatever the
            // layout or an earlier bind left in them.
            StepMode group = currentData.getStepMode();
            if (group != null) {
                holder.valueView.setText(group.value);
                holder.unitView.setText(group.unit);
                holder.actionView.setText(context.getResources().getString(R.string.start_from_left));
            }

        }
    }

}
