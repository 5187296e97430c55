/*
 * Draws a RecyclerView list as rounded cards, one card per run of consecutive items whose values
 * compare equal. getItemOffsets leaves a small gap below items inside a run, and a larger gap
 * after the last item of a run and after the list's last item. onDraw sorts the visible children
 * into runs, adds one rounded rectangle per run to a path, and clips the canvas to that path, so
 * later drawing on that canvas is confined to the cards. An optional translator maps adapter
 * positions to indices in items before they are compared.
 */
package app.lottie

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GroupedDividerDecoration<T : Comparable<T>>(
    context: Context,
    items: List<T>,
    dividerHeight: Float,
    groupDividerHeight: Float,
    cornerRadius: Float
) : RecyclerView.ItemDecoration() {

    private var items: List<T>

    private var groupPath = Path()

    private var groupRect = RectF()

    /**
     * Maps each adapter position to its child index, for the children laid out in the current
     * onDraw pass.
     */
    private val itemIndexByPosition = HashMap<Int, Int>()

    /**
     * Maps the first visible position of a run to its last visible position.
     */
    private val groupEndMap = HashMap<Int, Int>()

    private val adapterPositions = ArrayList<Int>()
    private var stickyHeaders : Boolean = true
    private var dividerHeight: Int

    private var groupPadding: Int
    private var cornerRadius: Float
    /**
     * Radius pairs in Path order top-left, top-right, bottom-right, bottom-left, so this shape has
     * square top corners and rounded bottom ones.
     */
    private var cornerRadii: FloatArray
    private var translator: IntTransform? = null

    init {
        this.items = items
        val density = context.getResources().getDisplayMetrics().density
        // Converts dp to px, rounding to the nearest pixel; for example, 1 dp at density 2.75
        // gives 3.25, which truncates to 3.
        this.dividerHeight = (dividerHeight * density + 0.5f).toInt()
        this.groupPadding = ((groupDividerHeight * density) + 0.5f).toInt()
        this.cornerRadius = cornerRadius * density
        this.cornerRadii = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius)
        Companion.sharedPadding = groupDividerHeight
    }

    private fun isDifferentGroup(index1: Int, index2: Int): Boolean {
        var index1: Int = index1
        var index2: Int = index2
        if (this.translator != null) {
            index1 = this.translator!!.apply(index1)
            index2 = this.translator!!.apply(index2)
        }
        // Indices outside items count as the same group. For example, with items [A, A, B] and no
        // translator, only the pair 1 and 2 returns true.
        return index1 >= 0 && index1 < this.items.size && index2 >= 0 && index2 < this.items.size && this.items[index1].compareTo(this.items[index2]) != 0
    }

    fun setTranslator(translator: IntTransform) {
        this.translator = translator
    }

    override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val adapter = parent.getAdapter() ?: return
        if (position < adapter.getItemCount() - 1) {
            if (this.isDifferentGroup(position, position + 1)) {
                rect.set(0, 0, 0, this.groupPadding)
            } else {
                rect.set(0, 0, 0, this.dividerHeight)
            }
        } else {
            rect.set(0, 0, 0, this.groupPadding)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.getAdapter() ?: return
        this.groupEndMap.clear()
        this.itemIndexByPosition.clear()
        this.adapterPositions.clear()
        for (i in 0 until parent.getChildCount()) {
            val position = parent.getChildAdapterPosition(parent.getChildAt(i))
            if (position >= 0) {
                this.itemIndexByPosition.put(position, i)
            }
        }
        if (this.itemIndexByPosition.size == 0) {
            return
        }
        this.adapterPositions.addAll(this.itemIndexByPosition.keys)
        this.adapterPositions.sort()
        val count = adapter.getItemCount()
        val size = this.adapterPositions.size
        var groupStart = this.adapterPositions.get(0)
        // A run closes at pos when the next position starts a new group or pos is the last visible
        // one. For example, visible positions 3, 4, 5 with 5 in a new group record 3→4 and then
        // 5→5.
        for (j in 0 until size) {
            var end: Int
            val pos = this.adapterPositions.get(j)
            if (pos < count - 1) {
                end = pos + 1
                if (this.isDifferentGroup(pos, end) || j == this.adapterPositions.size - 1) {
                    this.groupEndMap.put(groupStart, pos)
                    groupStart = end
                }
            } else {
                this.groupEndMap.put(groupStart, pos)
            }
        }
        if (this.groupEndMap.size > 0) {
            this.groupPath.reset()
            for (entry in this.groupEndMap.entries) {
                val index1 = this.itemIndexByPosition[entry.key]
                if (index1 == null) {
                    // A run endpoint with no visible child ends drawing here, before clipPath is
                    // reached, so that frame is not clipped at all.
                    return
                }
                val index2 = this.itemIndexByPosition[entry.value]
                if (index2 == null) {
                    return
                }
                val view1 = parent.getChildAt(index1)
                val view2 = parent.getChildAt(index2)
                if (view1 != null && view2 != null) {
                    var view = view1
                    var entryKey = entry.key
                    // When the child after the run start sits higher than the start child, its top
                    // is used as the card top.
                    if (this.stickyHeaders) {
                        val index3 = this.itemIndexByPosition.get(entryKey + 1)
                        if (index3 != null) {
                            view = parent.getChildAt(index3)
                            if (view.top < view1.top) {
                            } else {
                                view = view1
                            }
                        }
                    }
                    // The rect stops at the last child's bottom, so the gap that getItemOffsets
                    // leaves below it lies outside the clip.
                    this.groupRect.set(0.0f, view.top.toFloat(), parent.getMeasuredWidth().toFloat(), view2.bottom.toFloat())
                    // A group continuing from the previous item keeps square top corners
                    if (entryKey > 0 && !this.isDifferentGroup(entryKey, entryKey - 1)) {
                        this.groupPath.addRoundRect(this.groupRect, this.cornerRadii, Path.Direction.CW)
                    } else if (this.stickyHeaders && !this.itemIndexByPosition.containsKey(entryKey + 1)) {
                        this.groupPath.addRoundRect(this.groupRect, this.cornerRadii, Path.Direction.CW)
                    } else {
                        this.groupPath.addRoundRect(this.groupRect, this.cornerRadius, this.cornerRadius, Path.Direction.CW)
                    }
                } else {
                    continue
                }
            }
            canvas.clipPath(this.groupPath)
        }
    }

    companion object {
        private var sharedPadding: Float = 0f
    }

}
