package unnamed;

import android.graphics.PorterDuff;
import android.widget.ImageView;

/** Readies a header image for the white text drawn over it: a translucent dark veil. */
public class ImageViewHelper {

    public static void setUp(ImageView imageView) {
        if (imageView != null) {
            imageView.setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
