package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import steptracker.stepcounter.pedometer.R;

/**
 * The week card of the workout result screen: "Week N", the days done out of the week's days,
 * and one mark a day (done, today, to come) ending with the week's goal mark.
 */
public class ResultCard {

    /** The card's views, found in the card layout. */
    public static class Builder {
        public final View root;
        public final TextView titleView;
        public final TextView progressView;
        public final LinearLayout container;

        public Builder(View root) {
            this.root = root;
            titleView = root.findViewById(R.id.tv_week_title);
            progressView = root.findViewById(R.id.tv_week_progress);
            container = root.findViewById(R.id.ll_week_days);
        }
    }

    /**
     * Title and "done/total" line. colors: title, days still open, week done. The progress line
     * shows once a day of the week is done; compact (unused by the result screen) hides the total.
     */
    public static void setHeader(Builder builder, CharSequence title, boolean weekDone, boolean started,
                                 int daysDone, int total, boolean compact, int[] colors) {
        builder.titleView.setText(title);
        builder.titleView.setTextColor(colors[0]);
        builder.progressView.setText(compact ? String.valueOf(daysDone) : daysDone + "/" + total);
        builder.progressView.setTextColor(weekDone ? colors[2] : colors[1]);
        builder.progressView.setVisibility(started || weekDone ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * One mark for each of the week's days, from the bit mask of days done (bit 0 the first day).
     * drawables: day done, the day to do next, a day to come, goal reached, goal not reached.
     * highlightDay picks the "next" day (-1: the first day not done); narrow (weeks of five days
     * or more) puts the marks closer. week, firstDay and offset number the days (not shown here).
     */
    public static void setWeeks(ViewGroup container, int week, int doneMask, boolean weekDone, int total,
                                boolean narrow, int firstDay, int offset, int highlightDay, int[] colors,
                                int[] drawables, View.OnClickListener listener) {
        container.removeAllViews();
        int next = highlightDay;
        if (next < 0) {
            next = 0;
            while (next < total && (doneMask & (1 << next)) != 0) {
                next++;
            }
        }
        float density = container.getResources().getDisplayMetrics().density;
        int gap = (int) ((narrow ? 2 : 8) * density);
        int size = (int) (28 * density);
        for (int i = 0; i <= total; i++) {
            ImageView mark = new ImageView(container.getContext());
            int res;
            if (i == total) {
                res = weekDone ? drawables[3] : drawables[4];
            } else if ((doneMask & (1 << i)) != 0) {
                res = drawables[0];
            } else {
                res = i == next ? drawables[1] : drawables[2];
            }
            mark.setImageResource(res);
            mark.setTag(i);
            if (listener != null) {
                mark.setOnClickListener(listener);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(gap, 0, gap, 0);
            container.addView(mark, lp);
        }
    }
}
