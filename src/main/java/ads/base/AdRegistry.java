/*
 * Static registry that maps a provider class's full name to the AdSupplier that builds it.
 * register stores the pair and returns the key, and createProvider later looks it up. The
 * ConcurrentHashMap lets registration and lookup happen from different threads.
 */
package ads.base;

import app.base.StringDecoder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdRegistry {

    private static final Map<String, AdSupplier> factories = new ConcurrentHashMap<>();

    /**
     * Throws IllegalStateException for an unregistered key, so register must run first. Each call
     * asks the supplier again.
     */
    public static AdProvider createProvider(String key) {
        AdSupplier s = factories.get(key);
        if (s == null) {
            throw new IllegalStateException(StringDecoder.decode("", "") + key + StringDecoder.decode("", ""));
        }
        return s.getAdProvider();
    }

    /**
     * Registering the same class again replaces the earlier supplier.
     */
    public static String register(final Class<? extends AdProvider> key, AdSupplier supplier) {
        String joined = key.getName();
        factories.put(joined, supplier);
        return joined;
    }
}
