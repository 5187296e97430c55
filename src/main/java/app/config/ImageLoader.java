/*
 * Turns an image URL into a Glide request. When VersionUtils.stripPrefix gives nothing, Glide
 * loads the original URL directly. Otherwise the stripped path goes through ImageRequests, with
 * FileUtils.stripMarkerPrefix applied first when FileUtils.containsMarker finds no marker.
 */
package app.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.image.ImageRequests;

public class ImageLoader {
    private static com.bumptech.glide.RequestBuilder<Drawable> loadUrlDrawable(Context context, String url) {
        return ImageRequests.request(context, url);
    }

    public static com.bumptech.glide.RequestBuilder<Drawable> loadImage(Context context, String url) {
        String targetPath = VersionUtils.stripPrefix(url);
        if (TextUtils.isEmpty(targetPath)) {
            return com.bumptech.glide.Glide.with(context).load(url);
        }
        if (!FileUtils.containsMarker(targetPath)) {
            targetPath = FileUtils.stripMarkerPrefix(targetPath);
        }
        return loadUrlDrawable(context, targetPath);
    }
}
