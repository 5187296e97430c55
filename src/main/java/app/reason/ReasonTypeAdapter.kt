/*
 * Shows ReasonType entries as labels that toggle on click, styled by a fixed ReasonState. The
 * style's padding, margin and typeface are set once for each created holder, while text size, text
 * and state colors are set on every bind. A click flips the entry's selected flag in place,
 * restyles the label and reports the position to the optional listener.
 */
package app.reason

import pedometer.steptracker.calorieburner.stepcounter.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ReasonTypeAdapter(private val reasonTypes: Array<ReasonType>?, private val listener: OnReasonSelectedListener?, private val style: ReasonState) : androidx.recyclerview.widget.RecyclerView.Adapter<ReasonTypeAdapter.ReasonViewHolder>() {

    //初始成 0.0f
    private var textSize = 0.0f

    //最小字体大小
    private val minTextSize = 20.0f

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
        // Zero means no size is set yet. The first holder created loads the dimension in pixels,
        // unless setTextSize2 has already stored a size.
        if (textSize == 0.0f) {
            textSize = parent.resources.getDimension(R.dimen.criticism_reason_text_size)
        }

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_reason_type, parent, false)
        val reasonViewHolder = ReasonViewHolder(view)
        applyPadding(reasonViewHolder.label)
        return reasonViewHolder
    }

    /**
     * 设置文字内外边距和间距
     */
    private fun applyPadding(tv: TextView) {
        // Each side takes the style's value when it is zero or more. For example, paddingTop -1
        // with paddingLeft 8 changes only the left padding.
        val left = tv.paddingLeft
        val top = tv.paddingTop
        val right = tv.paddingRight
        val bottom = tv.paddingBottom
        tv.setPadding(
                if (style.paddingLeft >= 0) style.paddingLeft else left,
                if (style.paddingTop >= 0) style.paddingTop else top,
                if (style.paddingRight >= 0) style.paddingRight else right,
                if (style.paddingBottom >= 0) style.paddingBottom else bottom)
        // This casts the label's layout params to MarginLayoutParams, so it works only when the
        // label's parent uses margin params.
        if(style.marginTop >= 0) {
            //设置上边距
            val mlp = tv.layoutParams as android.view.ViewGroup.MarginLayoutParams
            mlp.topMargin = style.marginTop;
            tv.layoutParams = mlp;
        }
        if (style.txtTypeface != null) {
            tv.typeface = style.txtTypeface//字体样式
        }
    }

    fun setTextSize2(textSize: Float) {
        // Sizes under 20 px are ignored. An accepted size rebinds every row so that visible labels
        // use it.
        if (textSize >= this.minTextSize) {
            this.textSize = textSize
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = reasonTypes?.size ?: 0

    override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
        // The array is non-null here, because getItemCount returns 0 for a null array, so no row
        // is bound.
        val reasonType = reasonTypes!![position]

        if (textSize >= minTextSize) {
            holder.label.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        holder.label.text = reasonType.content
        applyStyle(holder.label, reasonType.selected)

        holder.itemView.setOnClickListener { handleItemClick(reasonType, this, holder, position, it) }
    }

    private fun applyStyle(tv: TextView?, selected: Boolean) {
        tv?.apply {
            if (selected) {
                this.setBackgroundResource(style.backgroundSelected)
                this.setTextColor(style.colorSelected)
            } else {
                this.setBackgroundResource(style.background)
                this.setTextColor(style.color)
            }
        }
    }

    private fun handleItemClick(reasonType: ReasonType, adapter: ReasonTypeAdapter, holder: ReasonViewHolder, position: Int, view: View) {
        // This changes the ReasonType object held in the array itself. The label is restyled
        // directly, without notifying the adapter.
        reasonType.selected = !reasonType.selected
        adapter.applyStyle(holder.label, reasonType.selected)
        adapter.listener?.onReasonSelected(position)
    }

    interface OnReasonSelectedListener {

        fun onReasonSelected(position: Int)

    }

    inner class ReasonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.criticism_label)!!
    }

}
