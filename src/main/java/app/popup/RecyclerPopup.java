/*
 * Shows a list of strings as a dropdown popup beside an anchor view and reports the tapped index
 * to a selection listener. show() posts positionPopup to the anchor so it runs after layout.
 * positionPopup decides from window coordinates of the anchor and of the main recycler view
 * whether the popup opens above or below. It sizes the popup against the space left and a cached
 * max height, then may attach HeightAdjustListener or FallbackHeightListener to correct the height
 * after later layout passes. The static sMeasuredHeight is that cache, read by the listeners
 * through getPopupMaxHeight. PopupAdapter styles each row from selectedIndex and minWidth.
 */
package app.popup;

import steptracker.stepcounter.pedometer.R;

import app.util.AppLogger;
import app.util.DialogUtils;
import app.util.LocaleUtils;
import app.util.StepUtils;
import app.config.DensityUtils;
import app.lottie.ScreenUtils;
import app.font.FontManager;
import app.base.StringDecoder;
import app.ui2.StatusBarUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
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

import app.systembars.DisplayUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 弹出框
 */
public class RecyclerPopup extends BasePopupWindow {
    private static final String TAG = StringDecoder.decode("", "");
    RecyclerView list;
    private PopupAdapter adapter = null;
    /**
     * Read by PopupAdapter for every row; setMinWidth only ever raises it.
     */
    private int minWidth = 0;
    /**
     * Static across all popups; -1 means not yet measured, and only positive values are returned
     * by getPopupMaxHeight.
     */
    public static int sMeasuredHeight = -1;

    public RecyclerPopup(Context context, View anchorView, String[] items, int maxHeight, int selectedIndex, DialogUtils.SelectionListener listener) {
        super(context, anchorView, items, maxHeight, selectedIndex, listener);
    }

    /**
     * Returns at once once a height is cached; otherwise reads the anchor's height in a posted
     * runnable, after its pending layout, and stores it only if positive.
     */
    public static void cacheHeight(ViewGroup anchorView){
        if (sMeasuredHeight > 0)
            return;
        anchorView.post(() -> {
            if (anchorView != null){
                int height = anchorView.getMeasuredHeight();
                if (height > 0)
                    sMeasuredHeight = height;
            }
        });
    }


    /**
     * Until some positive height is cached, this falls back to the recycler_min_height dimension.
     */
    public static int getPopupMaxHeight(Context context){
        int cache = sMeasuredHeight;
        if (cache > 0)
            return cache;

        return context.getResources().getDimensionPixelSize(R.dimen.recycler_min_height);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_pop;
    }

