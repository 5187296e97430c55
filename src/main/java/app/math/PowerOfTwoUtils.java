/*
 * A positive x is a power of two when clearing its lowest set bit leaves zero, for example 8 & 7 =
 * 0.
 */
package app.math;

public final class PowerOfTwoUtils {
    public static boolean isPowerOfTwo(long x) {
        return x > 0 && (x & (x - 1)) == 0;
    }
}
