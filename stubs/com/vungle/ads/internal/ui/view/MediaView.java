// Stand-in for the Vungle ads SDK (vungle-ads, not served): the view a native ad's main image or
// video plays in.
package com.vungle.ads.internal.ui.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }
}
