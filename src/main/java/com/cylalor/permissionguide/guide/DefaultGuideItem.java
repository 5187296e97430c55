/*
 * Inflates a page and fills its picture and text from a GuideItem. bindData finds its views in the
 * view kept by the last createView, so createView must run first and each binder serves one page.
 */
package com.cylalor.permissionguide.guide;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.permissionguide.R;
import com.cylalor.permissionguide.widget.commonViewPager.ItemBinder;

/** A guide page as a picture over its text. */
public class DefaultGuideItem implements ItemBinder<GuideItem> {
    private View view;

    @Override
    public View createView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.pg_guide_item, null);
        return view;
    }

    @Override
    public void bindData(Context context, int position, GuideItem item) {
        ImageView image = view.findViewById(R.id.guide_item_image);
        // A null or missing file leaves the layout's own image in place.
        if (item.image != null && item.image.exists()) {
            image.setImageBitmap(BitmapFactory.decodeFile(item.image.getAbsolutePath()));
        }
        ((TextView) view.findViewById(R.id.guide_item_text)).setText(item.text);
    }
}
