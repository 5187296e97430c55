/*
 * Keeps a longitude range whose east edge may sit numerically below west when it wraps past 180,
 * plus a latitude range in north and south. span and centerLng read the range going east from
 * west, and extend grows it toward whichever side a new point lies on. snapToGrid moves west and
 * south down and east and north up by one or two 1E-5 steps, truncates them, then wraps longitudes
 * and clamps latitudes to ±90.
 */
package app.timeline2;

/**
 * Class to maintain longitudinal bounds in a range between -180 & 180,
 * allowing for a nominal crossing at 180 / -180
 */
public class LongitudeBounds extends Box {

    private double angularDistance(double lng1, double lng2) {
        double distance = Math.abs(lng1 - lng2);
        // Shortest distance round the circle: 170 and -170 differ by 340, so 20 is returned.
        return (distance > 180.0) ? 360.0 - distance : distance;
    }

    public double centerLng() {
        // West 175, east -165 gives span 20 and center 185, wrapped to -175.
        double result = west + span() / 2.0;
        if (result > 180.0)
            result -= 360.0;
        return result;
    }

    public void snapToGrid() {
        // Spans of at most 4E-5 are padded by two grid steps instead of one.
        double multiplier = (span() * 1E5 <= 4) ? 2 : 1;

        // snap to grid
        west = ((int) (west * 1E5 - multiplier)) / 1E5;
        east = ((int) (east * 1E5 + multiplier)) / 1E5;
        north = ((int) (north * 1E5 + multiplier)) / 1E5;
        south = ((int) (south * 1E5 - multiplier)) / 1E5;

        // wrap and clamp
        if (west < -180.0) {
            west += 360.0;
        }

        if (east > 180.0) {
            east -= 360.0;
        }

        if (north > 90.0) {
            north = 90.0;
        }

        if (south < -90.0) {
            south = -90.0;
        }
    }

    public double height() {
        return north - south;
    }

    public void setPoint(double lng, double lat) {
        setBounds(lng, lat, lng, lat);
    }

    // assumes longitudes between -180 & 180
    public void extend(double lng, double lat) {
        double width = span();
        if (width == 0) {
            // For a zero-width box the sign of the wrapped difference picks the side; a point at
            // the same longitude changes nothing.
            double delta = west - lng;
            if (delta > 180.0) {
                delta -= 360.0;
            } else if (delta < -180.0) {
                delta += 360.0;
            }

            if (delta < 0) // point is east of west
            {
                east = lng;
            } else if (delta > 0) {
                west = lng;
            }
        } else {
            double dw = angularDistance(lng, west);
            double de = angularDistance(lng, east);
            // West 10, east 20, lng 5: dw 5, de 15, and 5 + 10 == 15, so west moves to 5.
            if (dw + width == de) // point lies along west
            {
                west -= dw;

                // check bound
                if (west < -180.0) {
                    west += 360.0;
                }
            } else if (dw == width + de) // point lies along east
            {
                east += de;

                // check bounds
                if (east > 180.0) {
                    east -= 360.0;
                }
            }
            //else contained between current points
        }

        if (lat > north) {
            north = lat;
        } else if (lat < south) {
            south = lat;
        }
    }

    public double span() {
        double width = east - west;
        // West 170, east -170 gives -340, wrapped to 20.
        return (width < 0) ? 360.0 + width : width;
    }
}
