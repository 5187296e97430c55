package app.lottie;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import steptracker.stepcounter.pedometer.R;

/**
 * A utility class that adds item click listeners to every item in a specified RecyclerView.<br/>
 *
 * After creating an instance of this class and setting a listener with {@link #setItemClickListener(OnItemClickListener)},
 * all children of this RecyclerView will have an onClick listener applied, and the results will be routed to the listener.
 *
 * USAGE:<br/>
 * <blockquote><pre>
 * mRecyclerItemClicker = RecyclerItemClicker.getInstance(mRecyclerView);
 * if (mRecyclerItemClicker != null) {
 *    mRecyclerItemClicker.setItemClickListener(new RecyclerItemClicker.OnItemClickListener() {
 *        public void onItemClick(RecyclerView recyclerView, int position, View v) {
 *            doSomethingAwesome(mStringArray, position);
 *        }
 *    });
 * }
 * </blockquote></pre>
 *
 * Each view can have only one instance of this class attached to it.<br/>
 * If an instance already exists when calling {@link #getInstance(RecyclerView)},
 * that instance will be returned from that method, rather than creating a new instance.<br/>
 *
 * If you need to change the listener for an existing RecyclerItemClicker instance,
 * use {@link #setItemClickListener(OnItemClickListener)} to reset the listener.<br/>
 */
public class RecyclerItemClicker {

    /**
     * During any subsequent calls to {@link #getInstance(RecyclerView)},
     * return the instance already stored in the tag.
     */
    private final static int RESOURCE_ID = R.id.recycler_item_clicker_instance;

    /** Underlying RecyclerView instance */
    private final RecyclerView recyclerView;

    /** An {@link View.OnClickListener} that
     * handles the {@link RecyclerView#getChildViewHolder(View)}
     * call and triggers event notification to our
     * {@link OnItemClickListener}.
     */
    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);
                itemClickListener.onItemClick(recyclerView, vh.getAdapterPosition(), view);
            }
        }
    };

    /**
     * An {@link View.OnLongClickListener} that does not consume the long click.
     */
    private View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    };

    /**
     * A {@link RecyclerView.OnChildAttachStateChangeListener} that applies
     * {@link #clickHandler} to children of the RecyclerView.
     */
    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewDetachedFromWindow(View view) { }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (itemClickListener != null) {
                view.setOnClickListener(clickHandler);
            }
        }
    };

    /** The callback to be invoked for RecyclerView item clicks */
    private OnItemClickListener itemClickListener;

    /**
     * Interface definition for a callback to be invoked when an item in the
     * RecyclerView has been clicked.<br/>
     * Instances of this interface should be passed as an argument to
     * {@link RecyclerItemClicker#setItemClickListener(OnItemClickListener)}.
     */
    public interface OnItemClickListener {

        /**
         * Callback method to be invoked when an item in the RecyclerView
         * has been clicked.
         * @param recyclerView The RecyclerView.
         * @param position The position of the view in the adapter.
         * @param view The view that was clicked.
         */
        public void onItemClick(RecyclerView recyclerView, int position, View view);
    }

    public interface LongClickCallback{
    }

    /** Private constructor to prevent instantiation without {@link #getInstance(RecyclerView)}. */
    private RecyclerItemClicker(RecyclerView view){
        recyclerView = view;
        recyclerView.setTag(RESOURCE_ID, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Returns the {@link RecyclerItemClicker} instance currently attached to the given view,
     * or creates and attaches a new instance if no instance exists.
     * @param recyclerView The RecyclerView from which to get or create an instance of {@link RecyclerItemClicker}.
     */
    public static RecyclerItemClicker getInstance(RecyclerView recyclerView) {
        RecyclerItemClicker instance = (RecyclerItemClicker) recyclerView.getTag(RESOURCE_ID);
        if ( instance == null ){
            instance = new RecyclerItemClicker(recyclerView);
        }
        return instance;
    }

    /**
     * Set the listener that will receive notifications when items in this RecyclerView have been clicked.
     * @param listener The OnItemClickListener to be notified
     * @return this instance of {@link RecyclerItemClicker}, to allow for method chaining.
     */
    public RecyclerItemClicker setItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            attachListener.onChildViewAttachedToWindow(recyclerView.getChildAt(i));
        }
        return this;
    }

}
