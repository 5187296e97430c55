/*
 * Plain holder pairing a Bitmap with the x and y position it is given.
 */
package app.style;

import android.graphics.Bitmap;

public class BitmapItem {
    public Bitmap bitmap;
    public float x;
    public float y;

    public BitmapItem() {
    }
}
