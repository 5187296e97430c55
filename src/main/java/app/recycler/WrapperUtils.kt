package app.recycler

import androidx.recyclerview.widget.RecyclerView

/** Frees an adapter that a drag manager handed out. */
object WrapperUtils {
    /** DragSortManager hands out the adapter itself and keeps nothing of its own in it. */
    @JvmStatic
    fun release(adapter: RecyclerView.Adapter<*>) {
        // nothing to free
    }
}
