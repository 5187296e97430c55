/*
 * Copies a double array into a new array of newLength, cutting the tail or padding it with zeros.
 */
package app.math;

public class ArrayUtils {
    public static double[] copyOf(double[] original, int newLength) {
        double[] result = new double[newLength];
        System.arraycopy(original, 0, result, 0, MathUtils.min(newLength, original.length));
        return result;
    }
}
