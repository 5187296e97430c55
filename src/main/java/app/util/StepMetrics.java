/*
 * Converts between metric and imperial units and turns a step count and duration into distance,
 * speed and calories. The constructor reads stride length, a duration value, weight and unit
 * settings through StepUtils, converts stride to centimetres and weight to kilograms when the unit
 * settings are non-zero, and stores the results in static fields. Because those fields are static,
 * every instance reads the same values, and setFactors on any instance changes them for all.
 * getInstance caches one instance but rebuilds it while any factor is zero or unitType is
 * negative.
 */
package app.util;

import android.content.Context;

public class StepMetrics
{
    private static float stepLength;
    private static float distanceFactor;
    private static float weightFactor;
    private static int unitType = -1;
    private static StepMetrics instance;
    
    public static double kilogramsToPounds(final double n) {
        return n * 2.2046;
    }
    
    public static double poundsToKilogramsFloat(final double n) {
        // The argument is narrowed to float before dividing, so the result has only float
        // precision even though it is returned as a double.
        return poundsToKilogramsRaw((float)n);
    }
    
    public static double poundsToKilograms(final double n) {
        return n / 2.2046;
    }
    
    public static String parseAndFormat(final String s) {
        return NumberFormatUtils.formatDecimal(Double.parseDouble(s));
    }
    
    public static StepMetrics getInstance(final Context context) {
        // The cache is rebuilt, re-reading preferences, whenever a factor is still zero. For
        // example, a stored weight of 0 makes every call construct a new instance. A later
        // setFactors call with a zero value also forces a rebuild that overwrites the caller's
        // values.
        if (StepMetrics.instance == null || StepMetrics.stepLength == 0.0f || StepMetrics.distanceFactor == 0.0f || StepMetrics.weightFactor == 0.0f || StepMetrics.unitType < 0) {
            StepMetrics.instance = new StepMetrics(context);
        }
        return StepMetrics.instance;
    }
    
    public static float centimetersToInches(final float n) {
        return n * 0.3937f;
    }
    
    public static float fluidOuncesToMilliliters(final float n) {
        return n / 0.033814f;
    }
    
    public static float inchesToCentimeters(final float n) {
        return n / 0.3937f;
    }
    
    public static float kilogramsToPoundsFloat(final float n) {
        return n * 2.2046f;
    }
    
    public static float kilometersToMiles(final float n) {
        return n * 0.62137f;
    }
    
    public static float milesToKilometers(final float n) {
        return n / 0.62137f;
    }
    
    public static float poundsToKilogramsRaw(final float n) {
        return n / 2.2046f;
    }
    
    public static float roundToOneDecimal(final float n) {
        // Math.round on a float gives an int, so 2.345 becomes 23.45, rounds to 23, and returns
        // 2.3.
        return Math.round(n * 10.0f) / 10.0f;
    }

    public StepStats computeStepStats(final int steps, final int durationSeconds) {
        final StepStats stepStats = new StepStats();
        // When steps is zero or negative, all StepStats fields keep their Java default of zero.
        if (steps > 0) {
            // Dividing by 100000 turns centimetres into kilometres. For example, 1000 steps with a
            // 70 cm stride gives 70000 / 100000 = 0.7 km.
            final float distance = steps * StepMetrics.stepLength / 100000.0f;
            final float hours = durationSeconds / 3600.0f;
            float speed;
            // A zero duration would make hours zero and the division infinite or NaN, so speed
            // falls back to 0. Over 600 s (0.1667 h), 0.7 km gives 4.2 km/h.
            if (durationSeconds > 0) {
                speed = distance / hours;
            }
            else {
                speed = 0.0f;
            }
            final double speedValue = speed;
            // A cubic in speed (km/h) is scaled by weight and hours. At 4.2 km/h the polynomial is
            // 1.593 − 3.113 + 3.658 + 1.4577 ≈ 3.596; with 70 kg over 0.1667 h that gives about
            // 42. At speed 0 only the 1.4577 term remains.
            final double calories = (0.0215 * Math.pow(speedValue, 3.0) - 0.1765 * Math.pow(speedValue, 2.0) + speedValue * 0.871 + 1.4577) * StepMetrics.weightFactor * hours;
            stepStats.distance = distance;
            stepStats.timeHours = hours;
            stepStats.speed = speed;
            // NaN or infinite results, for example from extreme stored factors, are reported as 0
            // rather than passed on to callers.
            if (!Double.isInfinite(calories) && !Double.isNaN(calories)) {
                stepStats.calories = calories;
            }
            else {
                stepStats.calories = 0.0;
            }
        }
        return stepStats;
    }
    
    public float stepsToDistance(final int n) {
        return n * StepMetrics.stepLength / 100000.0f;
    }
    
    public void setFactors(final float stepLength, final float distanceFactor, final float weightFactor) {
        StepMetrics.stepLength = stepLength;
        StepMetrics.distanceFactor = distanceFactor;
        StepMetrics.weightFactor = weightFactor;
    }
    
    public StepMetrics(final Context context) {
        float stepDuration = StepUtils.getStepDuration(context);
        float strideLength = StepUtils.getStrideLength(context);
        float weightKg = StepUtils.getWeightKg(context);
        // A non-zero unit setting means the stored stride is in inches.
        if (StepUtils.getUnit(context) != 0) {
            strideLength = inchesToCentimeters(strideLength);
        }
        // A non-zero unit type means the stored weight is in pounds.
        if (StepUtils.getUnitType(context) != 0) {
            weightKg = poundsToKilogramsRaw(weightKg);
        }
        this.setFactors(strideLength, stepDuration, weightKg);
        // getInstance checks this stored value for being negative when deciding whether to
        // rebuild.
        StepMetrics.unitType = StepUtils.getWeekStartDay(context);
    }
    
    /**
     * StepStats is an inner, non-static class, so it is created from an instance, as
     * computeStepStats does. Its fields stay zero unless computeStepStats fills them.
     */
    public class StepStats
    {
        public float distance;
        public float timeHours;
        public float speed;
        public double calories;
    }

    // ---- Names the history and widgets use ----
    public float getDistance(int steps) {
        // Same result as stepsToDistance: kilometres from the shared stride length.
        return stepsToDistance(steps);
    }

    public static float toMiles(float kilometers) {
        return kilometersToMiles(kilometers);
    }

    public void update(float stepLength, float distanceFactor, float weightFactor) {
        setFactors(stepLength, distanceFactor, weightFactor);
    }
}
