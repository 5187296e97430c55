/*
 * Maps latitude and longitude to pixel coordinates by bilinear interpolation between four
 * geographic corners and four pixel corners. Both constructors fill the corners and then call
 * computeSpans. computeSpans derives the geographic spans and the pixel edge differences that
 * toPixel reads. toPixel turns a point's offsets from topLeft into fractions of those spans and
 * blends the pixel corners with them. toPixelPoint wraps toPixel with a fresh output array.
 */
package app.util;

import android.graphics.Point;

import app.base.StringDecoder;
import app.timeline2.LatLngPoint;
import app.timeline2.LongitudeBounds;

/**
 * Maps geographic points to pixel positions inside a quadrilateral.
 */
public class GroundOverlayTransform {
  /**
   * The longitude span runs from topLeft to bottomLeft and is made non-negative. For example, 170
   * to -170 gives -340 + 360 = 20.
   */
  private double lngSpan;
  private double latSpan;
  /**
   * xShear is the x change between the right pixel corners, yShear the x change between the left
   * ones, and yScale the y change between the bottom ones.
   */
  private float xShear;
  private float yShear;
  private float yScale;
  public final LatLngPoint topRight;
  public final LatLngPoint bottomRight;
  public final LatLngPoint bottomLeft;
  public final LatLngPoint topLeft;
  private float[] pixelTopRight;
  private float[] pixelBottomRight;
  private float[] pixelBottomLeft;
  private float[] pixelTopLeft;

  public GroundOverlayTransform(LatLngPoint p, LatLngPoint q, LatLngPoint r, LatLngPoint s,
      Point xtl, Point xtr, Point xbr, Point xbl) {
    topLeft = new LatLngPoint(p);
    topRight = new LatLngPoint(q);
    bottomRight = new LatLngPoint(r);
    bottomLeft = new LatLngPoint(s);
    pixelTopLeft = new float[]{(float) xtl.x, (float) xtl.y};
    pixelTopRight = new float[]{(float) xtr.x, (float) xtr.y};
    pixelBottomRight = new float[]{(float) xbr.x, (float) xbr.y};
    pixelBottomLeft = new float[]{(float) xbl.x, (float) xbl.y};
    computeSpans();
  }

  /**
   * The pixel corners are centred on the origin. With width 100, widthLeft 80 and height 60, they
   * become topLeft (-40,-30), topRight (-50,30), bottomRight (50,30) and bottomLeft (40,-30).
   */
  public GroundOverlayTransform(LongitudeBounds bounds, float width, float widthLeft, float height) {
    topLeft = new LatLngPoint(bounds.south, bounds.west);
    topRight = new LatLngPoint(bounds.north, bounds.west);
    bottomRight = new LatLngPoint(bounds.north, bounds.east);
    bottomLeft = new LatLngPoint(bounds.south, bounds.east);
    pixelTopLeft = new float[]{(float) (-widthLeft / 2), (float) (-height / 2)};
    pixelTopRight = new float[]{(float) (-width / 2), (float) (height / 2)};
    pixelBottomRight = new float[]{(float) (width / 2), (float) (height / 2)};
    pixelBottomLeft = new float[]{(float) (widthLeft / 2), (float) (-height / 2)};
    computeSpans();
  }

  /**
   * This must run after all eight corners are set. Equal corners give a zero span, and toPixel's
   * ratios then become infinite or NaN.
   */
  private void computeSpans() {
    lngSpan = bottomLeft.longitude - topLeft.longitude;
    if (lngSpan < 0)
      lngSpan += 360;
    latSpan = bottomRight.latitude - bottomLeft.latitude;
    xShear = pixelBottomRight[0] - pixelTopRight[0];
    yShear = pixelBottomLeft[0] - pixelTopLeft[0];
    yScale = pixelBottomRight[1] - pixelBottomLeft[1];
  }

  public void toPixel(LatLngPoint p, float[] a) {
    double r = (p.longitude - topLeft.longitude);
    // Offsets below -180 are wrapped. For example, topLeft 170 and a point at -175 give -345 + 360
    // = 15.
    if (r < 0 && r < -180)
      r += 360;
    double s = p.latitude - topLeft.latitude;
    double ratioX = r / lngSpan;
    double ratioY = s / latSpan;

    // xA moves from the topLeft x to the bottomLeft x as ratioX goes from 0 to 1, and xB does the
    // same between topRight and bottomRight. With the example corners and both ratios at 0.5, xA =
    // -40 + 40 = 0, xB = -50 + 50 = 0, and y = -30 + 30 = 0.
    double xA = (pixelTopLeft[0] + yShear * ratioX);
    double xB = (pixelTopRight[0] + xShear * ratioX);
    a[0] = (float) (xA + ratioY * (xB - xA));
    // y depends only on the latitude ratio, so longitude never shifts it.
    a[1] = (float) (pixelTopLeft[1] + ratioY * yScale);
  }

  public float[] toPixelPoint(LatLngPoint latLngPoint) {
    // A new array is made on each call; loops can call toPixel with a reused array to avoid this.
    float[] point = new float[2];
    toPixel(latLngPoint, point);
    return point;
  }

  @Override
  public String toString() {
    // Joins the four geographic corners, longitude before latitude, and then the four pixel
    // corners, x before y, with decoded separators between them.
    return StringDecoder.decode("", "") + StringDecoder.decode("", "") + topLeft.longitude + StringDecoder.decode("", "")
        + topLeft.latitude + StringDecoder.decode("", "") + StringDecoder.decode("", "") + topRight.longitude
        + StringDecoder.decode("", "") + topRight.latitude + StringDecoder.decode("", "") + StringDecoder.decode("", "")
        + bottomRight.longitude + StringDecoder.decode("", "") + bottomRight.latitude + StringDecoder.decode("", "")
        + StringDecoder.decode("", "") + bottomLeft.longitude + StringDecoder.decode("", "") + bottomLeft.latitude
        + StringDecoder.decode("", "") + StringDecoder.decode("", "") + StringDecoder.decode("", "")
        + pixelTopLeft[0] + StringDecoder.decode("", "") + pixelTopLeft[1] + StringDecoder.decode("", "")
        + StringDecoder.decode("", "") + pixelTopRight[0] + StringDecoder.decode("", "") + pixelTopRight[1]
        + StringDecoder.decode("", "") + StringDecoder.decode("", "") + pixelBottomRight[0] + StringDecoder.decode("", "")
        + pixelBottomRight[1] + StringDecoder.decode("", "") + StringDecoder.decode("", "") + pixelBottomLeft[0]
        + StringDecoder.decode("", "") + pixelBottomLeft[1] + StringDecoder.decode("", "");
  }
}
