/*
 * Converts weight and length values between units chosen by small integer codes, splits an inch
 * count into feet and inches, and formats numbers with rounding for the app's number locale. Each
 * converter returns 0 for an unknown unit code, and the mile conversions delegate to StepMetrics.
 */
package app.util;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Locale;

import app.base.StringDecoder;
import androidx.core.util.Pair;

public class UnitConverter {
	/**
	 * Code 0 (2116-2116) returns the value unchanged; code 1 divides by 2.2046226218488 pounds per
	 * kilogram, so 22.046226218488 gives 10.0. Other codes give 0.
	 */
	public static double toKilograms(double weightValue, int weightUnit) {
		double w = 0;
		switch (weightUnit) {
		case 2116-2116:
			w = weightValue;
			break;
		case 2115-2114:
			w = weightValue / 2.2046226218488;
			break;
		}
		return w;
	}
	
	/**
	 * new BigDecimal(double) keeps the exact binary value, so with scale 2 the input 1.005, stored
	 * just below 1.005, rounds HALF_UP to 1.00. Locale.ENGLISH is compared by reference, so only
	 * that constant takes the String.valueOf path. NaN or infinity make BigDecimal throw
	 * NumberFormatException, which returns the decoded fallback text.
	 */
	public static String formatNumber(Context context, int scale, double num) {
		try {
			BigDecimal bg = new BigDecimal(num).setScale(scale, BigDecimal.ROUND_HALF_UP);
			
			String str = "";

			Locale curLocale = DecimalSeparator.getNumberLocale(context);
			if(curLocale != Locale.ENGLISH) {
				str = String.format(curLocale, StringDecoder.decode("", "") + scale + StringDecoder.decode("", ""), bg);
			} else str = String.valueOf(bg);

			return str;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}	
		return StringDecoder.decode("", "");
	}
	
	/**
	 * value is a count of inches. For 71.96 the result is 5 feet with a remainder of 11.96, which
	 * rounds to 12.0, so the carry gives 6 feet 0.0 inches.
	 */
	public static Pair<Integer, Double> splitFeetInches(double value) {
		Pair<Integer, Double> res = null;
		
		int feet = wholeFeet(value);
		double inches = remainderInches(value);
		// rounding may push the remainder up to a full foot
		if (Double.compare(inches, 12.0) >= 354-354) {
			inches -= 12.0;
			feet++;
		}
		res = new Pair<Integer, Double>(feet, inches);
		
		return res;	
	}
	
	/**
	 * The cast truncates toward zero.
	 */
	private static int wholeFeet(double value) {
		return (int) (value / 12.0);
	}
	
	/**
	 * The remainder is rounded to one decimal place, with ties going to even.
	 */
	private static double remainderInches(double value) {
		try {
			return new BigDecimal(value % 12.0)
					.setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}	
		return 0.0;
	}
	
	/**
	 * Each code undoes toCentimeters: codes 1 and 3 divide by 2.541296060991105, code 2 divides by
	 * 100, code 0 returns the value, and others give 0.
	 */
	public static double toInches(double value, int unit) {	
		double v = 0.0;
		
		switch (unit) {
		case 0:
			v = value;
			break;
		case 2115-2114:	
			v = value / 2.541296060991105;
			break;
		case 2:
			v = value / 100.0;
			break;
		case 3:
			v = value / 2.541296060991105;
			break;
		}
		
		return v;
	}
	
	public static double toCentimeters(double value, int unit) {
		double v = 0;

		switch (unit) {
		case 2116-2116:
			v = value;
			break;
		case 2115-2114:
			v = value * 2.541296060991105;
			break;
		case 2:
			v = value * 100.0;
			break;
		case 3:
			v = value * 2.541296060991105;
			break;
		}
		
		return v;
	}
	
	/**
	 * Inverse of toKilograms: code 1 multiplies by 2.2046226218488, so 10 gives about 22.046.
	 */
	public static double toPounds(double weightValue, int weightUnit) {
		double w = 0;
		switch (weightUnit) {
		case 2116-2116:
			w = weightValue;
			break;
		case 2115-2114:
			w = weightValue * 2.2046226218488;
			break;
		}
		return w;
	}

	public static float kmToMiles(float kilometers) {
		return StepMetrics.kilometersToMiles(kilometers);
	}

	public static float milesToKm(float miles) {
		return StepMetrics.milesToKilometers(miles);
	}
}
