/*
 * Each constant takes its value from the app's generated R.id; besides the ids that ads2.ViewIds
 * also holds, it adds the media container id.
 */
package ads.provider;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class AdViewIds {
    public static final int headline = R.id.ad_headline;
    public static final int body = R.id.ad_body;
    public static final int callToAction = R.id.ad_call_to_action;
    public static final int icon = R.id.ad_icon;
    public static final int mediaContainer = R.id.ad_media_container;
    public static final int adContainer = R.id.ad_wrapper_container;

    private AdViewIds() {
    }
}
