/*
 * Supplies the pages of a pager of pictures and maps every page position back onto the real list
 * with a modulo. With looping on, the count becomes Integer.MAX_VALUE and getStartPosition gives a
 * page in the middle that maps to picture 0, so the pager can run far in both directions. Each
 * setter redraws all pages. Height forcing and top-cropping are applied at bind time, and the crop
 * is computed again on every layout change because the view's size is not known before layout.
 */
package adapter;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.R;

/**
 * The body pictures of the plan page's pager. With looping on, the pager counts far more pages
 * than there are pictures and starts in the middle, so it can be swiped either way for ever.
 */
public class PlanImageAdapter extends RecyclerView.Adapter<PlanImageAdapter.ImageHolder> {

    public static class Item {
        public final int imageRes;
        public final int selectedImageRes;
        public final String title;

        public Item(int imageRes, int selectedImageRes, String title) {
            this.imageRes = imageRes;
            this.selectedImageRes = selectedImageRes;
            this.title = title;
        }
    }

    private final List<Item> items = new ArrayList<>();
    private boolean loop = false;
    /**
     * Top-crop mode replaces FIT_CENTER with a scale matrix that is computed in cropTop.
     */
    private boolean topCrop = false;
    private int itemHeight = 0;
    /**
     * The height is forced only when fixed is true and itemHeight is above 0. Otherwise the
     * layout's own height stays.
     */
    private boolean fixedHeight = false;

    public void setItems(List<Item> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        notifyDataSetChanged();
    }

    /** Crops the pictures to the page, keeping their top edge. */
    public void setTopCrop(boolean topCrop) {
        this.topCrop = topCrop;
        notifyDataSetChanged();
    }

    public void setItemHeight(int height, boolean fixed) {
        this.itemHeight = height;
        this.fixedHeight = fixed;
        notifyDataSetChanged();
    }

    public int getRealCount() {
        return items.size();
    }

    public int getRealPosition(int position) {
        // A position of 7 with 3 pictures maps to picture 1. An empty list returns 0, but binding
        // is never asked for then because the count is 0.
        return items.isEmpty() ? 0 : position % items.size();
    }

    public int getStartPosition() {
        if (items.isEmpty() || !loop) {
            return 0;
        }
        int middle = Integer.MAX_VALUE / 2;
        // Integer.MAX_VALUE / 2 is 1073741823. With 4 pictures the remainder is 3, so the start is
        // 1073741820, which maps to picture 0 and leaves about a billion pages on either side.
        return middle - middle % items.size();
    }

    @Override
    public int getItemCount() {
        if (items.isEmpty()) {
            return 0;
        }
        // Without looping the pager has exactly one page per picture.
        return loop ? Integer.MAX_VALUE : items.size();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_image, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        Item item = items.get(getRealPosition(position));
        // The params of the existing view are changed and set back, so the view lays out again at
        // the new height.
        if (fixedHeight && itemHeight > 0) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = itemHeight;
            holder.itemView.setLayoutParams(params);
        }
        holder.imageView.setImageResource(item.imageRes);
        holder.titleView.setText(item.title);
        if (topCrop) {
            holder.imageView.setScaleType(ImageView.ScaleType.MATRIX);
            // The listener recrops after each layout. The direct call covers a view that already
            // has its size, and cropTop returns early while the width or height is still 0.
            holder.imageView.addOnLayoutChangeListener(ImageHolder.TOP_CROP);
            ImageHolder.cropTop(holder.imageView);
        } else {
            // The listener is removed by the same shared instance it was added with. This stops a
            // recycled view from cropping after top-crop mode has been turned off.
            holder.imageView.removeOnLayoutChangeListener(ImageHolder.TOP_CROP);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        /**
         * A single stateless static listener serves all holders, which lets
         * removeOnLayoutChangeListener find it by reference.
         */
        static final View.OnLayoutChangeListener TOP_CROP = (v, l, t, r, b, ol, ot, or, ob) -> cropTop((ImageView) v);
        final ImageView imageView;
        final TextView titleView;

        ImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.plan_image);
            titleView = itemView.findViewById(R.id.plan_image_title);
        }

        /** Scales the picture to fill the view's width and height, cutting off its bottom or sides. */
        static void cropTop(ImageView view) {
            Drawable drawable = view.getDrawable();
            int width = view.getWidth();
            int height = view.getHeight();
            // Without a drawable, a measured size or a positive intrinsic size the matrix is left
            // unchanged, and this also avoids a division by zero.
            if (drawable == null || width == 0 || height == 0
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return;
            }
            // With a 1080×600 view and a 540×400 picture the scale is max(2.0, 1.5) = 2.0. The
            // picture becomes 1080×800, and 200 pixels are cut off at the bottom.
            float scale = Math.max(width / (float) drawable.getIntrinsicWidth(),
                    height / (float) drawable.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // The x shift centres any overflow in width so that equal parts are cut from both
            // sides. The y shift stays 0 so the top edge is kept.
            matrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2f, 0f);
            view.setImageMatrix(matrix);
        }
    }
}
