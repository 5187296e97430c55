/*
 * Binds a nullable list of FeedbackItem objects to chips that toggle. A tap flips the item's
 * checked state, updates the chip's selected look and tells the optional listener. Search mode
 * only makes each label single-line, and switching it redraws every row.
 */
package feedback.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import steptracker.stepcounter.pedometer.R

/** The reasons of the feedback sheet as chips that toggle; in search mode one row of them. */
class FeedbackAdapter(val data: MutableList<FeedbackItem>?, private val listener: ItemListener?) :
    RecyclerView.Adapter<FeedbackAdapter.Holder>() {

    interface ItemListener {
        fun onItemClick(position: Int, item: FeedbackItem)
    }

    private var searchMode = false

    fun enableSearchMode() {
        searchMode = true
        notifyDataSetChanged()
    }

    fun disableSearchMode() {
        searchMode = false
        notifyDataSetChanged()
    }

    /**
     * Returns false both when no item is checked and when the list is null.
     */
    fun hasSelectedItems(): Boolean = data?.any { it.isChecked() } == true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_feedback_reason, parent, false))

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // This runs only when getItemCount is above zero, which needs data to be non-null.
        val item = data!![position]
        holder.label.text = item.text
        holder.label.isSelected = item.isChecked()
        holder.label.setSingleLine(searchMode)
        holder.itemView.setOnClickListener {
            item.setChecked(!item.isChecked())
            holder.label.isSelected = item.isChecked()
            // bindingAdapterPosition is read at click time, so it gives the row's current position
            // rather than the one it was bound at.
            listener?.onItemClick(holder.bindingAdapterPosition, item)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.tv_reason)
    }
}