    /**
     * Builds the list from items; a selectedIndex of -1 means nothing is selected, so no scroll
     * happens.
     */
    @Override
    protected void initViews() {
        Context context = getContext();
        if (context == null)return;

        setAnimationStyle(R.style.DropDownAnimation);

        // 初始化RecyclerView
        list = contentView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PopupAdapter(Arrays.asList(items));
        list.setAdapter(adapter);

        // 设置点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Changing selectedIndex and refreshing lets convert restyle the old and new rows;
                // the popup is dismissed before the listener runs.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
                // 关闭弹窗
                dismiss();
                // 触发选择回调
                if (listener != null) {
                    listener.onSelected(position);
                }
            }
        });

        // 滚动到选中项
        if (selectedIndex != -1){
            list.scrollToPosition(selectedIndex);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Any Throwable from closing the window is swallowed, so callers never see an error
            // from dismiss.
            super.dismiss();
        }catch (Throwable ignore){
        }
    }

    /**
     * 设置最小宽度
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setMinWidth(int minWidth) {
        try {
            // Only a larger width triggers a refresh; if list is not set up yet, the exception is
            // caught and printed.
            if (minWidth > this.minWidth){
                this.minWidth = minWidth;
                if (list.getAdapter() != null){
                    list.getAdapter().notifyDataSetChanged();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示弹窗
     */
    public void show() {
        Context context = getContext();
        if (context == null || anchorView == null)
            return;
        // Posting defers positioning until the anchor is laid out, so its window location and
        // measured size are valid.
        anchorView.post(() -> positionPopup(this));
    }

    /**
     * 智能定位弹窗
     */
    private void positionPopup(RecyclerPopup recyclerPopup) {
        Context anchorContext = getContext();
        if (anchorContext == null || recyclerPopup == null || anchorView == null)
            return;

        if (StepUtils.isNotRestricted()) {
            AppLogger.getInstance().d(StringDecoder.decode("", ""), anchorContext.getResources().getDimensionPixelSize(R.dimen.recycler_min_height) + StringDecoder.decode("", "") + sMeasuredHeight);
        }

        boolean isDualPane = false;
        if (anchorContext instanceof Activity) {
            Activity activity = (Activity) anchorContext;
            // A finishing or destroyed activity gets no popup at all.
            if (activity.isFinishing() || activity.isDestroyed()) return;
            isDualPane = DisplayUtils.isDualPane(activity);
        }

        // An already showing popup is left where it is, so repeated show() calls do not reposition
        // it.
        if (recyclerPopup == null || recyclerPopup.isShowing()) return;

        recyclerPopup.setElevation(DensityUtils.dpToPx(anchorContext, 10.0F));

        int anchorHeight;
        // Captured before sMeasuredHeight may be raised below; the listeners compare later values
        // against this baseline.
        int maxPopupHeight = getPopupMaxHeight(anchorContext);
        boolean isShowBottom = false;
        boolean shouldAdjustHeight = false;
        boolean isFullScreenShow;
        int x, y;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        int[] anchorView1Location = new int[2];
        anchorView.getLocationInWindow(anchorView1Location);
        x = anchorView1Location[0];
        y = anchorView1Location[1];

        // A 6 dp gap kept between the popup and the edge of the space it may use.
        int appHeight = DensityUtils.dpToPx(anchorContext, 6.0F);
        if (anchorContext instanceof Activity) {
            Activity activity = (Activity) anchorContext;
            // 兼容分屏
            View contentView = activity.findViewById(R.id.main_recycler_view);
            if (contentView != null) {
                int[] appViewLocation = new int[2];
                contentView.getLocationInWindow(appViewLocation);
                int appViewTop = appViewLocation[1];
                if (!isDualPane){
                    // 获取分屏界面高度
                    appViewTop -= StatusBarUtils.getStatusBarHeight(activity,true);
                }
                // An empty or hidden content view is treated as if its top sat one max popup
                // height higher, standing in for a list of that size.
                if (contentView.getMeasuredHeight() == 0 || contentView.getVisibility() != View.VISIBLE){
                    // 两种情况：当前没获取到高度，有可能是当前recyclerView是不可见的
                    // 或者记录高度为0表示现在的recyclerView也是不可见的模拟一个recyclerView的高度
                    appViewTop -= getPopupMaxHeight(anchorContext);
                }
                // Opens upward when the content view starts below the anchor and the room above
                // the anchor (minus the navigation bar) beats the room down to the content top.
                // Example: y 900, top 1200, navigation bar 100, gap 18: 800 > 282, so upward.
                if (appViewTop > y && y - ScreenUtils.getNavigationBarHeight(anchorContext) > appViewTop - y - appHeight) {
                    isShowBottom = true;
                }
            }
        }

        // 只展示少量条目的情况
        if (maxHeight <= 0 && items != null && items.length < 5) {
            int popupHeight;
            int popupWidth = android.view.View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().widthPixels,
                    View.MeasureSpec.AT_MOST);
            int popupHeight1 = android.view.View.MeasureSpec.makeMeasureSpec(screenHeight,
                    View.MeasureSpec.AT_MOST);

            // 先测量内容以获取准确的尺寸
            recyclerPopup.getContentView().measure(popupWidth, popupHeight1);
            popupHeight = recyclerPopup.getContentView().getMeasuredHeight();

            int anchorBottom = y + anchorView.getMeasuredHeight();
            int labelHeight = DensityUtils.dpToPx(anchorContext, 35.0F);
            // Example: screen 2000, anchor bottom 1000, gap 18, label 105 gives 877 px.
            int availableHeight = screenHeight - anchorBottom - appHeight - labelHeight;

            if (anchorContext instanceof Activity) {
                Activity activity = (Activity) anchorContext;
                View contentView = activity.findViewById(R.id.main_recycler_view);
                if (contentView != null) {
                    int[] appViewLocation = new int[2];
                    contentView.getLocationInWindow(appViewLocation);
                    if (StepUtils.isNotRestricted())
                        Log.d(TAG, StringDecoder.decode("", "") + Arrays.toString(appViewLocation));
                    // When the content view starts below the anchor, the usable space ends at its
                    // top rather than at the screen bottom.
                    if (appViewLocation[1] > anchorBottom) {
                        availableHeight = appViewLocation[1] - anchorBottom - appHeight - labelHeight;
                    }
                }
            }

            // 如果内容高度在可用空间内，调整高度
            if (popupHeight > 0 && popupHeight <= availableHeight) {
                shouldAdjustHeight = true;
            }
            if (StepUtils.isNotRestricted())
                Log.d(TAG, StringDecoder.decode("", "") + items.length + StringDecoder.decode("", "") + popupHeight + StringDecoder.decode("", "") + availableHeight + StringDecoder.decode("", "") + shouldAdjustHeight);
        }
        if (StepUtils.isNotRestricted()) {
            Log.d(TAG, StringDecoder.decode("", "") + y + StringDecoder.decode("", "") + screenHeight + StringDecoder.decode("", "") + isShowBottom + StringDecoder.decode("", "") + shouldAdjustHeight);
        }
        // isShowBottom here means the popup opens upward, using the space above the anchor, when
        // it does not fit below and either the content check chose upward or the anchor is in the
        // lower half. y is reset and recomputed after measuring.
        if (!shouldAdjustHeight && (isShowBottom || y > screenHeight / 2)) {
            boolean isNougat = Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
            boolean isAnchor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 && anchorContext instanceof Activity && ((Activity) anchorContext).isInMultiWindowMode();
            // On Android 7.0, and in multi-window on S_V2 or later, the navigation bar is not
            // subtracted from the space above.
            isFullScreenShow = isNougat || isAnchor;
            if (isFullScreenShow) {
                // 全屏显示时不扣除导航栏高度
                anchorHeight = y;
            }else {
                anchorHeight = y - ScreenUtils.getNavigationBarHeight(anchorContext);
            }
            isShowBottom = true;
            y = 0;
        } else {
            // Downward: the popup starts at the anchor's bottom and may use the space down to the
            // screen bottom minus the gap.
            y += anchorView.getMeasuredHeight();
            anchorHeight = screenHeight - y - appHeight;
            isFullScreenShow = false;
            isShowBottom = false;
        }

        // 兼容分屏
        if (!isShowBottom && anchorContext instanceof Activity) {
            Activity activity = (Activity) anchorContext;
            View contentView = activity.findViewById(R.id.main_recycler_view);
            if (contentView != null) {
                int[] appViewLocation = new int[2];
                contentView.getLocationInWindow(appViewLocation);
                if (!isDualPane){
                    // 获取分屏界面高度
                    appViewLocation[1] -= StatusBarUtils.getStatusBarHeight(activity,true);
                }
                int viewHeight = contentView.getMeasuredHeight();
                if (StepUtils.isNotRestricted())
                    Log.d(TAG, StringDecoder.decode("", "") + viewHeight + StringDecoder.decode("", "") + sMeasuredHeight);
                // The cache is raised to any taller content view seen here.
                if (viewHeight > sMeasuredHeight){
                    sMeasuredHeight = viewHeight;
                }
                // 可能会由于分屏拉动的原因：使自身高度过小计算错误问题把真实可用空间缩小
                if (viewHeight == 0 || contentView.getVisibility() != View.VISIBLE){
                    anchorHeight -= (screenHeight - appViewLocation[1]);
                    // 可见性不是显示表示当前可用空间过小/可用高度为0的话与模拟的弹出层取最大值
                    if (viewHeight == 0){
                        anchorHeight -= getPopupMaxHeight(anchorContext);
                    }
                }else {
                    anchorHeight -= (screenHeight - appViewLocation[1]);
                }
                // 可见性为显示，直接使用先计算好的可用空间

                int initialY = appViewLocation[1];
                final int initialHeight = viewHeight;

                if (StepUtils.isNotRestricted())
                    Log.d(TAG, StringDecoder.decode("", "") + isDualPane);
                // 没有处于分屏状态
                if (!isDualPane){
                    contentView.addOnLayoutChangeListener(new HeightAdjustListener(this,
                            contentView ,
                            appViewLocation,
                            initialY,
                            initialHeight ,
                            activity,
                            maxPopupHeight,
                            anchorContext));
                }else {
                    // 这里可能是由于拖动分屏底部的原因导致高度为0，增加一个监听器便于恢复
                    if (initialHeight == 0){
                        contentView.addOnLayoutChangeListener(new FallbackHeightListener(this ,
                                contentView ,
                                appViewLocation ,
                                activity ,
                                maxPopupHeight));
                    }
                }
                // If nothing is left after the cuts, a 60 dp height is used instead.
                if (anchorHeight < 0) {
                    anchorHeight = DensityUtils.dpToPx(anchorContext, 60.0F);
                }
            }
        }

        // Unspecified specs give the content's natural height.
        recyclerPopup.getContentView().measure(0, 0);
        int height = recyclerPopup.getContentView().getMeasuredHeight();
        if (height != 0) {
            // Extra space is trimmed to the content height. When opening upward, y puts the
            // popup's bottom at the anchor top. Example: anchor top 900, navigation bar 100, space
            // 800, content 300 gives y = 800 - 300 + 100 = 600.
            if (anchorHeight > height) {
                if (isShowBottom) {
                    // 层级向上展示时，如果有导航栏，可能会被遮挡，增加导航栏高度
                    y = anchorHeight - height + (isFullScreenShow ? 0 : ScreenUtils.getNavigationBarHeight(anchorContext));
                }
                anchorHeight = height;
            } else if (!shouldAdjustHeight) {
                // Android 7.0 上关闭裁剪，并按导航栏高度偏移
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && isShowBottom) {
                    recyclerPopup.setClippingEnabled(false);
                    y = ScreenUtils.getNavigationBarHeight(anchorContext);
                    anchorHeight -= ScreenUtils.getNavigationBarHeight(anchorContext);
                }
            } else {
                if (StepUtils.isNotRestricted())
                    Log.d(TAG, StringDecoder.decode("", "") + anchorHeight + StringDecoder.decode("", "") + height);
                // A short list that was judged to fit keeps its content height even if the later
                // space is smaller.
                anchorHeight = height;
            }
        }

        // -1 means use the computed height; any other maxHeight is applied as given, to the window
        // and to the content view's layout params.
        recyclerPopup.setHeight(maxHeight == -1 ? anchorHeight : maxHeight);

        if (contentView != null){
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            if (params != null) {
                params.height = maxHeight != -1 ? maxHeight : anchorHeight;
            }
        }

        int screenWidth = anchorContext.getResources().getDisplayMetrics().widthPixels;
        int popupWidth1 = recyclerPopup.getContentView().getMeasuredWidth();
        int padding = anchorContext.getResources().getDimensionPixelSize(R.dimen.popup_item_mini_padding);
        // The width is never below the popup_view_min_width dimension, and it is pushed to every
        // row through setMinWidth.
        int popupWidth = Math.max(getContext().getResources().getDimensionPixelSize(R.dimen.popup_view_min_width), popupWidth1);
        recyclerPopup.setMinWidth(popupWidth);

        if (list != null) {
            list.setMinimumWidth(popupWidth);
            ViewGroup.LayoutParams params = list.getLayoutParams();
            // Upward popups pin the list to the bottom so it stays next to the anchor.
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = isShowBottom ?
                        android.view.Gravity.BOTTOM : android.view.Gravity.TOP;
            }
        }

        int anchorWidth = anchorView.getMeasuredWidth();
        int xOffset;
        // In right-to-left layouts the popup starts at the anchor's left plus padding. Otherwise
        // its right edge lines up with the anchor's right minus padding. Example: x 500, anchor
        // width 300, popup 400, padding 20 gives 380, and negative values are clamped to 0.
        if (LocaleUtils.isRtlLayout(anchorContext)) {
            xOffset = x + padding;
        } else {
            xOffset = x + anchorWidth - popupWidth - padding;
        }
        if (xOffset < 0) {
            xOffset = 0;
        }

        recyclerPopup.showAtLocation(anchorView, android.view.Gravity.NO_GRAVITY, xOffset, y);
    }


    /**
     * 弹出框适配器
     */
    private class PopupAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        private PopupAdapter(List<String> data) {
            super(R.layout.item_pop_view, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            Context context = helper.itemView.getContext();
            helper.itemView.setMinimumWidth(minWidth);
            helper.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            TextView textView = helper.getView(R.id.text_view);
            textView.setGravity(LocaleUtils.isRtlLayout(context) ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setMinimumWidth(minWidth);
            helper.setText(R.id.text_view, item);

            // 设置选中状态
            boolean isSelected = helper.getAdapterPosition() == selectedIndex;
            textView.setSelected(isSelected);

            // 设置字体颜色
            int defaultTextColor = ContextCompat.getColor(context, R.color.black);
            int selectedTextColor = ContextCompat.getColor(context, R.color.dev_theme);
            helper.setTextColor(R.id.text_view, isSelected ? selectedTextColor : defaultTextColor);

            // 设置字体样式
            FontManager fontManager = FontManager.getInstance();
            textView.setTypeface(isSelected ? fontManager.getSelectedTypeface(context) : fontManager.getNormalTypeface(context));

            // 设置间距
            int selectedPaddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.popup_selected_padding_horizontal);
            int normalPaddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.popup_normal_padding_horizontal);
            int margin = context.getResources().getDimensionPixelSize(2131165421);
            // 动态设置margin和padding
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            // The selected row drops its side margins and uses the selected padding; other rows
            // get margins and the normal padding.
            if (isSelected) {
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(0);
                textView.setPadding(selectedPaddingHorizontal, 0, selectedPaddingHorizontal, 0);
            } else {
                layoutParams.setMarginStart(margin);
                layoutParams.setMarginEnd(margin);
                textView.setPadding(normalPaddingHorizontal, 0, normalPaddingHorizontal, 0);
            }
            // Setting the params again makes the margin changes take effect on the recycled view.
            textView.setLayoutParams(layoutParams);
        }
    }
}
