package com.cylalor.permissionguide.widget.commonViewPager;

import android.content.Context;
import android.view.View;

/** Makes the view of one pager page and fills it with the page's item. */
public interface ItemBinder<T> {
    View createView(Context context);

    void bindData(Context context, int position, T item);
}
