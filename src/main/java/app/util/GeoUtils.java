package app.util;

import android.location.Location;

public class GeoUtils {
  public static float distanceBetween(Location p, Location q) {
    float androidDistance = p.distanceTo(q);
    float haversineMeters = distanceMeters(p.getLatitude(), p.getLongitude(), q.getLatitude(), q.getLongitude());
    if (Math.abs(androidDistance - haversineMeters) > 1)
      return haversineMeters;
    return androidDistance;
  }

  public static float distanceMeters(double latDeg, double lngDeg, double otherLatDeg, double otherLngDeg) {
    return haversineMeters(toRadians(latDeg), toRadians(lngDeg), toRadians(otherLatDeg), toRadians(otherLngDeg));
  }

  public static float haversineMeters(double latRad, double lngRad, double otherLatRad, double otherLngRad) {
    double sinDeltaLngOver2Squared = Math.sin((lngRad - otherLngRad) * 0.5);
    sinDeltaLngOver2Squared *= sinDeltaLngOver2Squared;
    double sinDeltaLatOver2Squared = Math.sin((latRad - otherLatRad) * .5);
    sinDeltaLatOver2Squared *= sinDeltaLatOver2Squared;
    double hav =
        sinDeltaLatOver2Squared + Math.cos(latRad) * Math.cos(otherLatRad) * sinDeltaLngOver2Squared;
    double degA = 2 * Math.atan2(Math.sqrt(hav), Math.sqrt(1 - hav));
    double semiMajorAxisExperimentalMeters = 6367000.0;
    return (float) (degA * semiMajorAxisExperimentalMeters);
  }

  public static double toRadians(double lat) {
    return lat * Math.PI / 180.0;
  }

  /**
   * Estimate speed from the distance of two fixes and the time delta.
   *
   * @param distance:
   *            distance in meters between the two fixes
   * @param deltaT:
   *            time between the two samples in ms
   * @return Estimated speed between measurements
   */
  public static float speedMps(float distance, long deltaT)  {
    // This is meters/second speed.
    return deltaT > 0 ? 1000.0f * distance/ deltaT : 0;
  }

  public static boolean isReliableFix(Location loc) {
    return loc.getLongitude() != 0.0 && loc.getLatitude() != 0.0 && (
        (loc.hasAltitude() && loc.getAltitude() < 8900.0) ||
            (!loc.hasAltitude() && loc.getAccuracy() < 40));
  }
}
