/*
 * Resizes an open RecyclerPopup after the main content view's position or height changes from what
 * RecyclerPopup recorded when it placed the popup below its anchor. It is registered in
 * single-pane mode. The first layout pass that counts as a change removes the listener, so the
 * resize happens at most once. The size offset combines any overshoot of the navigation tab layout
 * (only when the view started at zero height), any shrink of the cached max popup height, and the
 * status bar height when in dual-pane mode.
 */
package app.popup;

import steptracker.stepcounter.pedometer.R;

import app.lottie.ScreenUtils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import app.systembars.DisplayUtils;

/**
 * 高度调整监听器
 */
class HeightAdjustListener implements View.OnLayoutChangeListener {
    final View target;
    /**
     * Array shared with the caller; each pass overwrites it with the view's current window
     * position.
     */
    final int[] location;
    final int initialY;
    final int initialHeight;
    final Activity activity;
    final int maxPopupHeight;
    final Context anchorContext;
    final RecyclerPopup recyclerPopup;

    HeightAdjustListener(RecyclerPopup recyclerPopup, View contentView, int[] appViewLocation, int initialY, int initialHeight, Activity activity, int maxPopupHeight, Context anchorContext) {
        this.recyclerPopup = recyclerPopup;
        this.target = contentView;
        this.location = appViewLocation;
        this.initialY = initialY;
        this.initialHeight = initialHeight;
        this.activity = activity;
        this.maxPopupHeight = maxPopupHeight;
        this.anchorContext = anchorContext;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            target.getLocationInWindow(location);
            int newHeight = target.getMeasuredHeight();
            int newY = location[1];
            int heightOffset = 0;
            // False only when the view still measures zero and either its Y is unchanged or it
            // started at zero height. Example: initialY 300, newY 300, newHeight 0 gives false and
            // the listener waits. The same with newHeight 500 gives true. initialHeight 400, newY
            // 250, newHeight 0 also gives true.
            boolean hasStateChanged = !((initialY == newY || initialHeight == 0) && newHeight == 0);
            // Only a view that started empty and now has a height is measured against the tab
            // layout. If the tab layout is taller, the difference shrinks the popup.
            if (initialHeight == 0 && newHeight > 0){
                // 监听到可用高度了，需要在加上导航栏高度,没有标准，这里可能不准确但是体验更好
                View navigationTabLayout = activity.findViewById(R.id.navigation_tab_layout);
                if (navigationTabLayout != null){
                    int navigationHeight = navigationTabLayout.getMeasuredHeight();
                    if (navigationHeight > newHeight){
                        heightOffset = navigationHeight - newHeight;
                    }
                }
            }
            int currentMaxHeight = RecyclerPopup.getPopupMaxHeight(activity);
            // A smaller current max than at placement makes the offset negative, so the popup
            // grows. Example: 800 then 600 means +200 px.
            if (currentMaxHeight < maxPopupHeight){
                // 当前高度不基准，需要将可能占用的尺寸区域还出来
                heightOffset -= (maxPopupHeight - currentMaxHeight);
            }
            if (hasStateChanged){
                target.removeOnLayoutChangeListener(this);
                int oldHeight = recyclerPopup.getHeight();
                // Example: popup 600 with offset -200 gives 800.
                int desireHeight = oldHeight - heightOffset;
                // 两页面显示情况下，使用正确的可显示高度
                boolean isDualPane = DisplayUtils.isDualPane(activity);
                if (isDualPane){
                    // 固定区域，这里需要减去状态栏，双页显示无法自动计算
                    int statusBarHeight = ScreenUtils.getStatusBarHeight(anchorContext);
                    desireHeight -= statusBarHeight;
                }
                // 新的高度不为空正常更新
                if (desireHeight > 0){
                    ViewParent viewParent = recyclerPopup.getContentView().getParent();
                    View viewGroup = (View) viewParent;
                    viewGroup.getLayoutParams().height = desireHeight;
                    viewGroup.requestLayout();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
