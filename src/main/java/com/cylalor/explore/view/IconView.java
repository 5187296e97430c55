package com.cylalor.explore.view;

import android.content.Context;
import android.util.AttributeSet;

/** The cover of a list item's icon: a CoverView (image under its gradient) placed from layouts. */
public class IconView extends CoverView {

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
