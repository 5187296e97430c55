/*
 * Drags list rows with ItemTouchHelper, with long-press dragging turned off: the touch listener
 * looks at each ACTION_DOWN, and when the adapter's canStartDrag accepts the point within the row,
 * the drag starts at once. getMovementFlags allows up and down only when the adapter gives a range
 * holding the row's position, and onMove asks canDropAt before moving the row with onItemMove and
 * notifyItemMoved. dragFrom and dragTo hold a drag's first and last positions, set in
 * onSelectedChanged and onMove, and clearView reports them once through onItemDropped. Without
 * wrap, no callback reaches an adapter; release undoes attachTo.
 */
package app.drag

import android.view.MotionEvent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets the rows of a DragSortListener adapter be dragged: a touch that the adapter accepts (its
 * drag handle) picks the row up at once, and it moves only within its DragRange.
 */
class DragSortManager {
    private var adapter: RecyclerView.Adapter<*>? = null
    private var recyclerView: RecyclerView? = null
    private var touchHelper: ItemTouchHelper? = null
    private var dragFrom = RecyclerView.NO_POSITION
    private var dragTo = RecyclerView.NO_POSITION

    /**
     * When the adapter does not implement DragSortListener, the safe cast gives null, and every
     * callback below then does nothing.
     */
    @Suppress("UNCHECKED_CAST")
    private fun listener(): DragSortListener<RecyclerView.ViewHolder>? =
        adapter as? DragSortListener<RecyclerView.ViewHolder>

    /** The adapter to set on the list; rows are moved in it directly. */
    fun wrap(adapter: RecyclerView.Adapter<*>): RecyclerView.Adapter<*> {
        this.adapter = adapter
        return adapter
    }

    private val callback = object : ItemTouchHelper.Callback() {
        override fun isLongPressDragEnabled(): Boolean = false

        override fun getMovementFlags(rv: RecyclerView, holder: RecyclerView.ViewHolder): Int {
            // No range gives flags of 0, so the row can't be dragged; with range 2..5, a row at 6
            // also gets 0.
            val range = listener()?.getDragRange(holder, holder.adapterPosition) ?: return 0
            return if (range.contains(holder.adapterPosition))
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) else 0
        }

        override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            val l = listener() ?: return false
            val fromPos = from.adapterPosition
            val toPos = to.adapterPosition
            // When the target is refused, returning false leaves the row where it is.
            if (!l.canDropAt(fromPos, toPos)) return false
            l.onItemMove(fromPos, toPos)
            adapter?.notifyItemMoved(fromPos, toPos)
            // Only the last accepted position counts, so a drag from 1 to 3 and back to 1 is
            // reported as not moved.
            dragTo = toPos
            return true
        }

        override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {}

        override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(holder, actionState)
            if (holder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // dragTo starts equal to dragFrom, so a pick-up with no move is reported as
                // unmoved.
                dragFrom = holder.adapterPosition
                dragTo = dragFrom
            }
            listener()?.onDragStateChanged(actionState)
        }

        override fun clearView(rv: RecyclerView, holder: RecyclerView.ViewHolder) {
            super.clearView(rv, holder)
            if (dragFrom != RecyclerView.NO_POSITION) {
                // A drop is reported only once a drag was recorded, and the reset below keeps a
                // later clearView from reporting it again.
                listener()?.onItemDropped(dragFrom, dragTo, dragFrom != dragTo)
            }
            dragFrom = RecyclerView.NO_POSITION
        }
    }

    private val touchListener = object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.actionMasked != MotionEvent.ACTION_DOWN) return false
            val child = rv.findChildViewUnder(e.x, e.y) ?: return false
            val holder = rv.getChildViewHolder(child)
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return false
            val l = listener() ?: return false
            // Moves the touch into the row's coordinates: e.x 120, left 20 and translationX 0 give
            // x 100.
            val x = (e.x - child.left - child.translationX).toInt()
            val y = (e.y - child.top - child.translationY).toInt()
            if (l.canStartDrag(holder, position, x, y)) touchHelper?.startDrag(holder)
            // Returning false lets the list go on handling the touch, such as scrolling or clicks.
            return false
        }
    }

    fun attachTo(rv: RecyclerView) {
        recyclerView = rv
        touchHelper = ItemTouchHelper(callback).also { it.attachToRecyclerView(rv) }
        rv.addOnItemTouchListener(touchListener)
    }

    fun release() {
        recyclerView?.removeOnItemTouchListener(touchListener)
        touchHelper?.attachToRecyclerView(null)
        touchHelper = null
        recyclerView = null
        adapter = null
    }
}
