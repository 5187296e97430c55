/*
 * Shows a vertical list of week rows. Each row has a title, a progress count and a grid of
 * numbered day cells that is built in code from a bitmask for that row. onBindViewHolder splits
 * totalCount days across itemCount rows and reads the masks for the row and the row before it from
 * markers. It passes them to bindDayCell for the header and to the populate* chain for the grid.
 * The static grid builders clear the given LinearLayout and rebuild it row by row from addDayCell,
 * addSeparator and addEndCell. colors and drawables are positional arrays: colors is read at
 * indices 0 to 2, and drawables at 0 to 4.
 */
package adapter;

import app.config.DensityUtils;
import app.util.StepHelper;

import app.base.StringDecoder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

/**
 * The item count is fixed at construction. In markers the keys are item positions and the values
 * are bitmasks where bit i marks the i-th day cell of that row as done. The adapter is also the
 * click listener handed to every day cell.
 */
public class DayGridAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Map<Integer, Integer> markers;

    /**
     * itemCount is the number of rows; totalCount is the number of days shared among them.
     */
    protected int itemCount, totalCount;
    /**
     * rowCount is how many horizontal lines each row's grid is split into. todayValue is compared
     * with each cell's day number to choose the highlighted cell.
     */
    private int rowCount, todayValue;
    private Context context;
    /**
     * colors[0] marks active or done, colors[1] inactive, and colors[2] the end cell's number.
     * drawables[0] is the done-cell image, [1] and [2] are the today and plain cell backgrounds,
     * and [3] and [4] are the selected and plain separators.
     */
    int[] colors, drawables;

    public DayGridAdapter(Context context, Map<Integer, Integer> markers, int itemCount, int totalCount,
                          int rowCount, int todayValue, int[] colors, int[] drawables) {
        this.context = context;
        this.markers = markers;
        this.itemCount = itemCount;
        this.totalCount = totalCount;
        this.rowCount = rowCount;
        this.todayValue = todayValue;
        this.colors = colors;
        this.drawables = drawables;
    }

    @Override
    public void onClick(View view) {
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView titleView, subtitleView;
        public final View background;
        public final LinearLayout rowContainer;

        public GridViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.image);
            titleView = view.findViewById(R.id.text_item_title);
            subtitleView = view.findViewById(R.id.text_item_subtitle);
            // The icon and divider are looked up with findViewById and may be null if the layout
            // lacks them, so bindHolder checks both before use.
            background = view.findViewById(R.id.divider);
            rowContainer = view.findViewById(R.id.broccoli_days_container);
            StepHelper.applyNoOpBold(subtitleView, false);
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_day_grid, parent, false);
        return new DayGridAdapter.GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridViewHolder gridHolder = (GridViewHolder) holder;

        // A position with no entry counts as mask 0, meaning no cell is done.
        Integer currentMask = markers.get(position);
        int currentValue = (currentMask == null) ? 0 : currentMask;

        Integer previousMask = markers.get(position - 1);
        // When markers has no key for position - 1, row 0 defaults to 7, which makes bindDayCell
        // treat the first row as in progress; later rows default to 0.
        int previousValue = (previousMask == null) ? (position == 0 ? 7 : 0) : previousMask;

        // This is integer division, e.g. totalCount 30 and itemCount 4 give 7 days per row, with
        // row p starting at day p*7. itemCount is nonzero whenever a bind happens, because it is
        // also getItemCount.
        int daysInWeek = totalCount / itemCount;
        int totalDay = position * daysInWeek;

        // The last item takes the remaining days
        if (position == (itemCount - 1) && totalCount % itemCount != 0) {
            // Continuing 30 over 4: the remainder 2 raises the last row to 9 days, and totalDay
            // becomes 30 - 9 = 21, so the day numbers still end at totalCount.
            daysInWeek += totalCount % itemCount;
            totalDay = totalCount - daysInWeek;
        }

        // The last row hides its divider. bindHolder uses INVISIBLE, so the space is kept.
        boolean showDivider = position != itemCount - 1;
        // The label is the 1-based row number put into a string resource.
        String label = context.getString(R.string.adaptive_weaning_my_progress_record_label, String.valueOf(position + 1));
        bindDayCell(gridHolder, label, currentValue, previousValue, daysInWeek, showDivider, colors);
        // position + 1 becomes the number drawn in the end cell. populateDefaultGrid marks that
        // cell selected only when the mask is exactly 7.
        populateDefaultGrid(gridHolder.rowContainer, position + 1, currentValue, daysInWeek, rowCount, totalDay, todayValue, colors, drawables, this);
    }

    /**
     * The icon and divider color follow a priority: isToday first, then hasProgressWeek, otherwise
     * not started. hasProgressWeek also decides the subtitle. When set, the subtitle shows
     * progressMask, then the StringDecoder text, then maxMask. When not set, the subtitle is
     * hidden with GONE so it takes no space.
     */
    public static void bindHolder(GridViewHolder holder, String dateLabel, boolean isToday,
                                     boolean hasProgressWeek, int progressMask, int maxMask, boolean showDivider, int[] colors) {
        if (holder.iconView != null && holder.background != null) {
            if (isToday) {
                holder.iconView.setImageResource(R.drawable.ic_adaptive_start_icon);
                holder.background.setBackgroundColor(colors[0]);
            } else if (hasProgressWeek) {
                holder.iconView.setImageResource(R.drawable.ic_adaptive_completed_icon);
                holder.background.setBackgroundColor(colors[0]);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_adaptive_not_started_icon);
                holder.background.setBackgroundColor(colors[1]);
            }
            if (!showDivider) {
                holder.background.setVisibility(View.INVISIBLE);
            } else {
                holder.background.setVisibility(View.VISIBLE);
            }
        }
        holder.titleView.setText(dateLabel);
        if (hasProgressWeek) {
            holder.titleView.setTextColor(colors[0]);
            holder.subtitleView.setVisibility(View.VISIBLE);
            // Only the first number is colored and bold. The spans are exclusive at both ends, so
            // text appended afterwards stays unstyled.
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(progressMask));
            ssb.setSpan(new ForegroundColorSpan(colors[0]), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(StringDecoder.decode("", ""));
            ssb.append(String.valueOf(maxMask));
            holder.subtitleView.setText(ssb);
        } else {
            holder.titleView.setTextColor(colors[1]);
            holder.subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears container and adds dayCellRows horizontal rows holding totalCellsInView cells in
     * total. Cell k has day number totalCellFrom + k. Its state is 2 (done) when bit k of
     * selectedValue is set, else 1 when its day number equals todayDay, else 0. Unless noEndCell3
     * is true, the last row ends with an extra cell showing numCellsToShow. dayCellRows must be
     * positive or the division throws.
     */
    public static void populateGridFull(LinearLayout container, int numCellsToShow, int selectedValue, boolean isEndCellSelected, int totalCellsInView, boolean noEndCell3, int dayCellRows, int totalCellFrom, int todayDay, int[] colors, int[] drawableValues, View.OnClickListener onClickListener) {
        Context context = container.getContext();
        container.removeAllViews();

        int fromCell = 0;
        for (int row = 0; row < dayCellRows; row++) {
            int cellInRow = totalCellsInView / dayCellRows;
            // The first row takes the remaining cells
            if (row == 0) {
                // Example: 9 cells in 2 rows gives 4 per row. Row 0 takes the remainder 1 for 5
                // cells (indices 0 to 4), and row 1 gets indices 5 to 8.
                int extraCells = totalCellsInView % dayCellRows;
                if (extraCells != 0) {
                    cellInRow += extraCells;
                }
            }
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Only the last row has a fixed 52dp height, which matches the end cell's height.
            if (row == dayCellRows - 1) {
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(52.0F, context)));
            } else {
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            rowLayout.setGravity(Gravity.CENTER_VERTICAL);
            for (int col = 0; col < cellInRow; col++) {
                boolean shouldShowEndCell = true;
                int cellIndex = fromCell + col;
                int dayOfMonth = totalCellFrom + cellIndex;
                int cellState = 0;
                // The done bit takes priority over today. Java uses only the low 5 bits of an int
                // shift distance, so a cellIndex of 32 or more tests bit cellIndex - 32.
                if ((selectedValue & 1 << cellIndex) != 0) {
                    cellState = 2;
                } else if (dayOfMonth == todayDay) {
                    cellState = 1;
                }
                addDayCell(rowLayout, cellIndex, dayOfMonth, cellState, colors, drawableValues, onClickListener);
                // Separators go only between cells. Each separator is drawn selected when the cell
                // to its left is done.
                boolean shouldShowSeparator = col < cellInRow - 1;
                boolean separatorState = cellState == 2;
                if (shouldShowSeparator) {
                    addSeparator(rowLayout, drawableValues, separatorState);
                }
                // After the very last cell, a separator that follows that cell's state is added,
                // then the end cell. shouldShowEndCell only picks this separator's image; it does
                // not decide whether the end cell appears.
                if (!noEndCell3 && row == dayCellRows - 1 && col == cellInRow - 1) {
                    if (cellState != 2) {
                        shouldShowEndCell = false;
                    }
                    addSeparator(rowLayout, drawableValues, shouldShowEndCell);
                    addEndCell(rowLayout, numCellsToShow, isEndCellSelected, colors);
                }
            }
            // fromCell carries the running cell index, so mask bits and day numbers continue
            // across rows.
            fromCell += cellInRow;
            container.addView(rowLayout);
        }
    }

    /**
     * Same as populateGridFull, with the end cell always added.
     */
    public static void populateGrid(LinearLayout container, int startDay, int selectedValue, boolean isEndCellSelected, int totalCellsInView, int dayCellRows, int totalCellFrom, int todayDay, int[] colors, int[] drawableValues, View.OnClickListener onClickListener) {
        populateGridFull(container, startDay, selectedValue, isEndCellSelected,
                totalCellsInView, false, dayCellRows, totalCellFrom, todayDay,
                colors, drawableValues, onClickListener);
    }

    /**
     * The end cell is selected only for a mask of exactly 7 (bits 0 to 2 set and no others).
     * cellCount is passed on as the number drawn in the end cell.
     */
    public static void populateDefaultGrid(LinearLayout container, int cellCount, int selectedValue, int totalCellsInView, int rows, int totalCellFrom, int todayDay, int[] colors, int[] drawableValues, View.OnClickListener onClickListener) {
        populateGrid(container, cellCount, selectedValue, selectedValue == 7, totalCellsInView, rows, totalCellFrom, todayDay, colors, drawableValues, onClickListener);
    }

    /**
     * Each separator sits in a zero-width container with weight 1. As a result, all separators in
     * a row split the space left by the fixed-size cells equally.
     */
    private static void addSeparator(LinearLayout container, int[] drawableValues, boolean isSelected) {
        Context context = container.getContext();
        LinearLayout separatorContainer = new LinearLayout(context);
        LinearLayout.LayoutParams separatorContainerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        separatorContainerParams.weight = 1;
        separatorContainerParams.gravity = Gravity.CENTER_VERTICAL;
        separatorContainer.setLayoutParams(separatorContainerParams);
        separatorContainer.setGravity(Gravity.CENTER);
        ImageView imageView2 = new AppCompatImageView(context);
        if (isSelected) {
            imageView2.setImageResource(drawableValues[3]);
        } else {
            imageView2.setImageResource(drawableValues[4]);
        }
        separatorContainer.addView(imageView2);
        container.addView(separatorContainer);
    }

    /**
     * isToday is true only for a mask of exactly 7. The row counts as in progress when its own
     * mask is nonzero or when maxMask, the previous row's mask, is 7. The subtitle count is
     * StepHelper.countSetBits(progressMask), and the total is totalDays.
     */
    public static void bindDayCell(DayGridAdapter.GridViewHolder holder, String dateLabel, int progressMask, int maxMask, int totalDays, boolean showDivider, int[] colors) {
        bindHolder(holder, dateLabel, progressMask == 7, progressMask != 0 || maxMask == 7,
                StepHelper.countSetBits(progressMask), totalDays, showDivider, colors);
    }

    /**
     * Builds a 46x52dp cell with the selected or unselected image stretched to fill it and the
     * number centered 11dp from the top. When not selected, the number is transparent and
     * INVISIBLE, so the cell keeps the same layout.
     */
    private static void addEndCell(LinearLayout container, int num, boolean isSelected, int[] colors) {
        Context context = container.getContext();
        RelativeLayout endCell = new RelativeLayout(context);
        LinearLayout.LayoutParams endCellParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(46.0F, context), DensityUtils.dpToPx(52.0F, context));
        endCellParams.gravity = Gravity.CENTER;
        endCell.setLayoutParams(endCellParams);
        AppCompatImageView imageView2 = new AppCompatImageView(context);
        if (isSelected) {
            imageView2.setImageResource(R.drawable.broccoli_7_days_selected);
        } else {
            imageView2.setImageResource(R.drawable.broccoli_7_days_unselected);
        }
        endCell.addView(imageView2);
        // getLayoutParams is non-null only after addView, which gives the child default params of
        // the parent's type. The same rule makes the RelativeLayout.LayoutParams casts on the text
        // view hold.
        ViewGroup.LayoutParams params = imageView2.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        if (isSelected) {
            textView.setTextColor(colors[2]);
        } else {
            textView.setTextColor(Color.TRANSPARENT);
            textView.setVisibility(View.INVISIBLE);
        }
        textView.getPaint().setFakeBoldText(true);
        textView.setText(String.valueOf(num));
        endCell.addView(textView);
        ((RelativeLayout.LayoutParams) textView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        ((RelativeLayout.LayoutParams) textView.getLayoutParams()).setMargins(0, DensityUtils.dpToPx(11.0F, context), 0, 0);
        container.addView(endCell);
    }

    /**
     * Each cell is a square wrapper of containerSize around a child of cellSize. A done cell
     * (state 2) shows drawableValues[0] and returns early. Other cells show index + 1, the
     * position within the grid, not the day number. In both cases the tag holds num, the day
     * number, which onClickListener can read back with getTag.
     */
    private static void addDayCell(LinearLayout container, int index, int num, int cellState, int[] colors, int[] drawableValues, View.OnClickListener onClickListener) {
        Context context = container.getContext();
        int cellSize = context.getResources().getDimensionPixelSize(R.dimen.broccoli_cell_size);
        int containerSize = context.getResources().getDimensionPixelSize(R.dimen.broccoli_cell_size_container);

        LinearLayout.LayoutParams dayCellParamsLeaf = new LinearLayout.LayoutParams(containerSize, containerSize);
        LinearLayout dayCellLeaf = new LinearLayout(context);
        dayCellLeaf.setLayoutParams(dayCellParamsLeaf);
        dayCellLeaf.setGravity(Gravity.CENTER);
        if (cellState == 2) {
            AppCompatImageView imageView2 = new AppCompatImageView(context);
            // The fixed ids tell done cells apart from the rest. They repeat across cells, so
            // findViewById on the row returns only the first match.
            imageView2.setId(R.id.broccoli_cell_leaf);
            imageView2.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
            imageView2.setImageResource(drawableValues[0]);
            imageView2.setTag(num);
            imageView2.setOnClickListener(onClickListener);
            dayCellLeaf.addView(imageView2);
            container.addView(dayCellLeaf);
            return;
        }

        TextView textView = new TextView(context);
        textView.setId(R.id.broccoli_cell_empty);
        textView.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
        textView.setText(String.valueOf(index + 1));
        textView.setTag(num);
        textView.setTypeface(Typeface.SANS_SERIF);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        if (cellState == 1) {
            textView.setTextColor(colors[0]);
            textView.setBackgroundResource(drawableValues[1]);
        } else {
            textView.setTextColor(colors[1]);
            textView.setBackgroundResource(drawableValues[2]);
        }
        textView.setOnClickListener(onClickListener);
        dayCellLeaf.addView(textView);
        container.addView(dayCellLeaf);
    }
}
