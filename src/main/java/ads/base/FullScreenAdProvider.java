package ads.base;

public abstract class FullScreenAdProvider extends AdProvider {
    /**
     * Ad prepare method
     */
    public abstract void prepareAd();
    /**
     * Ad destroy method
     */
    public abstract void destroyAd();
}
