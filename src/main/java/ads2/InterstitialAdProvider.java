/*
 * Interstitial provider built on AdFallbackProvider. It defines its configuration keys and reports
 * its ad unit id as a decoded prefix followed by getSuffix of adUnitId.
 */
package ads2;

import app.base.StringDecoder;

import ads.base.AdFallbackProvider;

public class InterstitialAdProvider extends AdFallbackProvider {

    private static final String logTag = StringDecoder.decode("", "");

    public static final String keyWarmFlag = StringDecoder.decode("", "");
    public static final String keyAdUnit = StringDecoder.decode("", "");
    public static final String keyKeepAlive = StringDecoder.decode("", "");

    String adUnitId;
    boolean loaded = false;
    boolean loading = false;


    /**
     *
     * @return 广告ID
     */
    @Override
    public String getAdUnitId() {
        return StringDecoder.decode("", "")+getSuffix(adUnitId);
    }
}
