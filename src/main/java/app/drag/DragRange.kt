package app.drag

/** The positions, from [start] to [end], that an item may be dragged within. */
class DragRange(val start: Int, val end: Int) {
    fun contains(position: Int): Boolean = position in start..end
}
