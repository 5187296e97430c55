package app.math;

/** Small numeric helpers and the body-measure unit conversions. */
public class MathUtils {

    public static final float LB_PER_KG = 2.2046226f;
    public static final float CM_PER_INCH = 2.54f;

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }

    public static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }

    public static float atLeast(float value, float minimum) {
        return Math.max(value, minimum);
    }

    public static float kgToLb(float kg) {
        return kg * LB_PER_KG;
    }

    public static float poundsToKg(float lb) {
        return lb / LB_PER_KG;
    }

    public static float cmToInch(float cm) {
        return cm / CM_PER_INCH;
    }

    /** Inches to centimetres. */
    public static float toMetric(float inch) {
        return inch * CM_PER_INCH;
    }

    /** A weight to one decimal, rounded half up. */
    public static float roundWeight(float weight) {
        return Math.round(weight * 10f) / 10f;
    }
}
