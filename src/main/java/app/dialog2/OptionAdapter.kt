/*
 * Shows a nullable list of ReminderItem as rows, each with the item title and one of two icons.
 * The icon depends on whether the row's position equals the stored selected index. Row clicks go
 * to an optional listener together with the row's holder. setSelectedIndex only stores the index
 * and calls no notify method, so the caller must refresh rows for the icons to change.
 */
package app.dialog2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView

class OptionAdapter(
    private var items: List<ReminderItem>?,
    private val listener: OnOptionClickListener?,
    private var selectedIndex: Int
) : RecyclerView.Adapter<OptionAdapter.OptionViewHolder>() {

    interface OnOptionClickListener {
        fun onOptionClick(position: Int, item: ReminderItem, holder: OptionViewHolder)
    }

    inner class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: AppCompatTextView
        private val iconView: AppCompatImageView
        private val animationView: LottieAnimationView

        init {
            // Each lookup is asserted non-null, so the inflated row layout must contain all three
            // ids or creating the holder throws.
            titleView = view.findViewById<AppCompatTextView>(2131363288)!!
            iconView = view.findViewById<AppCompatImageView>(2131363302)!!
            animationView = view.findViewById<LottieAnimationView>(2131363414)!!
        }

        fun getIconView(): AppCompatImageView {
            return iconView
        }

        fun getAnimationView(): LottieAnimationView {
            return animationView
        }

        fun getTitleView(): AppCompatTextView {
            return titleView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(2131559038, parent, false)
        return OptionViewHolder(inflate)
    }

    fun setSelectedIndex(position: Int) {
        this.selectedIndex = position
    }

    override fun getItemCount(): Int {
        val requestList = items
        // A null list counts as zero rows.
        return requestList?.size ?: 0
    }

    fun getSelectedIndex(): Int {
        return this.selectedIndex
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val requestList = items ?: return
        val listItem = requestList[position]
        holder.getTitleView().text = listItem.title
        // A selected index of -1 or past the end matches no position, so every row gets the
        // unselected icon.
        holder.getIconView().setImageResource(if (selectedIndex == position) 2131232605 else 2131232652)
        holder.itemView.setOnClickListener { view: View? ->
            dispatchItemClick(position, listItem, holder, view)
        }
    }

    private fun dispatchItemClick(position: Int, item: ReminderItem, holder: OptionViewHolder, view: View?) {
        val l = listener
        // With no listener the click does nothing.
        l?.onOptionClick(position, item, holder)
    }
}
