/*
 * Dropdown list popup shown under an anchor view. initViews binds a RecyclerView whose adapter
 * draws one-line or title-plus-subtitle rows and marks the selected row; tapping a row updates the
 * selection, dismisses, then reports the position. show posts showPopup onto the anchor. showPopup
 * sizes the window from the space below the anchor, the row count and the content size, widens
 * rows through updateMaxWidth, and places the window centered or edge-aligned.
 */
package app.popup;

import app.util.DialogUtils;
import app.util.StepUtils;
import app.util.LocaleUtils;

import app.font.FontManager;

import app.lottie.ScreenUtils;

import app.config.DensityUtils;

import app.base.StringDecoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Arrays;
import java.util.List;

import steptracker.stepcounter.pedometer.R;

public class ListPopupWindow extends BasePopupWindow {
    private ItemAdapter adapter = null; // RecyclerView 适配器

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Title and subtitle text sizes in pixels for two-line rows; 0 or less keeps the layout's
     * sizes.
     */
    public float titleTextSize = 0;

    public float subtitleTextSize = 0;

    RecyclerView recyclerView;
    /**
     * When true the popup is centered under the anchor; otherwise it aligns with the anchor's end
     * edge.
     */
    private boolean centered;

    /**
     * Popup width in pixels, or -1 to use the measured content width.
     */
    private int fixedWidth;

    /**
     * The maxHeight argument becomes fixedWidth while the base maxHeight is fixed at -1, so
     * showPopup applies no height cap unless a caller later sets the public maxHeight. centered
     * and fixedWidth are assigned only after the base constructor has already run initViews.
     */
    public ListPopupWindow(Context context, View anchorView, String[] items, String[] subtitles, int selectedIndex, int maxHeight, boolean centered, DialogUtils.SelectionListener listener) {
        super(context, anchorView, items, subtitles, selectedIndex, -1, listener);
        this.centered = centered;
        this.fixedWidth = maxHeight;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_list;
    }

