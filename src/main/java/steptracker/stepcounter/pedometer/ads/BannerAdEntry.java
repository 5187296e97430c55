/*
 * Records one started banner loader together with the simple name and hash of its activity.
 */
package steptracker.stepcounter.pedometer.ads;

import ads3.WaterfallAdLoader;

import java.io.Serializable;

public class BannerAdEntry implements Serializable {

    public boolean shown;
    public WaterfallAdLoader banner;
    public String activityName;
    public int activityHash;
}
