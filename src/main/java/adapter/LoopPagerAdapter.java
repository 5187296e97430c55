/*
 * Serves banner items to a RecyclerView or pager and can make the list loop without end. In loop
 * mode the adapter reports Integer.MAX_VALUE items, and getRealPosition folds every position back
 * into the real list with a modulo. getStartPosition gives a middle position that maps to the
 * first item, so the user can scroll either way. Each item's getViewType picks either the normal
 * banner layout or the auto-scaling one. Text sizes, compact mode and height scaling are stored on
 * the adapter and applied to each holder when it is bound.
 */
package adapter;

import app.timeline2.BannerItem;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import steptracker.stepcounter.pedometer.R;

public class LoopPagerAdapter extends RecyclerView.Adapter<LoopPagerAdapter.BannerViewHolder> {

    private List<BannerItem> items;
    /**
     * A value of -1 means "not set": bind only applies a size greater than zero, so the layout's
     * own sizes stay in effect until setTextSizes supplies positive values.
     */
    private float titleTextSize = -1;
    private float subtitleTextSize = -1;
    private boolean compactLayout = false;
    private boolean infiniteLoop = true;
    private boolean autoScale = false;
    private int itemHeight = 0;

    public LoopPagerAdapter(@NonNull List<BannerItem> items) {
        this.items = items;
    }

    /**
     * Folds a virtual position into the real list; with 3 items, position 7 maps to 7 % 3 = 1.
     */
    private int getRealPosition(int position) {
        if ( items != null && items.size() > 0 ) {
            return position % items.size();
        }
        return 0; // 空数据时返回0
    }

