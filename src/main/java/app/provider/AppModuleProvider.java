/*
 * Provides AppService for the b_2 interface. Each get call builds a new service from
 * AppModule.create() and passes it through d_2.c with a non-null message. Only the provider itself
 * is shared: the holder class creates it on the first getInstance call.
 */
package app.provider;

import v5.b_2;

import v5.d_2;

public final class AppModuleProvider implements b_2<AppService> {
    public static AppModuleProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static AppService provideInstance() {
        return d_2.c(AppModule.create(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AppService get() {
        return provideInstance();
    }

    private static final class SingletonHolder {
        private static final AppModuleProvider INSTANCE = new AppModuleProvider();
    }
}
