/*
 * Clips its drawing to a rounded rectangle over the whole view while the radius is above zero; at
 * zero it draws as the base image view does.
 */
package com.cylalor.explore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatImageView;

/** An image clipped to rounded corners of the radius set (0 draws it square). */
public class RadiusImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public RadiusImageView(Context context) {
        super(context);
    }

    public void setRadus(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            // The clip must come before super.onDraw so it bounds the image; rebuilding the path
            // on each draw follows size changes.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
