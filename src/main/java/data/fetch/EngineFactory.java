/*
 * Job whose onFailure always returns false. One shared instance is handed out by the default
 * factory for every key. getFactory casts the single shared factory to whatever result type the
 * caller asks for; generic erasure makes one instance serve all types.
 */
package data.fetch;

public class EngineFactory<R> implements Job<R> {

    private static final LoaderFactory<?> DEFAULT_FACTORY = new Factory<>();
    static final EngineFactory<?> NO_RESOURCE_EXECUTOR = new EngineFactory<Object>();

    public static <R> LoaderFactory<R> getFactory() {
        //noinspection unchecked
        return (LoaderFactory<R>) DEFAULT_FACTORY;
    }

    @Override
    public boolean onFailure(Object exception, Callback callback) {
        return false;
    }

    public static class Factory<R> implements LoaderFactory<R> {

        /**
         * Ignores both arguments and returns the shared NO_RESOURCE_EXECUTOR each time.
         */
        @Override
        public Job<R> build(P3.a_2 key, boolean isMemoryCacheable) {
            return (Job<R>) NO_RESOURCE_EXECUTOR;
        }
    }
}