    public int getStartPosition() {
        if (items == null || items.size() == 0 || !infiniteLoop) return 0;
        // 选择一个靠近中点的、能被 items.size() 整除的位置
        return Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % Math.max(1, items.size()));
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        int realPosition = getRealPosition(position);
        // Guards against a list that has been emptied or shortened since the count was reported.
        if (items != null && realPosition < items.size() ) {
            BannerItem item = items.get(realPosition);
            holder.bind(item, this.titleTextSize, this.subtitleTextSize, this.compactLayout);
            if ( autoScale ) {
                holder.applyHeightScale(this.itemHeight);
            }
        }
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 selects the auto-scaling banner layout, and any other value, including the
        // default 0 from super, uses the normal banner layout.
        int rootView = 0;
        if ( viewType == 1)
            rootView = R.layout.item_banner_auto_scale;
        else
            rootView = R.layout.item_banner;
        View view = LayoutInflater.from(parent.getContext())
                .inflate( rootView, parent, false);
        return new BannerViewHolder(view);
    }

    public void setCompactLayout( boolean compactLayout ) {
        this.compactLayout = compactLayout;
    }

    public void setInfiniteLoop( boolean loop ) {
        this.infiniteLoop = loop;
    }

    /**
     * The second argument turns on height scaling at bind time, and notifyDataSetChanged rebinds
     * the items already shown so they pick up the new height.
     */
    public void setScaleHeight( int height, boolean down ) {
        this.itemHeight = height;
        this.autoScale = down;
        this.notifyDataSetChanged();
    }


    /**
     * Does not refresh anything, so the new sizes only reach items bound afterwards.
     */
    public void setTextSizes( float title,  float subtitle ) {
        this.titleTextSize = title;
        this.subtitleTextSize = subtitle;
    }

    @Override
    public int getItemCount() {
        if ( items ==  null || items.size() <= 0 )
            return 0;

        if ( infiniteLoop ) {
            // The modulo in getRealPosition turns this huge count into a loop over the real items.
            return Integer.MAX_VALUE; // 返回最大值实现无限滚动
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int realPosition = getRealPosition(position);
        if (items != null && realPosition < items.size() ) {
            BannerItem item = items.get(realPosition);
            if ( item != null )
                return item.getViewType();
        }
        return super.getItemViewType( position);
    }

    /**
     * Builds one banner view outside any RecyclerView. It always uses the normal banner layout and
     * never applies height scaling, and it returns null when there are no items.
     */
    public View createItemView(Context context, int position) {
        if ( items== null || items.size() == 0 )
            return null;

        int realPosition = getRealPosition(position);
        // Inflating with a null parent means the layout parameters on the XML root are not kept,
        // so the caller has to set them.
        View rootView = LayoutInflater.from(context)
                .inflate( R.layout.item_banner, null, false);
        BannerViewHolder vh = new BannerViewHolder( rootView );
        BannerItem item = items.get(realPosition);
        vh.bind( item, this.titleTextSize, this.subtitleTextSize, this.compactLayout);
        return rootView;
    }

    public int getRealItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView detailView;
        private ConstraintLayout container;
        /**
         * Radius in pixels for the rounded clip, read from a dimension resource when the holder is
         * built.
         */
        private int  cornerRadius = 0;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bannerImage);
            titleView = itemView.findViewById(R.id.textBannerTitle);
            subtitleView = itemView.findViewById(R.id.textBannerSubtitle);
            detailView = itemView.findViewById(R.id.textBannerDetail);
            container = itemView.findViewById(R.id.constraintBottom);
            if ( cornerRadius == 0 )
                cornerRadius = itemView.getContext().getResources().
                        getDimensionPixelSize(R.dimen.corners_in_radius);

            itemView.setClipToOutline(true);
            itemView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // 使用 setRoundRect 来定义裁剪区域
                    outline.setRoundRect( 1, 1, view.getWidth()-1, view.getHeight()-1, cornerRadius);
                }
            });
        }

        public void bind( BannerItem item, float txtTitleSize,  float txtSubtitleSize, boolean compact ) {
            if ( item == null )
                return;
            imageView.setImageResource(item.getImageRes());
            titleView.setText(item.getTitle());
            subtitleView.setText(item.getSubtitle());
            detailView.setText(item.getDetail());
            if ( txtTitleSize > 0 )
                titleView.setTextSize( TypedValue.COMPLEX_UNIT_SP, txtTitleSize);
            if ( txtSubtitleSize > 0 )
                subtitleView.setTextSize( TypedValue.COMPLEX_UNIT_SP, txtSubtitleSize);

            // Keeps the detail text four sp smaller than the title, with a floor of 10 sp: a 16 sp
            // title gives 16 − 18 = −2, so the detail is 14 − (−2) = 12 sp; a 12 sp title would
            // give 8 sp, which is raised to 10.
            if (txtTitleSize > 0) {
                // 根据标题字体大小计算详情文字的字体大小
                float sizeReduction = 18f - txtTitleSize;
                float targetSize = 14f - sizeReduction;

                // 确保字体大小不会太小
                targetSize = Math.max(10f, targetSize);
                detailView.setTextSize( TypedValue.COMPLEX_UNIT_SP, targetSize);
            }
            // There is no branch for compact being false, so a holder that was collapsed once is
            // not reset here.
            if ( compact ) {
                hideBottomBar();
            }
        }

        public void applyHeightScale( int height ) {
            Resources res = itemView.getContext().getResources();
            // Caps each text view at a share of the item height and lets its text shrink between
            // two dimension bounds in 1 px steps; for a 500 px item the caps are 40 px for the
            // title, 65 px for the subtitle and 30 px for the detail.
            titleView.setMaxHeight( (int)(height * 0.08f));
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration( titleView,
                    res.getDimensionPixelSize(R.dimen.font_size_20),
                    res.getDimensionPixelSize(R.dimen.font_size_24),
                    1, TypedValue.COMPLEX_UNIT_PX );

            subtitleView.setMaxHeight( (int)(height * 0.13f));
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration( subtitleView,
                    res.getDimensionPixelSize(R.dimen.font_size_19),
                    res.getDimensionPixelSize(R.dimen.font_size_32),
                    1, TypedValue.COMPLEX_UNIT_PX );

            detailView.setMaxHeight( (int)(height * 0.06f));
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration( detailView,
                    res.getDimensionPixelSize(R.dimen.font_size_18),
                    res.getDimensionPixelSize(R.dimen.font_size_32),
                    1, TypedValue.COMPLEX_UNIT_PX );
        }

        /**
         * Collapses the bottom bar: the container's height comes from its constraints and its
         * bottom is pinned to the parent's bottom, then the detail text is pinned to the
         * container's bottom and end edges. It returns early if the layout has no container or no
         * detail text.
         */
        private void hideBottomBar() {
            if ( container == null || detailView == null )
                return;
            // 首先将容器高度设为0
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) container.getLayoutParams();
            // In a ConstraintLayout a height of 0 means "match constraints", so the container's
            // height then follows its top and bottom constraints, and those are reset just below.
            params.height = 0;
            container.setLayoutParams(params);

            ViewGroup  parent = (ViewGroup)container.getParent();
            if ( parent instanceof ConstraintLayout) {
                ConstraintSet parentConstraintSet = new ConstraintSet();
                // Cloning copies the parent's current constraints, so applyTo changes only the
                // bottom connection and the bias, and every other constraint stays as it was.
                parentConstraintSet.clone((ConstraintLayout)parent);
                parentConstraintSet.connect(container.getId(), ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                parentConstraintSet.setVerticalBias(container.getId(), 0f);
                parentConstraintSet.applyTo( (ConstraintLayout)parent);
            }

            // 使用ConstraintSet将详情文本约束到容器的底部和末端
            ConstraintSet detailConstraintSet = new ConstraintSet();
            detailConstraintSet.clone((ConstraintLayout) this.container);
            // The top constraint is cleared so that the detail text hangs from the bottom and end
            // edges only.
            detailConstraintSet.clear(R.id.textBannerDetail,ConstraintSet.TOP);
            detailConstraintSet.connect(R.id.textBannerDetail, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            detailConstraintSet.connect(R.id.textBannerDetail, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            detailConstraintSet.applyTo( (ConstraintLayout)container);

            // 请求布局更新
            if ( parent != null )
                parent.requestLayout();
            container.requestLayout();
        }

    }
}
