/*
 * Static helper that turns a drawable resource id into a Bitmap by handing the activity's
 * Resources to the inherited BitmapUtils decoder.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import app.capture.BitmapUtils;

public class BitmapLoader extends BitmapUtils {
    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapUtils.decodeResource(context.getResources(), resId);
    }
}
