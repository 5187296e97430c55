package com.cylalor.permissionguide;

import android.content.Context;
import android.util.Log;

import java.io.File;

import app.context.AppContextProvider;

/**
 * The permission guide's shared state for its screens: where the downloaded guide pages are, who
 * hears the guide's buttons, and the guide's event log.
 */
public class PermissionGuideManager {
    private static final String TAG = "PermissionGuide";
    private static PermissionGuideManager instance;

    /** Hears the guide screen's two buttons. */
    public interface GuideListener {
        void onSetupClicked();

        void onCloseClicked();
    }

    private GuideListener guideListener;

    public static synchronized PermissionGuideManager getInstance() {
        if (instance == null) {
            instance = new PermissionGuideManager();
        }
        return instance;
    }

    public GuideListener getGuideListener() {
        return guideListener;
    }

    /** The folder of the guide pages in the app's files, or null before the app has a context. */
    public File getGuideResourceDir() {
        Context context = AppContextProvider.getContext();
        return context == null ? null : new File(context.getFilesDir(), "permission_guide");
    }

    public void logEvent(String event) {
        Log.i(TAG, event);
    }
}
