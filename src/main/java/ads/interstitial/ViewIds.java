/*
 * Each constant takes its value from the app's generated R.id; the headline, body, icon and
 * call-to-action ids match the like-named ones in AdViewIds and ads2.ViewIds.
 */
package ads.interstitial;

import pedometer.steptracker.calorieburner.stepcounter.R;

/** Resource ids under the names their callers use. */
public final class ViewIds {
    public static final int optionsContainerId = R.id.ad_options_container;
    public static final int titleTextId = R.id.ad_headline;
    public static final int bodyTextId = R.id.ad_body;
    public static final int iconId = R.id.ad_icon;
    public static final int callToActionId = R.id.ad_call_to_action;
    public static final int adContainerId = R.id.ad_wrapper_container;

    private ViewIds() {
    }
}
