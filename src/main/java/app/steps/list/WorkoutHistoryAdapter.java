/*
 * Shows workout history as sections, each with a header and one row per finished workout. items is
 * a list of maps, and each map holds, under decoded keys, the section's ArrayList of WorkoutItem
 * and its header text; every section method indexes items by group position and pulls the list
 * back out with an unchecked cast. Rows show calories rounded to one decimal, duration as exercise
 * plus rest time, end time through dateFormat, the day through a locale day-month pattern, and a
 * title and image resolved from the workout id. setItems swaps the whole list and tells the
 * sectioned base to refresh.
 */
package app.steps.list;

import app.util.AppSettings;
import app.util.LocaleUtils;

import app.base.StringDecoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.zaldadex.workout.data.model.Workout;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.workout2.WorkoutItem;
import app.workout2.WorkoutCache;
import workout.course.WorkoutCategoryResolver;
import app.config.ImageLoader;
import app.countdown.TimeFormatter;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.view.stickyheaders.SectionedAdapter;

public class WorkoutHistoryAdapter extends SectionedAdapter {

    private final String logTag = StringDecoder.decode("", "");
    private Context context;

    private ArrayList<LinkedHashMap<String, Object>> items;

    /**
     * Built once in the constructor from a decoded pattern and the device locale, then reused for
     * each row's end time.
     */
    private final SimpleDateFormat dateFormat;
    private final Locale locale;

    public WorkoutHistoryAdapter(Context context, ArrayList<LinkedHashMap<String, Object>> items) {
        this.context = context;
        this.items = items;
        // Locale is captured at construction; a later configuration change does not reach this
        // adapter's formatters.
        this.locale = context.getResources().getConfiguration().locale;
        this.dateFormat = new SimpleDateFormat(StringDecoder.decode("", ""), locale);
    }

    /**
     * A new SimpleDateFormat is built per call because the pattern comes from LocaleUtils for the
     * current context and locale.
     */
    private String formatDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        String pattern = LocaleUtils.getDayMonthPattern(context, locale);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        return sdf.format(calendar.getTime());
    }

    @Override
    public int getItemCountInSection(int groupPosition) {
        // Assumes each section map holds an ArrayList of WorkoutItem under this key; a different
        // value type fails the cast.
        ArrayList<WorkoutItem> list =
                (ArrayList<WorkoutItem>) items.get(groupPosition).get(StringDecoder.decode("", ""));
        return list.size();
    }

    @Override
    public int getSectionCount() {
        return items.size();
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        // No section has a footer, while hasHeader gives every section a header.
        return false;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public int getSectionItemViewType(int groupPosition, int childPosition) {
        ArrayList<WorkoutItem> historyItems =
                (ArrayList<WorkoutItem>) items.get(groupPosition).get(StringDecoder.decode("", ""));
        // The item's own type becomes the view type, which onCreateItemViewHolder checks against 3
        // to pick the layout.
        return historyItems.get(childPosition).getItemType();
    }

    @Override
    public void onBindHeaderViewHolder(SectionedAdapter.HeaderHolder viewHolder, int groupPosition, int viewType) {
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        ArrayList<WorkoutItem> historyItems =
                (ArrayList<WorkoutItem>) items.get(groupPosition).get(StringDecoder.decode("", ""));
        String headerText =
                (String) items.get(groupPosition).get(StringDecoder.decode("", ""));
        holder.title.setText(headerText);
        // The count and its plural label both come from the section's row count.
        int counts = historyItems.size();
        holder.count.setText(String.valueOf(counts));
        holder.summary.setText(LocaleUtils.getPluralCountLabel(context, counts));
    }

    @SuppressLint("")
    @Override
    public void onBindItemViewHolder(SectionedAdapter.ItemHolder viewHolder, int groupPosition, int childPosition, int viewType) {
        ArrayList<WorkoutItem> datas =
                (ArrayList<WorkoutItem>) items.get(groupPosition).get(StringDecoder.decode("", ""));
        Workout workoutItem = datas.get(childPosition);
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        Context context = holder.itemView.getContext();
        if (context == null) {
            return;
        }
        long workoutId = workoutItem.getWorkoutId();
        // The id is narrowed to int for the special-id check; special workouts get INVISIBLE, so
        // the calorie group still takes up its space.
        if (WorkoutCache.isSpecialId(context, (int) workoutId)) {
            holder.group.setVisibility(View.INVISIBLE);
        } else {
            holder.group.setVisibility(View.VISIBLE);
        }

        String cals;
        try {
            // Rounds half up to one decimal, e.g. a calorie value of 12.25 gives "12.3"; any
            // exception falls back to a decoded default string.
            BigDecimal b = new BigDecimal(workoutItem.getCalories());
            cals = b.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception e) {
            cals = StringDecoder.decode("", "");
        }
        // Uses the adapter's stored context, not the holder's, to localize the decimal text.
        cals = AppSettings.toLocalDecimal(this.context, cals);
        holder.calories.setText(cals);
        // Exercise and rest time are summed before formatting, so the duration covers the whole
        // session.
        holder.duration.setText("" + TimeFormatter.formatTime(
                workoutItem.getExerciseTime() + workoutItem.getRestTime()));
        holder.time.setText(dateFormat.format(workoutItem.getEndTime()) + "");
        holder.date.setText(formatDate(workoutItem.getDate()) + "");
        // Title and image both derive from workoutId; the image is loaded by the localized
        // category name.
        holder.title.setText(WorkoutCategoryResolver.INSTANCE.getCategoryName(context, workoutId));

        String category = WorkoutCategoryResolver.INSTANCE.getLocalizedCategoryName(context, workoutId);
        ImageLoader.loadImage(context, category).into(holder.image);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
        return new HeaderViewHolder(itemView);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // view type 3 uses the top item layout
        boolean isEarliestJoin = 3 == viewType;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(isEarliestJoin ? R.layout.item_his_top : R.layout.item_history, parent,
                        false);
        return new ItemViewHolder(itemView);
    }

    public void setItems(ArrayList<LinkedHashMap<String, Object>> items) {
        // Logs the new section count before replacing the data.
        Log.i(logTag, StringDecoder.decode("", "") + items.size());
        this.items = items;
        notifySectionsChanged();
    }

    private static class HeaderViewHolder extends SectionedAdapter.HeaderHolder {
        TextView title;
        TextView count;
        TextView summary;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            count = itemView.findViewById(R.id.count);
            summary = itemView.findViewById(R.id.tv_workout);
        }
    }

    private static class ItemViewHolder extends SectionedAdapter.ItemHolder {
        TextView title;
        TextView date;
        TextView calories;
        TextView duration;
        TextView time;
        ImageView image;
        /**
         * Holds the calorie views so they can be hidden together for special workouts.
         */
        Group group;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.tv_date);
            calories = itemView.findViewById(R.id.calories);
            duration = itemView.findViewById(R.id.duration);
            time = itemView.findViewById(R.id.time);
            image = itemView.findViewById(R.id.iv_workout);
            group = itemView.findViewById(R.id.group_cal);
        }
    }
}
