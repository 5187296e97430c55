/*
 * Lets the user reorder the WorkoutGroup list it was given, using the advrecyclerview drag
 * library. A drag only starts when the touch falls inside a row's handle view. Each move is
 * applied directly to the shared list by removing the group and inserting it again, so the caller
 * reads the new order from its own list. The whole list is redrawn when a drag starts and when it
 * finishes.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.List;

import data.WorkoutGroup;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * The daily groups of a category, dragged by their handle into a new order. Moves are made in the
 * list it was given, which DailyAdjustOrderActivity saves.
 */
public class DragAdapter extends RecyclerView.Adapter<DragAdapter.Holder>
        implements DraggableItemAdapter<DragAdapter.Holder> {

    private final List<WorkoutGroup> groups;

    public DragAdapter(List<WorkoutGroup> groups) {
        this.groups = groups;
        // The drag library follows rows by stable ids while they move. Each id is the group's
        // ordinal, which stays with the group whatever its position.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return groups.get(position).ordinal();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_drag, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.title.setText(groups.get(position).getTitle(holder.itemView.getContext()));
    }

    @Override
    public boolean onCheckCanStartDrag(@NonNull Holder holder, int position, int x, int y) {
        View handle = holder.handle;
        // x and y are measured within the row, and the handle's bounds are within its parent. A
        // touch outside the handle, for example on the title, does not start a drag.
        return x >= handle.getLeft() && x <= handle.getRight()
                && y >= handle.getTop() && y <= handle.getBottom();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull Holder holder, int position) {
        // Returning null puts no range limit on the drag, so a group can be moved to any position.
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // Moving position 0 to position 2 in [A, B, C, D] removes A to leave [B, C, D] and inserts
        // it at 2, which gives [B, C, A, D]. toPosition counts within the list after the removal.
        groups.add(toPosition, groups.remove(fromPosition));
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Every drop position is accepted.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // A full redraw at the start and at the end refreshes all rows around the drag instead of
        // only the moved ones.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    static class Holder extends AbstractDraggableItemViewHolder {
        final TextView title;
        final View handle;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            handle = itemView.findViewById(R.id.iv_drag);
        }
    }
}
