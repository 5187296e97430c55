/*
 * Mutable coordinate pair with a bearing, built from raw doubles, a Maps LatLng or another
 * LatLngPoint; equals matches latitude, longitude and bearing exactly.
 */
package app.timeline2;

import app.base.StringDecoder;

import com.google.android.gms.maps.model.LatLng;

/**
 * Coordinates as double and bearing
 */
public class LatLngPoint {
    public double latitude, longitude;
    public float bearing;

    public LatLngPoint(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    /**
     * LatLng carries no bearing, so bearing keeps its default of 0 here.
     */
    public LatLngPoint(final LatLng point) {
        latitude = point.latitude;
        longitude = point.longitude;
    }

    /**
     * Copy constructor that takes all three fields, bearing included.
     */
    public LatLngPoint(final LatLngPoint point) {
        latitude = point.latitude;
        longitude = point.longitude;
        bearing = point.bearing;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LatLngPoint) {
            LatLngPoint point = (LatLngPoint) o;
            return (point.latitude == latitude) && (point.longitude == longitude) && (point.bearing == bearing);
        } else {
            // Any other type falls through to Object identity, which gives false.
            return super.equals(o);
        }
    }

    @Override
    public String toString() {
        return StringDecoder.decode("", "") + latitude + StringDecoder.decode("", "") + longitude + StringDecoder.decode("", "") + bearing + StringDecoder.decode("", "");
    }
}
