package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * Pictures loaded through Glide: downloaded config images, the profile picture. init sets Glide
 * up early (its caches and registry) so the first picture does not wait for it.
 */
public class ImageRequests {

    public static void init(Context context) {
        Glide.get(context.getApplicationContext());
    }

    public static RequestBuilder<Drawable> request(Context context, String url) {
        return Glide.with(context).load(url);
    }

    public static RequestBuilder<Drawable> load(Context context, String path) {
        return Glide.with(context).load(path);
    }
}
