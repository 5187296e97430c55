package ads.base;

public abstract class AdFallbackProvider extends AdProvider {

}
