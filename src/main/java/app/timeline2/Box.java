/*
 * Plain holder for the four edges of a box, set together through setBounds and compared by exact
 * equality of all four doubles; centerLat averages north and south, so north 10 and south 4 give
 * 7.
 */
package app.timeline2;

import app.base.StringDecoder;

/**
 * Bounding box for a location based object
 */
public class Box {
    public double west, north, east, south;

    public final double centerLat() {
        double result = 0.5 * (north + south);
        return result;
    }

    public void setBounds(double w, double n, double e, double s) {
        west = w;
        east = e;
        north = n;
        south = s;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Box box = (Box) o;

        return west == box.west && north == box.north && east == box.east && south == box.south;

    }

    @Override
    public String toString() {
        // Joins the edges in west, north, east, south order, between pieces from StringDecoder.
        return StringDecoder.decode("", "") + west + StringDecoder.decode("", "") + north + StringDecoder.decode("", "") + east + StringDecoder.decode("", "") + south + StringDecoder.decode("", "");
    }
}
