/*
 * Shows a list of Group2 records that the user reorders by dragging, through the DragSortAdapter
 * callbacks of a drag-sort library. A drag starts only when the touch falls within the row's
 * handle icon, and every position is accepted as a drop target. Each move reorders the backing
 * list in place, so the list the caller passed in reflects the new order. Stable ids from
 * Group2.getId let the RecyclerView follow rows while they move.
 */
package app.steps.list;

import dragholder.DragViewHolder;

import dragsort.DragRange;
import dragsort.DragSortAdapter;

import app.workout2.Group2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import steptracker.stepcounter.pedometer.R;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder>
        implements DragSortAdapter<RecordAdapter.RecordViewHolder> {

    private List<Group2> items;

    public RecordAdapter(List<Group2> entries) {
        super();
        items = entries;
        // Stable ids require getId to return a distinct value for each record; getItemId supplies
        // them.
        setHasStableIds(true);
    }

    /**
     * Removing the item and then inserting it at toPosition shifts the items in between by one.
     * For example, moving from 0 to 2 in [A, B, C] gives [B, C, A]. An index error is caught and
     * printed rather than thrown.
     */
    private void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition ) {
            return;
        }
        try {
            final Group2 item = items.remove(fromPosition);
            items.add(toPosition, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isTouchInside(View view, int x, int y) {
        // The rounded translation is added to the layout bounds, so a view shifted during a drag
        // is tested where it is drawn, and points on the edges count as inside. For example, with
        // left 10, right 60 and translationX 4.6, x passes from 15 to 65.
        final int tx = (int) (view.getTranslationX() + 0.5f);
        final int ty = (int) (view.getTranslationY() + 0.5f);
        final int l = view.getLeft() + tx; // left
        final int r = view.getRight() + tx; // right
        final int t = view.getTop() + ty; // top
        final int b = view.getBottom() + ty; // bottom
        boolean ret = (l <= x && x <= r && t <= y && y <= b);
        return ret;
    }

    static class RecordViewHolder extends DragViewHolder {

        TextView titleView;
        ImageView iconView;

        public RecordViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.drag_handle);
            titleView = (TextView) view.findViewById(R.id.record_text);
        }
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (context == null) {
            return null;
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.record_list_item, parent, false);
        RecordViewHolder holder = new RecordViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        if (context == null) {
            return;
        }
        Group2 entry = items.get(position);
        String str = entry.getLabel(context);
        holder.titleView.setText(str);

    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public boolean canStartDrag(RecordViewHolder holder, int position, int x, int y) {
        // The handle's bounds are relative to its parent, so x and y are compared in that parent's
        // coordinates.
        boolean result = false;
        final View dragHandleView = holder.iconView;
        final boolean touchingHandle = isTouchInside(dragHandleView, x, y);
        result = touchingHandle;
        return result;
    }

    @Override
    public DragRange getDragRange(RecordViewHolder holder, int position) {
        // Any row may be moved to any index from 0 to the last one.
        return new DragRange(0, items.size() - 1);
    }

    @Override
    public void onDragStarted(int position) {
        // Rebinds every row when a drag starts.
        notifyDataSetChanged();

    }

    @Override
    public boolean canDrop(int fromPosition, int toPosition) {
        return true;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        moveItem(fromPosition, toPosition);
    }

    @Override
    public void onDragFinished(int fromPosition, int toPosition, boolean result) {
        // Rebinds every row after the drop, whether or not the drag succeeded, rather than
        // tracking single moves.
        notifyDataSetChanged();
    }
}
