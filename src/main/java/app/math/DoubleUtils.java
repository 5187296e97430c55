/*
 * Compares and hashes doubles through Double boxing, so NaN equals NaN while 0.0 and -0.0 differ.
 */
package app.math;

public final class DoubleUtils {
    public static boolean doubleEquals(double d1, double d2) {
        Double obj1 = d1;
        Double obj2 = d2;
        return obj1.equals(obj2);
    }

    public static int doubleHash(double d) {
        return Double.valueOf(d).hashCode();
    }
}
