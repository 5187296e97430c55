package app.drag

import androidx.recyclerview.widget.RecyclerView

/** An adapter whose rows can be dragged into another order (see DragSortManager). */
interface DragSortListener<VH : RecyclerView.ViewHolder> {
    /** Where the row may go, or null when it can't move. */
    fun getDragRange(holder: VH, position: Int): DragRange?

    fun canDropAt(fromPosition: Int, targetPosition: Int): Boolean

    /** Whether a touch at (touchX, touchY), in the list's coordinates, picks the row up. */
    fun canStartDrag(holder: VH, position: Int, touchX: Int, touchY: Int): Boolean

    fun onDragStateChanged(state: Int)

    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onItemDropped(fromPosition: Int, toPosition: Int, moved: Boolean)
}
