/*
 * Shows a horizontally scrolling strip of dates and keeps one of them selected. setupViews
 * inflates the layout, sets up a horizontal LinearLayoutManager and a DateStripAdapter, and
 * attaches a scroll listener and an item click listener. When scrolling settles, selectCenterDate
 * picks the middle fully visible position, caps it at the position of maxDate, scrolls it into
 * place through centerItem and passes the date to the adapter. A tap selects the tapped date
 * unless it lies after maxDate. The public setters pass range, limit, selection and listener to
 * the adapter, so setupViews must have run first, which the constructor ensures.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DateStripAdapter;

import java.util.Date;

import pedometer.steptracker.calorieburner.stepcounter.R;

import support.ItemClickSupport;

import app.config.DensityUtils;

/**
 * A horizontal strip of dates backed by a DateStripAdapter. When scrolling stops, the date in the
 * middle of the fully visible items becomes selected, but never one past maxDate.
 */
public class HorizontalDatePicker extends LinearLayout {

    /**
     * Upper limit for selection; it holds the moment the view was built until setMaxDate replaces
     * it, and both the idle snap and the click handler compare against it.
     */
    private Date maxDate = new Date();
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;


    public HorizontalDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    /**
     * Scrolls position to the start edge, offset by half of a 250 dp width converted by
     * DensityUtils rather than by the view's real width. The listener is detached during the jump
     * and attached again afterwards, so the jump does not reach scrollListener; scrollListener
     * must already be assigned.
     */
    private void centerItem(RecyclerView recyclerView, int position) {

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int mn = DensityUtils.dpToPx(getContext(), 250.0F);

        this.recyclerView.removeOnScrollListener(scrollListener);
        layoutManager.scrollToPositionWithOffset(position, (mn / 2));
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    private void selectCenterDate(RecyclerView recyclerView) {

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final DateStripAdapter adapter = (DateStripAdapter) recyclerView.getAdapter();

        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();

        Log.e("HorizontalDatePicker", "First:" + firstVisible + "Last:" + lastVisible);
        // Makes the span even before halving: first 3 and last 8 give space 5, reduced to 4, so
        // newCenter is 5; first 3 and last 9 give space 6 and newCenter 6.
        int space = lastVisible - firstVisible;
        if ((space & 1) != 0) space--;
        int newCenter = firstVisible + (space) / 2;
        // Clamping to the position of maxDate keeps a snap from landing on a date past the limit,
        // so newCenter 12 with maxDate at position 10 becomes 10.
        int maxPos = adapter.getPositionOfDate(maxDate);

        if (newCenter > maxPos) newCenter = maxPos;

        centerItem(recyclerView, newCenter);
        Log.e("HorizontalDatePicker", "NewCenter:" + newCenter);
        adapter.setSelectedDate(adapter.getDateAt(newCenter));

    }

    private void setupViews() {

        LayoutInflater.from(getContext()).inflate(R.layout.horizontal_date_picker, this, true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        final DateStripAdapter adapter = new DateStripAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // Scrolls to the adapter's initially selected date before any listener is attached, so
        // this first jump selects nothing.
        int dateIdx = adapter.getPositionOfDate(adapter.getSelectedDate());
        layoutManager.scrollToPositionWithOffset(dateIdx, (recyclerView.getMeasuredWidth() / 2));

        // Only the idle state does any work; dragging is only logged, and onScrolled adds nothing
        // to the base behaviour.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.d("HorizontalDatePicker", "Scroll state dragging");

                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    Log.d("HorizontalDatePicker", "Scroll state idle");
                    selectCenterDate(recyclerView);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        // Taps skip the centre calculation: the tapped date is selected directly, and centerItem
        // then scrolls it into place.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                DateStripAdapter adapter = (DateStripAdapter) recyclerView.getAdapter();

                Date date = adapter.getDateAt(position);
                // Dates after maxDate are ignored, which leaves the selection and the scroll
                // position unchanged.
                if (date.after(maxDate)) return;
                adapter.setSelectedDate(date);
                recyclerView.removeOnScrollListener(scrollListener);

                Log.d("HorizontalDatePicker", "Click:" + position);

                centerItem(recyclerView, position);
                recyclerView.removeOnScrollListener(scrollListener);
                recyclerView.addOnScrollListener(scrollListener);

            }
        });

    }


    /**
     * Both bounds are set before a single notifyDataSetChanged, so the strip is rebuilt once.
     */
    public void setDateRange(Date startDate, Date endDate) {
        final DateStripAdapter adapter = (DateStripAdapter) recyclerView.getAdapter();
        adapter.setStartDate(startDate);
        adapter.setEndDate(endDate);
        adapter.notifyDataSetChanged();
    }

    public void setEndDate(Date endDate) {
        final DateStripAdapter adapter = (DateStripAdapter) recyclerView.getAdapter();
        adapter.setEndDate(endDate);
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates both the local limit used for snapping and clicks and the adapter's own copy, so
     * they stay in step.
     */
    public void setMaxDate(Date endDate) {
        maxDate = endDate;
        final DateStripAdapter adapter = (DateStripAdapter) recyclerView.getAdapter();
        adapter.setMaxDate(endDate);
        adapter.notifyDataSetChanged();
    }

    /**
     * The position is looked up from the adapter's selected date after setting it, so centring
     * follows whatever the adapter actually stored.
     */
    public void setSelectedDate(Date selectedDate) {
        final DateStripAdapter adapter = (DateStripAdapter) recyclerView.getAdapter();
        adapter.setSelectedDate(selectedDate);
        int dateIdx = adapter.getPositionOfDate(adapter.getSelectedDate());
        centerItem(recyclerView, dateIdx);
    }

    public void setSelectedDateChangeListener(DateStripAdapter.OnDateSelectedListener selectedDateChangeListener) {
        final DateStripAdapter adapter = (DateStripAdapter) recyclerView.getAdapter();
        adapter.setOnDateSelectedListener(selectedDateChangeListener);
    }

    public void setStartDate(Date startDate) {
        final DateStripAdapter adapter = (DateStripAdapter) recyclerView.getAdapter();
        adapter.setStartDate(startDate);
        adapter.notifyDataSetChanged();
    }

}
