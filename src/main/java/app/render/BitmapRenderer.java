package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/** Draws the progress ring the step-progress notification shows. */
public class BitmapRenderer {
    private static final int SIZE_DP = 48;

    /** A ring filled by steps / goal (full at or past the goal); null when the bitmap can't be made. */
    public static Bitmap createProgressBitmap(Context context, int steps, int goal) {
        int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
        if (size <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float stroke = size / 8f;
        RectF bounds = new RectF(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        float fraction = goal <= 0 ? 0f : Math.min(1f, steps / (float) goal);
        paint.setColor(0xFF1E88E5);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(bounds, -90, 360 * fraction, false, paint);
        return bitmap;
    }
}
