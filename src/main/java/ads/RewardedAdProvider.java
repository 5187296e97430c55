package ads;

import ads.base.AdFallbackProvider;

/** The ad-manager rewarded ad: its SDK part isn't in the app, so every request fails. */
public class RewardedAdProvider extends AdFallbackProvider {
    private String adUnitId = "";

    @Override
    public String getAdUnitId() {
        return "rewarded@" + getSuffix(adUnitId);
    }
}
