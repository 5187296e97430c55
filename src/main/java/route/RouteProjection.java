package route;

import android.graphics.Point;

import app.timeline2.LatLngPoint;

/**
 * Places route points on a map thumbnail without the map: the four corners of the route's box
 * (southwest, northwest, northeast, southeast) and the screen points the map gave them; a point
 * in between is mixed from the corners by where it lies in the box.
 */
public class RouteProjection {
    private final double south;
    private final double north;
    private final double west;
    private final double east;
    private final Point sw;
    private final Point nw;
    private final Point ne;
    private final Point se;

    public RouteProjection(LatLngPoint southWest, LatLngPoint northWest, LatLngPoint northEast, LatLngPoint southEast,
                           Point swScreen, Point nwScreen, Point neScreen, Point seScreen) {
        south = Math.min(southWest.latitude, southEast.latitude);
        north = Math.max(northWest.latitude, northEast.latitude);
        west = Math.min(southWest.longitude, northWest.longitude);
        east = Math.max(southEast.longitude, northEast.longitude);
        sw = swScreen;
        nw = nwScreen;
        ne = neScreen;
        se = seScreen;
    }

    /** The screen x, y of a point of the route. */
    public float[] project(LatLngPoint point) {
        double u = east == west ? 0.5 : (point.longitude - west) / (east - west);
        double v = north == south ? 0.5 : (point.latitude - south) / (north - south);
        double x = (1 - u) * (1 - v) * sw.x + u * (1 - v) * se.x + u * v * ne.x + (1 - u) * v * nw.x;
        double y = (1 - u) * (1 - v) * sw.y + u * (1 - v) * se.y + u * v * ne.y + (1 - u) * v * nw.y;
        return new float[]{(float) x, (float) y};
    }
}
