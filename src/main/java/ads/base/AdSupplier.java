package ads.base;

public interface AdSupplier {
    /**
     * Returns a provider instance
     * @return provider instance
     */
    AdProvider getAdProvider();
}
