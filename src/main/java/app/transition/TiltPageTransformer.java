/*
 * Tilts and lowers ViewPager2 pages around their centre as they scroll, mirroring the offset for
 * right-to-left layouts.
 */
package app.transition;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class TiltPageTransformer implements ViewPager2.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		if (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			position = -position;
		}

		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);

		// Clamping bounds the effect: position 2 becomes 1.5, giving a rotation of 4.5 degrees and
		// a translationY of 22.5 pixels.
		if (position < -1.5f) {
			position = -1.5f;
		} else if (position > 1.5f) {
			position = 1.5f;
		}

		final float rotation = position * 3f;

		view.setRotation(rotation);

		float alpha = rotation == 0 ? 1 : 0.99f;

		view.setAlpha(alpha);

		float translationY = Math.abs(position) * 15;
		view.setTranslationY(translationY);
	}
}
