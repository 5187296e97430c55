/*
 * Turns a step count and elapsed seconds into distance in kilometres, hours, speed in km/h and
 * calories. The constructor reads step length, weight, a distance factor and the unit type from
 * StepUtils. It converts inches and pounds to centimetres and kilograms and stores the values
 * through setParams. Because those fields are static, every instance shares the last values set.
 * getInstance reuses one instance unless any stored value is zero, in which case it rebuilds from
 * StepUtils.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import app.util.StepUtils;

public class MetricsCalculator 
{
	private static float stepLength;
	private static float distanceScale;
	private static float calorieFactor;
	
	private static MetricsCalculator instance;
	
	public static MetricsCalculator getInstance(Context context)
	{
		if(instance == null || stepLength == 0 || distanceScale == 0
				|| calorieFactor == 0)
		{
			instance = new MetricsCalculator(context);
		}
		return instance;
	}
	
	public MetricsCalculator(Context context)
	{
		float distanceFactor = StepUtils.getDistanceFactor(context);
		float stepLengthCm = StepUtils.getStepLength(context);
		float weightKg = StepUtils.getWeight(context);
		// Any unit type other than 0 means the stored values are inches and pounds; for example,
		// 28 in becomes 28 / 0.3937 ≈ 71.1 cm.
		if(StepUtils.getUnitType(context) != 0) //imperial units
		{
			stepLengthCm = inchToCm(stepLengthCm);
			weightKg = lbToKg(weightKg);
		}
		setParams(stepLengthCm, distanceFactor, weightKg);
		
	}

    public void setParams(float stepLength, float distanceScale, float calorieScale)
    {
        this.stepLength = stepLength;
        this.distanceScale = distanceScale;
        this.calorieFactor = calorieScale;
    }
	
	public class WorkoutStats
	{
		public float distance;
		public double calories;
		public float hours;
		public float speed;
	}
	
	public static float roundOneDecimal(float number)
	{
		// Math.round on the float yields an int, so 2.34 becomes 23.4, rounds to 23 and returns
		// 2.3.
		return Math.round(number*10)/10.0f;
	}
	
	public WorkoutStats calculateStats(int steps, int seconds)
	{
		WorkoutStats stats = new WorkoutStats();
		if(steps > 0)
		{
			// Step length is in centimetres and 100000 cm make a kilometre, so 1000 steps at 70 cm
			// give 0.7 km.
			float distance = steps * stepLength / 100000;
			float hours = seconds / 3600f;
			float speed = 0;
			if(seconds > 0)
				speed = distance / hours;
			// A speed polynomial scaled by weight in kg and by hours. At 1.4 km/h the polynomial
			// is about 2.39, so 70 kg over 0.5 h gives about 83.7. With zero seconds both speed
			// and hours are 0, so calories are 0. Zero or negative steps leave every field at 0.
			double calories = (0.0215 * Math.pow(speed, 3) - 0.1765 * Math.pow(speed, 2) + 0.871 * speed + 1.4577) * calorieFactor * hours;
			stats.distance = distance;
			stats.calories = calories;
			stats.hours = hours;
			stats.speed = speed;
		}
		return stats;
	}

	public float stepsToKm(int steps)
	{
		return (steps * stepLength / 100000);
	}
	
	public static float cmToInch(float cm)
	{
		return 0.3937f * cm;
	}
	
	public static float inchToCm(float inch)
	{
		return inch / 0.3937f;
	}
	
	public static float kmToMile(float km)
	{
		return 0.62137f * km;
	}
	
	public static float kgToLb(float kg)
	{
		return 2.2046f * kg;
	}
	
	public static float lbToKg(float lb)
	{
		return lb / 2.2046f;
	}
}
