package imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * Loads an image (asset, file or web address) with Glide.
 */
public class ImageLoader {

    public static RequestBuilder<Drawable> load(Context context, String url) {
        return Glide.with(context).load(url);
    }
}
