/*
 * Shows an anchored popup listing four fixed string-resource options in a RecyclerView, with the
 * row at the given selected index highlighted. showAnchored posts positionAndShow onto the
 * anchor's message queue. positionAndShow checks that the popup can still be shown, measures the
 * content and places it just below the anchor. It aligns the popup to the anchor's left edge, or
 * to its right edge in RTL, and keeps it inside the screen width. Tapping a row dismisses the
 * popup first, then reports the row's adapter position to the listener.
 */
package app.report.detail

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.DensityUtils
import app.countdown.SafeClickListener
import app.popup.BasePopupWindow
import app.util.DialogUtils
import app.util.LocaleUtils as LanguageUtils
import steptracker.stepcounter.pedometer.R

class OptionPopup(
    context: Context?,
    anchorView: View?,
    items: Array<String>?,
    selectedIndex: Int,
    listener: DialogUtils.SelectionListener?,
) : BasePopupWindow(context, anchorView, items, selectedIndex, 0, listener) {
    override fun getLayoutId(): Int {
        return R.layout.layout_location_options_popup
    }

    /**
     * The selected index is an Int copied into the adapter once here, so later changes to the
     * popup's selectedIndex do not reach the list.
     */
    override fun initViews() {
        val list = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val adapter = OptionAdapter()
        adapter.setSelectedIndex(selectedIndex)
        list.setAdapter(adapter)
    }

    /**
     * Returns silently without a context or anchor. Posting defers positioning until the anchor's
     * queued work has run, so its window location and height are read later rather than at call
     * time.
     */
    fun showAnchored() {
        if (context == null) {
            return
        }
        val anchor = anchorView ?: return
        anchor.post { positionAndShow(this, this) }
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView as TextView

        /**
         * A null label id leaves the row as it was. Otherwise the selected row uses main_color_6
         * and the others use main_color_1, and isSelected is set so state-based drawables follow.
         */
        fun bind(`object`: Int?, selected: Boolean) {
            if (`object` != null) {
                if (selected) {
                    textView.setTextColor(ContextCompat.getColor(itemView.context, R.color.main_color_6))
                } else {
                    textView.setTextColor(ContextCompat.getColor(itemView.context, R.color.main_color_1))
                }
                textView.isSelected = selected
                textView.setText(`object`)
            }
        }
    }

    inner class OptionAdapter : RecyclerView.Adapter<OptionViewHolder>() {
        /**
         * String resource ids in display order; a row's position here is the index the listener
         * receives.
         */
        private val optionLabels: MutableList<Int> = ArrayList<Int>()
        private var selectedIndex = 0

        init {
            optionLabels.add(R.string.text_location_option_gps)
            optionLabels.add(R.string.title_location_auto_detect)
            optionLabels.add(R.string.text_button_ok)
            optionLabels.add(R.string.title_location_manual_entry)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_options_item, parent, false)
            return OptionViewHolder(view)
        }

        /**
         * getOrNull keeps an out-of-range position from throwing. The click reads
         * getAdapterPosition when tapped rather than the bound position, which can be
         * RecyclerView.NO_POSITION (-1) if the row is no longer bound.
         */
        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            holder.bind(optionLabels.getOrNull(position), position == selectedIndex)
            holder.itemView.setOnClickListener(object : SafeClickListener() {
                public override fun onSafeClick(view: View) {
                    this@OptionPopup.dismiss()
                    val selectionListener: DialogUtils.SelectionListener? = this@OptionPopup.listener
                    if (selectionListener != null) {
                        selectionListener.onSelected(holder.getAdapterPosition())
                    }
                }
            })
        }

        override fun getItemCount(): Int {
            return optionLabels.size
        }

        /**
         * Only stores the value without notifying, so it must be called before the adapter is
         * attached, as initViews does.
         */
        fun setSelectedIndex(j: Int) {
            selectedIndex = j
        }
    }

    companion object {
        /**
         * Bails out if the context or anchor is gone, the Activity is finishing or destroyed, or
         * the popup is already showing, so a repeated post cannot show it twice.
         */
        private fun positionAndShow(popup: OptionPopup, window: OptionPopup) {
            val context: Context? = popup.context
            val anchor: View? = popup.anchorView
            if (context == null || anchor == null) {
                return
            }
            if (context is Activity) {
                if (context.isFinishing() || context.isDestroyed()) {
                    return
                }
            }
            if (window.isShowing) {
                return
            }
            val screenWidth: Int
            screenWidth = DensityUtils.screenWidth(context)
            val screenHeight = DensityUtils.screenHeight(context)
            val widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST)
            // Measuring with AT_MOST screen bounds gives the content's own width, which is needed
            // before computing x.
            popup.rootView.measure(widthSpec, heightSpec)
            val popupWidth = popup.contentView.measuredWidth

            val location = IntArray(2)
            anchor.getLocationInWindow(location)
            val anchorLeft = location[0]
            var x = anchorLeft
            // The popup's top is placed at the anchor's bottom edge plus a dimension_5 gap.
            val y = location[1] + anchor.height + context.resources.getDimensionPixelSize(R.dimen.dimension_5)
            // right-align with the anchor in RTL layouts
            if (LanguageUtils.isRtlLayout(context)) {
                // Example: an anchor at left 600 with width 200 and a popup 300 wide gives x =
                // 500, so both right edges sit at 800.
                x = anchorLeft + anchor.width - popupWidth
            }
            // The left edge is clamped to 0 first, then the right edge to the screen. With a
            // screen 1080 wide, a popup 300 wide and x = 900, xPos becomes 780. A popup wider than
            // the screen ends up with a negative xPos.
            if (x < 0) {
                x = 0
            }
            var xPos = x
            if (xPos + popupWidth > screenWidth) {
                xPos = screenWidth - popupWidth
            }
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, y)
        }
    }
}
