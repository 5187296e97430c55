/*
 * Shows a warm-up action's picture, loaded from the app's assets through BitmapCache by the
 * action's path; a missing action or an empty path clears the image.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.timeline2.Segment;
import app.util.BitmapCache;

/** Shows the picture of a warm-up action: the asset image its path names. */
public class WarmupActionImageView extends AppCompatImageView {
    public WarmupActionImageView(Context context) {
        super(context);
    }

    public WarmupActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWarmUpAction(Segment action) {
        if (action == null || TextUtils.isEmpty(action.path)) {
            setImageDrawable(null);
            return;
        }
        // A null bitmap changes nothing, so the view keeps whatever image it showed before this
        // call.
        Bitmap bitmap = BitmapCache.loadAssetBitmap(getContext(), action.path);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }
}
