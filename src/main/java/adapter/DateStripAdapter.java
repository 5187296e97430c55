/*
 * Shows one list item per calendar day, from a start date to an end date inclusive, and tracks
 * which day is selected. Each position is a day offset from startDate: onBindViewHolder and
 * getDateAt turn a position into a date, and getPositionOfDate turns a date back into a position.
 * When the selection moves, setSelectedDate refreshes only the old and new items and then tells
 * the listener. By default the range runs from one year before construction to one year after it,
 * and both today and the selectable limit start as the moment of construction.
 */
package adapter;

import app.base.StringDecoder;
import app.config2.DateUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import steptracker.stepcounter.pedometer.R;

public class DateStripAdapter extends RecyclerView.Adapter<DateStripAdapter.DateViewHolder> {
    /**
     * All positions are measured from this date, so setStartDate and setEndDate do not refresh the
     * list by themselves; the caller must refresh it after changing either one.
     */
    private Date startDate; // 开始日期
    private Date endDate; // 结束日期
    private Date selectedDate; // 当前选中日期
    private Date maxDate; // 最大可选日期（今天）
    private Context context; // 上下文
    private OnDateSelectedListener dateSelectedListener; // 日期选择监听器
    private SimpleDateFormat dateFormat; // 日期格式化

    public interface OnDateSelectedListener {
        void onDateSelected(Date oldDate, Date newDate);
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView dayNumberView;
        public TextView dayLabelView;
        public DateViewHolder(View view) {
            super(view);
            dayNumberView = view.findViewById(R.id.dayNumber);
            dayLabelView = view.findViewById(R.id.dayLabel);
        }
    }

    public DateStripAdapter(Context context) {
        init(context);
    }

    private void init(Context context) {
        // 结束日期：1年后
        Calendar endDateisBefore = Calendar.getInstance();
        // One calendar holds the end date first and is then moved back two years for the start, so
        // the range is centred on now: if today is day D, the range covers D minus one year
        // through D plus one year.
        endDateisBefore.add(Calendar.YEAR,+1);
        Date endBefore=endDateisBefore.getTime();
        // 开始日期：在同一日历上回退2年，即1年前
        endDateisBefore.add(Calendar.YEAR, -2);
        Date startBefore=endDateisBefore.getTime();
        startDate = startBefore;
        endDate = endBefore;
        // Today starts selected, and because maxDate is also now, every later day is drawn in the
        // disabled colour until setMaxDate changes the limit.
        selectedDate = new Date();
        maxDate = new Date();
        this.context = context;
        // The label pattern comes from StringDecoder, and the formatter uses the locale of the
        // current resource configuration.
        dateFormat = new SimpleDateFormat( StringDecoder.decode("",""), context.getResources().getConfiguration().locale);
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_date_strip, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, final int position) {
        // 获取当前位置的日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Position 0 is startDate itself, and position n is n days later; Calendar carries any
        // overflow into the next month or year, so position 40 from the 25th of a month lands in a
        // later month.
        calendar.add(Calendar.DAY_OF_MONTH, position);

        // 设置日期数字
        holder.dayNumberView.setText("" + calendar.get(Calendar.DAY_OF_MONTH));

        // 设置日期标签（今天或格式化的日期）
        if ( DateUtil.isSameDayDates(calendar.getTime(), Calendar.getInstance().getTime()) )
            holder.dayLabelView.setText(context.getResources().getString(R.string.history_today));
        else
            holder.dayLabelView.setText(dateFormat.format(calendar.getTime()));


        // 设置选中状态
        Calendar selectedCal = Calendar.getInstance();
        selectedCal.setTime(selectedDate);

        // The selection test runs before the maxDate test, so a selected day keeps the selected
        // colour even when it lies after maxDate.
        if (DateUtil.isSameDayDates(calendar.getTime(),selectedCal.getTime())) {
            // 选中状态
            holder.dayNumberView.setTextColor(context.getResources().getColor(R.color.white)); // 选中项 配色 1
            holder.dayLabelView.setTextColor(context.getResources().getColor(R.color.white)); // 选中项 配色 1
        } else if (calendar.getTime().after(maxDate)) {
            // 不可选日期（未来日期）
            holder.dayNumberView.setTextColor(context.getResources().getColor(R.color.b20_g70_w5)); // 其他项目配色 2
            holder.dayLabelView.setTextColor(context.getResources().getColor(R.color.b20_g70_w5 )); // 其他项目配色 2
        } else {
            // 普通日期
            holder.dayNumberView.setTextColor(context.getResources().getColor(R.color.g5_g80)); // 普通项目配置 3
            holder.dayLabelView.setTextColor(context.getResources().getColor(R.color.g5_g80)); // 普通项目配置 3
        }
    }

    @Override
    public int getItemCount() {
        // One is added so that both end days get an item: if daysBetweenDates returns 730 for a
        // two-year range, the list shows 731 days.
        int num=DateUtil.daysBetweenDates(startDate, endDate);
        return num+1;
    }

    /**
     * Uses the same day-offset mapping as onBindViewHolder, so getDateAt(getPositionOfDate(d))
     * falls on the same day as d whenever d is inside the range.
     */
    public Date getDateAt(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DAY_OF_MONTH, position);
        return calendar.getTime();
    }
    public int getPositionOfDate(Date date){
        int position = DateUtil.daysBetweenDates(startDate, date);
        return position;
    }
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }
    /**
     * The call does nothing, and no callback is made, when the new date is the same day as the
     * current one.
     */
    public void setSelectedDate(Date date) {
        if ( !DateUtil.isSameDayDates(selectedDate, date) ) {
            Date oldDate = selectedDate;
            // The old position is worked out before selectedDate is replaced, because afterwards
            // getPositionOfDate would return the new position, and the old item would keep its
            // selected colour.
            int oldPosition = getPositionOfDate(oldDate);
            selectedDate = date;
            notifyItemChanged(oldPosition);
            notifyItemChanged(getPositionOfDate(selectedDate));
            if (dateSelectedListener != null) {
                dateSelectedListener.onDateSelected(oldDate, selectedDate);
            }
        }
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }


}