    /**
     * Runs from the base constructor, so it cannot rely on centered or fixedWidth; it returns
     * early if the context is already gone.
     */
    @Override
    protected void initViews() {
        Context context = getContext();
        if (context == null) return;

        setAnimationStyle(R.style.PopupWindowAnimStyle);

        // 查找菜单项列表
        recyclerView = contentView.findViewById(R.id.list_view);

        // 设置布局管理器和适配器
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ItemAdapter(Arrays.asList(items));
        recyclerView.setAdapter(adapter);

        // 设置菜单项点击监听
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only a changed selection triggers a redraw, but the popup is dismissed and the
                // listener is called even when the same row is tapped again.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                // 关闭菜单并回调选择结果
                dismiss();
                if (listener != null) listener.onSelected(position);
            }
        });

        // 滚动到选中项位置
        if (selectedIndex != -1) {
            // Brings the preselected row into view; -1 means there is no selection.
            recyclerView.scrollToPosition(selectedIndex);
        }
    }

    /**
     * Any exception or error from dismissing is printed instead of reaching the caller, including
     * on the item-click path.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // 菜单项适配器内部类
    private class ItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        /**
         * True when subtitles were given; it picks the row layout and which branch of convert
         * runs.
         */
        boolean twoLine = false;
        private ItemAdapter(List<String> items) {
            super(subtitles == null ? R.layout.popup_item_cell : R.layout.popup_item2_cell, items);
            twoLine = subtitles != null;
        }

        @Override
        protected void convert(BaseViewHolder holder, String itemContent) {
            Context context = holder.itemView.getContext();
            int normalTextColor = ContextCompat.getColor(context, R.color.txt_font_black);
            int selectiveTextColor = ContextCompat.getColor(context, R.color.common_app_color);


            // The row is matched by position, not by its text, so duplicate labels still map to
            // the right index.
            int position = holder.getAdapterPosition();
            boolean isSelected = position == selectedIndex;

            if (!twoLine) {
                // maxWidth is the widest width passed to updateMaxWidth, so each one-line row is
                // at least that wide.
                holder.itemView.setMinimumWidth(maxWidth);
                TextView textView0 = holder.getView(R.id.title_view);
                textView0.setMinimumWidth(maxWidth);
                textView0.setSelected(isSelected);
                // 设置菜单项内容
                holder.setText(R.id.title_view, itemContent);
                holder.setTextColor(R.id.title_view, isSelected ? selectiveTextColor : normalTextColor);
                // 设置选中样式
                holder.itemView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

                int selectMinPadding = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
                int defaultPadding = context.getResources().getDimensionPixelSize(R.dimen.dp_3);
                int selectedMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_16);

                LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) textView0.getLayoutParams();
                // The selected row drops its side margins and uses dp_10 padding, so it stretches
                // across the dp_16 margins that other rows keep along with their dp_3 padding.
                if (isSelected) {
                    params0.setMarginStart(0);
                    params0.setMarginEnd(0);
                    textView0.setPadding(
                            selectMinPadding,
                            0,
                            selectMinPadding,
                            0
                    );
                } else {
                    params0.setMarginStart(selectedMargin);
                    params0.setMarginEnd(selectedMargin);
                    textView0.setPadding(
                            defaultPadding,
                            0,
                            defaultPadding,
                            0
                    );
                }
                textView0.setLayoutParams(params0);
                return;
            }
            View rootView = holder.getView(R.id.container);

            rootView.setSelected(isSelected);

            TextView titleView = holder.getView(R.id.title_view);
            TextView subTitleView = holder.getView(R.id.subtitle_view);
            if (titleTextSize > 0) titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            if (subtitleTextSize > 0) subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);

            // 设置菜单项内容
            holder.setText(R.id.title_view, itemContent);
            holder.setTextColor(R.id.title_view, isSelected ? selectiveTextColor : normalTextColor);

            int subtitlePosition = holder.getAdapterPosition();
            // A subtitles array shorter than the item list leaves later rows with an empty
            // subtitle; for example, 3 items with 2 subtitles blanks the third.
            if (subtitles != null && subtitles.length > subtitlePosition) {
                holder.setText(R.id.subtitle_view, subtitles[subtitlePosition]);
            } else {
                holder.setText(R.id.subtitle_view, "");
            }
            int noselTextColor = ContextCompat.getColor(context, R.color.txt_font_gray2);
            holder.setTextColor(R.id.subtitle_view, isSelected ? selectiveTextColor : noselTextColor);

            // Selected rows use the bold face for both texts; other rows use the regular face.
            Typeface typefaceBold = FontManager.getInstance().getBoldTypeface(context);
            Typeface typefaceRegular = FontManager.getInstance().getRegularTypeface(context);


            titleView.setTypeface(isSelected ? typefaceBold : typefaceRegular);
            subTitleView.setTypeface(isSelected ? typefaceBold : typefaceRegular);

            int selectMinPadding = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
            int defaultPadding = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
            int selectedMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_16);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
            boolean rtl = LocaleUtils.isRtlLayout(context);
            // Padding goes on the title's start side and the subtitle's end side; setPadding takes
            // left and right, so the sides are swapped by hand under RTL. Selected rows drop their
            // dp_16 margins and use dp_12 padding, other rows dp_8.
            if (isSelected) {
                params.setMarginStart(0);
                params.setMarginEnd(0);
                if (rtl) {
                    titleView.setPadding(0, 0, selectMinPadding, 0);
                    subTitleView.setPadding(selectMinPadding, 0, 0, 0);
                } else {
                    titleView.setPadding(selectMinPadding, 0, 0, 0);
                    subTitleView.setPadding(0, 0, selectMinPadding, 0);
                }
            } else {
                params.setMarginStart(selectedMargin);
                params.setMarginEnd(selectedMargin);
                if (rtl) {
                    titleView.setPadding(0, 0, defaultPadding, 0);
                    subTitleView.setPadding(defaultPadding, 0, 0, 0);
                } else {
                    titleView.setPadding(defaultPadding, 0, 0, 0);
                    subTitleView.setPadding(0, 0, defaultPadding, 0);
                }
            }
            rootView.setLayoutParams(params);
        }
    }

    /**
     * Only grows, because updateMaxWidth ignores smaller values, so rows never shrink once
     * widened.
     */
    private int maxWidth = 0;

    /**
     * Redraws every row when the width grows; for example, going from 0 to 600 px redraws, and a
     * later call with 400 changes nothing. Exceptions, such as when recyclerView was never bound,
     * are printed and ignored.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateMaxWidth(int maxWidth) {
        try {
            if (maxWidth > this.maxWidth) {
                this.maxWidth = maxWidth;
                if (recyclerView.getAdapter() != null)
                    recyclerView.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * show passes this popup itself; the method also returns early when the context has been
     * collected or the anchor is missing.
     */
    private void showPopup(ListPopupWindow popupWindow) {
        Context context = getContext();
        if (context == null || popupWindow == null || anchorView == null) {
            return;
        }
        /* 宿主 Activity 已结束或销毁时不显示 */
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        /* 已在显示时不重复显示 */
        if (popupWindow == null || popupWindow.isShowing()) {
            return;
        }

        popupWindow.setElevation(DensityUtils.toPixels(context, 10.0f));

        // 获取屏幕高度
        int screenHeight = android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;

        // 获取锚点视图在窗口中的位置
        int[] location = new int[2];
        // Window coordinates; the popup's top is placed at the anchor's bottom edge, that is, its
        // top plus its measured height.
        anchorView.getLocationInWindow(location);

        int anchorX = location[0];
        int anchorY = location[1];
        int anchorHeight = anchorView.getMeasuredHeight();

        // 锚点视图下方的 Y 坐标
        int y = anchorY + anchorHeight;
        // When the app is not full screen, the navigation bar height is added back to the space
        // below. For example, display height 2000 with anchor top 300 and height 100 gives y 400,
        // and with a 120 px bar the space below is 2000 - 400 + 120 = 1720.
        int s = 0;
        if (!ScreenUtils.isFullScreen(context)) {
            s = ScreenUtils.getNavigationBarHeight(context);
        }
        // 锚点视图下方可用高度
        int availableHeightBelow = screenHeight - y + s;

        // 测量内容实际高度
        popupWindow.getContentView().measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
        );
        int realContentHeight = popupWindow.getContentView().getMeasuredHeight();

        // 记录初始可用高度
        int safeAvailableHeight = availableHeightBelow;

        // 带副标题时按条目数计算高度
        if (subtitles != null) {
            // With subtitles, the limit comes from the row count instead of the space below; for
            // example, padding 8 px and row height 60 px with 5 subtitles give 8*2 + 60*5 = 316.
            safeAvailableHeight = (int) (context.getResources().getDimension(R.dimen.popup_list_vertical_padding) * 2.0f
                    + context.getResources().getDimension(R.dimen.popup_item2_height) * subtitles.length);
        }

        // dv is the smaller of the content height and the limit, or the limit when the content
        // measured 0; content 500 with limit 316 gives 316, and content 200 with limit 1720 gives
        // 200.
        int dv = realContentHeight;
        if (realContentHeight == 0 || safeAvailableHeight <= realContentHeight) {
            dv = safeAvailableHeight;
        }

        // 应用宽度
        if (fixedWidth != -1) {
            popupWindow.setWidth(fixedWidth);
        }
        // Lets the popup extend past the screen edges instead of being shifted back inside them.
        popupWindow.setClippingEnabled(false);
        if (StepUtils.isNotRestricted()) Log.d(TAG, StringDecoder.decode("", "") + maxHeight + StringDecoder.decode("", "") + dv);
        // The optional maxHeight caps dv, and with -1 the height is dv itself; for example,
        // maxHeight 250 and dv 316 give 250.
        popupWindow.setHeight(maxHeight != -1 ? Math.min(maxHeight, dv) : dv);

        if (contentView != null) {
            // 获取 contentView 的 LayoutParams
            ViewGroup.LayoutParams contentLayoutParams = contentView.getLayoutParams();
            if (contentLayoutParams != null) {
                // 根据传入的高度调整 contentView 的高度参数
                contentLayoutParams.height = maxHeight != -1 ? Math.min(maxHeight, dv) : dv;
            }
        }

        // 应用宽度
        int curentPopWidth =  popupWindow.getContentView().getMeasuredWidth();
        // Width comes from the unconstrained measurement above unless fixedWidth is set.
        curentPopWidth = fixedWidth != -1 ? fixedWidth : curentPopWidth;
        popupWindow.updateMaxWidth(curentPopWidth);
        if (recyclerView != null) {
            recyclerView.setMinimumWidth(curentPopWidth);
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.TOP;
            }
        }

        int width = anchorView.getMeasuredWidth();
        int xOffset;
        // Centered case: with anchor x 100, anchor width 200 and popup width 300, x = 100 + 100 -
        // 150 = 50.
        if (centered) {
            // 计算水平居中对齐的 X 坐标
            xOffset = anchorX + (width / 2) - ( curentPopWidth/ 2);
        } else {
            // Otherwise the popup's end edge meets the anchor's: left-to-right gives 100 + 200 -
            // 300 = 0 so the right edges line up, and right-to-left uses the anchor's left x of
            // 100.
            xOffset = !LocaleUtils.isRtlLayout(context) ? anchorX + width - curentPopWidth: anchorX;
        }
        // 确保 xOffset 不小于 0
        if (xOffset < 0) {
            // A negative x, such as 50 - 100 = -50, becomes 0; only the left side is clamped.
            xOffset = 0;
        }
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xOffset, y);
    }
    // 显示菜单
    public void show() {
        if (getContext() == null) return;
        if (anchorView == null) return;
        final ListPopupWindow popupWindow = this;

        // Posted to the anchor's queue so showPopup runs after pending layout, when the anchor's
        // location and size are measured.
        anchorView.post(() -> popupWindow.showPopup(popupWindow));
    }
}
