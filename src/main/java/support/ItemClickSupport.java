/*
 * Adds item clicks to a RecyclerView. One instance per list is kept in the list's tag, and it sets
 * a shared click listener on each row view as the row attaches. That listener passes the row's
 * adapter position to the single registered OnItemClickListener.
 */
package support;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Gives a RecyclerView item clicks: a click on a row reports the row's adapter position. */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION while the adapter has pending
                // changes or after the row was removed, and it is passed on unchanged.
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                listener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag is what lets addTo return this instance on later calls instead of building
        // another.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** The click support of the view, added on the first call. */
    public static ItemClickSupport addTo(RecyclerView view) {
        Object support = view.getTag(R.id.item_click_support);
        return support instanceof ItemClickSupport ? (ItemClickSupport) support : new ItemClickSupport(view);
    }

    /**
     * Only one listener is held at a time: a later call replaces it, and null makes row clicks do
     * nothing.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
