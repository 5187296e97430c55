package app.util;

import app.device.DeviceUtils;
import app.timeline2.LatLngPoint;
import app.timeline2.LongitudeBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PolylineUtils {

    /**
     * Central angle from a haversine term.
     *
     * @param f:
     *            haversine of the central angle
     */
    static double centralAngle(double f) {
        return 2.0 * Math.asin(Math.sqrt(f));
    }

    static double angularDistance(LatLngPoint p, LatLngPoint q) {
        double aRad = Math.toRadians(p.latitude);
        double bRad = Math.toRadians(p.longitude);
        double cRad = Math.toRadians(q.latitude);
        double dRad = Math.toRadians(q.longitude);
        return haversineAngle(aRad, bRad, cRad, dRad);
    }

    private static double distanceMeters(LatLngPoint a, LatLngPoint b) {
        double xEarthRadius = 6371009f;
        return angularDistance(a, b) * xEarthRadius;
    }

    /**
     * Compute the cross product of V1 and V2 in homogeneous coordinates,
     * i.e. the line through both points.
     *
     * @param v1:
     *            2D point
     * @param v2:
     *            2D point
     * @param normal:
     *            3-vector
     */
    public static void crossProduct(double[] v1, double[] v2, double[] normal) {
        normal[2] = (v1[0] * v2[1] - v2[0] * v1[1]);
        normal[0] = (-v2[1] + v1[1]);
        normal[1] = (v2[0] - v1[0]);
    }

    /**
     * Iterate over a Google encoded polyline.
     *
     * @param encoded:
     *            Compressed polyline to iterate over
     * @param callback:
     *            receives the latitude and longitude of each decoded element
     * @return: false if decoding failed
     */
    public static boolean decodePolyline(String encoded, PointCallback<?> callback) {
        DeviceUtils.requestGc();
        int len = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < len) {
            try {
                // Decode the latitude delta, then the longitude delta
                for (int w = 0; w < 2; w++) {
                    int shift = 0;
                    int result = 1;
                    while (true) {
                        int b = encoded.charAt(index++) - 64;
                        result += b << shift;
                        shift += 5;
                        if (b < 0x1f)
                            break;
                    }
                    int delta = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                    if (w == 0)
                        lat += delta;
                    else
                        lng += delta;
                }
                callback.onPoint(lat * 1e-5, lng * 1e-5);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public static boolean decodePolylineToList(String encoded, List<LatLngPoint> points) {
        return decodePolyline(encoded, new PointCallback<List<LatLngPoint>>(points) {
            @Override
            public void onPoint(double lat, double lng) {
                t.add(new LatLngPoint(lat, lng));
            }
        });
    }

    private static double haversineAngle(double aRad, double bRad, double cRad, double dRad) {
        return centralAngle(haversineCentralTerm(aRad, cRad, bRad - dRad));
    }

    public static double pointToSegmentDistance(LatLngPoint p, LatLngPoint a, LatLngPoint b) {
        if (a.equals(b))
            return distanceMeters(b, p);
        double pLat = Math.toRadians(p.latitude);
        double pLng = Math.toRadians(p.longitude);
        double aLat = Math.toRadians(a.latitude);
        double aLng = Math.toRadians(a.longitude);
        double bLat = Math.toRadians(b.latitude);
        double bLng = Math.toRadians(b.longitude);

        double deltaLat = bLat - aLat;
        double deltaLng = bLng - aLng;
        double t = (deltaLat * (pLat - aLat) + deltaLng * (pLng - aLng)) / (deltaLat * deltaLat + deltaLng
                * deltaLng);
        if (Double.isNaN(t))
            return distanceMeters(b, p);
        if (t <= 0.0)
            return distanceMeters(p, a);
        if (t >= 1.0d)
            return distanceMeters(p, b);
        return distanceMeters(new LatLngPoint(p.latitude - a.latitude, p.longitude - a.longitude), new LatLngPoint((b.latitude - a.latitude) * t, t*(b.longitude-a.longitude)));
    }

    public static double planeDistance(double[] pt, double[] plane) {
        return plane[2] + pt[0] * plane[0] + pt[1] * plane[1];
    }

    public static String encodePolyline(List<LatLngPoint> path)
    {
        StringBuffer encodedSequence = new StringBuffer();
        long lastLatE5 = 0;
        long lastLngE5 = 0;
        for (LatLngPoint point : path) {
            long latE5 = Math.round(point.latitude * 1e5);
            long lngE5 = Math.round(point.longitude * 1e5);
            long dLat = latE5 - lastLatE5;
            long dLng = lngE5 - lastLngE5;
            appendEncodedValue(dLat, encodedSequence);
            appendEncodedValue(dLng, encodedSequence);
            lastLatE5 = latE5;
            lastLngE5 = lngE5;
        }
        return encodedSequence.toString();
    }

    public static void appendEncodedValue(long v, StringBuffer res) {
        // 1. Take the decimal value and multiply it by 1e5, rounding the result.
        // 2. Convert the decimal value to binary. Note that a negative value
        // must be inverted and 1 added to it (two's complement).
        // 3. Left-shift the binary value one bit.
        // 4. If the original decimal value is negative, invert this encoding.
        long q = (v << 1);
        if (v < 0)
            q = ~q;

        while (q >= 0x20) {
            // 5. Break the binary value out into 5-bit chunks (starting from the
            // low-order bits).
            // 6. Place the 5-bit chunks into reverse order.
            // 7. OR each value with 0x20 for every chunk that has a chunk after it.
            long p = (0x20 | (q & 0x1f));
            // 8. Convert each value to decimal.
            // 9. Add 63 to each value.
            // 10. Convert each value to its ASCII equivalent.
            res.append(Character.toChars((int) (p + 63)));
            q >>= 5;
        }
        res.append(Character.toChars((int) (q + 63)));
    }

    /**
     * Haversine of the central angle between two points.
     *
     * @param aRad:
     *            latitude of the first point in radians
     * @param bRad:
     *            latitude of the second point in radians
     * @param deltaLongitude
     *            longitude difference in radians
     * @return hav(aRad - bRad) + hav(deltaLongitude) * cos(aRad) * cos(bRad)
     */
    static double haversineCentralTerm(double aRad, double bRad, double deltaLongitude) {
        return hav(aRad - bRad) + hav(deltaLongitude) * Math.cos(aRad) * Math.cos(bRad);
    }

    static double hav(double rad) {
        double s = Math.sin(rad * 0.5);
        return s * s;
    }

    /**
     * Whether the first and last points of the path are equal.
     */
    public static boolean isClosed(List<LatLngPoint> path) {
        return path.get(0).equals(path.get(path.size()-1));
    }


    public static List<LatLngPoint> simplifyPolyline(List<LatLngPoint> path, double epsilonMeters, LongitudeBounds aoi) {
        int k = path.size();
        if (k < 1 || epsilonMeters <= 0)
            return path;
        boolean isCyclic = isClosed(path);
        LatLngPoint c = null;
        if (isCyclic) {
            c = path.get(path.size()-1);
            path.remove(path.size()-1);
            path.add(new LatLngPoint(c.latitude + 1e-11, c.longitude + 1e-11));
        }
        LongitudeBounds poiBounds = new LongitudeBounds();
        LatLngPoint firstPoint = path.get(0);
        poiBounds.setPoint(firstPoint.longitude, firstPoint.latitude);
        for (int i = 1; i < k; i++) {
            LatLngPoint p = path.get(i);
            poiBounds.extend(p.longitude, p.latitude);
        }
        poiBounds.snapToGrid();
        float xwidth = (float) distanceMeters(new LatLngPoint(poiBounds.north, poiBounds.west), new LatLngPoint(poiBounds.north, poiBounds.east));
        float xleftWidth = (float) distanceMeters(new LatLngPoint(poiBounds.south, poiBounds.west), new LatLngPoint(poiBounds.south, poiBounds.east));
        float xheight = (float) distanceMeters(new LatLngPoint(poiBounds.north, poiBounds.centerLng()), new LatLngPoint(poiBounds.south, poiBounds.centerLng()));
        GroundOverlayTransform transform = new GroundOverlayTransform(poiBounds, xwidth, xleftWidth, xheight);
        try {
            Stack<int[]> workingStack = new Stack<int[]>();
            double[] weight = new double[k];
            weight[0] = weight[k-1] = 1.0;
            if (k > 2) { // Scan closed polygon as polyline 0-(k-1):
                workingStack.push(new int[]{0, k-1});
                double[] v = new double[2];
                double[] u = new double[2];
                double[] normal = new double[3];
                float[] pixel = new float[2];
                while (workingStack.size() > 0) {
                    int[] work = workingStack.pop();
                    transform.toPixel(path.get(work[0]), pixel);
                    v[0] = pixel[0];
                    v[1] = pixel[1];
                    transform.toPixel(path.get(work[1]), pixel);
                    u[0] = (double) pixel[0];
                    u[1] = (double) pixel[1];
                    crossProduct(v, u, normal);
                    int farthestIndex = work[0] + 1;
                    double dMax = 0.0;
                    for (int i = farthestIndex; i < work[1]; i++) {
                        transform.toPixel(path.get(i), pixel);
                        v[0] = pixel[0];
                        v[1] = pixel[1];
                        double d = planeDistance(v, normal);
                        if (d < 0)
                            d = -d;
                        if (d > dMax) {
                            dMax = d;
                            farthestIndex = i;
                        }
                    }

                    // Geodesic distance of the farthest point from the segment
                    dMax = pointToSegmentDistance(path.get(farthestIndex), path.get(work[0]), path.get(work[1]));
                    if (dMax > epsilonMeters) {
                        weight[farthestIndex] = dMax;
                        workingStack.push(new int[]{work[0], farthestIndex});
                        workingStack.push(new int[]{farthestIndex, work[1]});
                    }
                }
            }

            int index = 0;

            if (isCyclic) {
                path.remove(path.size()-1);
                path.add(c);
            }

            List<LatLngPoint> filtered = new ArrayList<LatLngPoint>();
            for (LatLngPoint p : path) {
                if (weight[index] != 0.0) {
                    filtered.add(p);
                    if (filtered.size() == 1)
                        aoi.setBounds(p.longitude, p.latitude, p.longitude, p.latitude);
                    else
                        aoi.extend(p.longitude, p.latitude);
                }
                index++;
            }
            aoi.snapToGrid();
            return filtered;
        } catch (OutOfMemoryError memErr) {
            memErr.printStackTrace();
            if (isCyclic && c != null) {
                if (path.size() > 0)
                    path.remove(path.size()-1);
                path.add(c);
            }
        }
        aoi.setBounds(poiBounds.west, poiBounds.north, poiBounds.east, poiBounds.south);
        return path;
    }

    public static abstract class PointCallback<T> {
        final T t;
        public PointCallback(T t) {
          this.t = t;
        }

        public abstract void onPoint(double lat, double lng);
    }
}
