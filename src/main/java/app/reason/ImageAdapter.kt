/*
 * Shows a grid of image paths, followed by one extra add cell when that cell is enabled, and
 * passes add and remove clicks to a listener. Image rows load through Glide at a square thumbnail
 * size, which is read from a dimension each time a holder is created. The trailing cell shows a
 * normal or highlighted add icon and hides its delete button. No method here changes paths; clicks
 * are only reported.
 */
package app.reason

import pedometer.steptracker.calorieburner.stepcounter.R
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class ImageAdapter(private val paths: MutableList<String>, private val listener: OnImageActionListener) : androidx.recyclerview.widget.RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {

    /**
     * 当前是否显示 Add 高亮
     */
    private var addHighlighted: Boolean = false
    /**
     * 缩略图的大小
     */
    private var thumbSize: Int = 140
    /**
     * 是否显示 Add item
     */
    private var showAddItem: Boolean = true

    /**
     * Glide loads a preview at 40% size first. If Glide throws while starting the request, the
     * method decodes the full file on the calling thread instead.
     */
    private fun loadImage(imageView: android.widget.ImageView, path: String) {
        try {
            com.bumptech.glide.Glide
                .with(imageView.context)
                .load(path)
                .thumbnail(.4F)
                .override(thumbSize, thumbSize)
                .into(imageView)
        } catch (e: Throwable) {
            try {
                imageView.setImageBitmap(BitmapFactory.decodeFile(path))
            } catch (e1: Throwable) {
                e1.printStackTrace()
            }
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        /*
         * 计算 Adapter 的展示图的缩略图
         */
        thumbSize = parent.context.resources.getDimensionPixelSize(R.dimen.criticism_gallery_item_thumb_size)
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gallery_image, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // This branch is reached only when showAddItem is true. With 3 paths the count is 4, so
        // positions 0 to 2 show images and position 3 is the add cell.
        if (position == paths.size) {
            /*
             * 最后一个显示添加按钮
             */
            when (addHighlighted) {
                true -> holder.thumbnail.setImageResource(R.mipmap.photo_grid_add_highlighted)
                false -> holder.thumbnail.setImageResource(R.mipmap.photo_grid_add)
            }
            holder.deleteButton.visibility = View.GONE
        } else {
            this.loadImage(holder.thumbnail, paths[position])
            holder.deleteButton.visibility = View.VISIBLE
        }
    }

    /**
     * Neither setter notifies the adapter, so a change shows only after the rows are rebound.
     */
    fun setAddHighlighted(addHighlighted: Boolean) {
        this.addHighlighted = addHighlighted
    }

    fun setShowAddItem(showAddItem: Boolean) {
        this.showAddItem = showAddItem
    }

    override fun getItemCount(): Int = if (showAddItem) paths.size + 1 else paths.size

    interface OnImageActionListener {
        fun onAddClick()
        fun onRemoveClick(position: Int)
    }

    inner class ImageViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        val thumbnail: android.widget.ImageView = itemView.findViewById(R.id.thumbnail)!!
        val deleteButton: android.widget.ImageView = itemView.findViewById(R.id.delete_button)!!

        init {
            thumbnail.setOnClickListener {
                // With an empty list the only cell is the add cell. Clicking an image thumbnail
                // does nothing.
                if (paths.isEmpty() || adapterPosition == paths.size) {
                    // Click on "+" item
                    listener.onAddClick()
                }
            }

            deleteButton.setOnClickListener {
                listener.onRemoveClick(adapterPosition)
            }
        }
    }

}
