/*
 * Pads bitmaps onto a new square bitmap whose side is the larger dimension, so the content sits
 * centered. overlayCentered centers two bitmaps on one shared center, and makeSquare does the same
 * for a single bitmap.
 */
package app.signal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapSquarer {

    /**
     * The square side comes from the bounding box of both bitmaps. For example, 100x40 and 60x80
     * give a 100x80 box, a 100-pixel square and offsetY 10, so bmp1 lands at (0,30) and bmp2 at
     * (20,10).
     */
    public static Bitmap overlayCentered(Bitmap bmp1, Bitmap bmp2) {
        int width = Math.max(bmp1.getWidth(), bmp2.getWidth());
        int height = Math.max(bmp1.getHeight(), bmp2.getHeight());
        int squareSize = Math.max(width, height);

        // The result takes bmp1's pixel config, whatever bmp2 uses.
        Bitmap squareBitmap = Bitmap.createBitmap(squareSize, squareSize, bmp1.getConfig());

        int offsetX = 0;
        int offsetY = 0;
        // When the box is already square, the else branch adds zero, so neither offset changes.
        if (width > height) offsetY = (width - height) / 2;
        else offsetX = (height - width) / 2;

        Canvas canvas = new Canvas(squareBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bmp1, offsetX + (width - bmp1.getWidth()) / 2, offsetY + (height - bmp1.getHeight()) / 2, paint);
        // bmp2 is drawn after bmp1, so it covers bmp1 wherever the two overlap.
        canvas.drawBitmap(bmp2, offsetX + (width - bmp2.getWidth()) / 2, offsetY + (height - bmp2.getHeight()) / 2, paint);

        return squareBitmap;
    }

    public static Bitmap makeSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int squareSize = Math.max(width, height);

        Bitmap squareBitmap = Bitmap.createBitmap(squareSize, squareSize, bitmap.getConfig());

        int offsetX = 0;
        int offsetY = 0;
        // A 200x100 bitmap gets offsetY 50, which leaves 50-pixel bands above and below it.
        if (width > height) offsetY = (width - height) / 2;
        else offsetX = (height - width) / 2;

        Canvas canvas = new Canvas(squareBitmap);
        canvas.drawBitmap(bitmap, offsetX, offsetY, new Paint());

        return squareBitmap;
    }
}
