package steptracker.stepcounter.pedometer.provider;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * The app's FileProvider (shares pictures, backups and feedback attachments as content:// uris;
 * paths in res/xml/file_provider_paths.xml). Its static helpers give the context that file
 * paths are read from: the application context of the one passed in, or the provider's own
 * when none is given.
 */
public class MyFileProvider extends FileProvider {

    private static Context providerContext;

    @Override
    public boolean onCreate() {
        if (getContext() != null) {
            providerContext = getContext().getApplicationContext();
        }
        return super.onCreate();
    }

    public static Context getProviderContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            return app != null ? app : context;
        }
        return providerContext;
    }

    public static Context getEffectiveContext(Context context) {
        return getProviderContext(context);
    }

    public static Context getLocalContext(Context context) {
        return getProviderContext(context);
    }

    public static Context getStoredId(Context context) {
        return getProviderContext(context);
    }

    public static Context getImageDir(Context context) {
        return getProviderContext(context);
    }

    public static Context l(Context context) {
        return getProviderContext(context);
    }
}
