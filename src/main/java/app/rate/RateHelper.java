/*
 * Passes a fixed store-listing web address to NativeDecoder.showRatePrompt and returns that call's
 * boolean result.
 */
package app.rate;

import app.decode.NativeDecoder;

import android.app.Activity;

public class RateHelper {


    public static boolean openStoreListing(Activity activity) {
        String appPackageName =  "https://play.google.com/store/apps/details?id=pedometer.steptracker.calorieburner.stepcounter";
           return  NativeDecoder.showRatePrompt(activity,appPackageName);

    }

}
