/*
 * Grows or shrinks an already shown RecyclerPopup once a watched content view, which measured zero
 * height when the popup was placed, reports a non-zero height. RecyclerPopup registers it in
 * dual-pane mode. On the first layout pass with a height, it unregisters itself and works out an
 * offset from the navigation tab layout and from any drop in the cached max popup height. It then
 * sets the popup's parent view height to the popup height minus that offset.
 */
package app.popup;

import steptracker.stepcounter.pedometer.R;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

/**
 * 回退高度监听器
 */
class FallbackHeightListener implements View.OnLayoutChangeListener {
    final View target;
    final int[] location;
    final Activity activity;
    /**
     * Max popup height captured when the popup was placed; compared on each pass with the current
     * value.
     */
    final int maxPopupHeight;
    final RecyclerPopup popup;

    FallbackHeightListener(RecyclerPopup popup, View contentView, int[] appViewLocation, Activity activity, int maxPopupHeight ) {
        this.popup = popup;
        this.target = contentView;
        this.location = appViewLocation;
        this.activity = activity;
        this.maxPopupHeight = maxPopupHeight;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            target.getLocationInWindow(location);
            int newHeight = target.getMeasuredHeight();
            int heightOffset = 0;
            final boolean hasHeight = newHeight != 0;
            // If the tab layout is taller, the popup gives up the difference: tab 150, content 100
            // gives offset 50, so the popup shrinks by 50.
            if (newHeight > 0){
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
            // If the cached max fell from 800 to 600, the offset drops by 200, so the popup grows
            // by 200 and gives back the space it had reserved.
            if (currentMaxHeight < maxPopupHeight){
                // 当前高度不基准，需要将可能占用的尺寸区域还出来
                heightOffset -= (maxPopupHeight - currentMaxHeight);
            }
            // A zero height keeps the listener registered so a later layout pass can try again.
            if (hasHeight){
                target.removeOnLayoutChangeListener(this);
                int oldHeight = popup.getHeight();
                int desireHeight = oldHeight - heightOffset;
                // The listener is already removed, so a non-positive result leaves the popup at
                // its old height for good.
                if (desireHeight > 0){
                    ViewParent viewParent = popup.getContentView().getParent();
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
