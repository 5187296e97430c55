package app.permission.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import data.PermissionInfo;
import data.PermissionResponse;
import guide.AppUtils;

/**
 * Where a phone maker keeps its auto-start and battery-protection screens. The "setting" is the
 * maker's own screen found on this phone (its intent is null when none resolves); the "info" is
 * the entry of the guide config, which takes that screen when the config names none. Screens are
 * "package/class" or a settings action.
 */
public abstract class ManufacturerStrategy {
    private static final String[] GENERIC_PROTECT = {Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS};

    protected final PermissionResponse response;
    private final String[] autoStartScreens;
    private final String[] protectScreens;

    protected ManufacturerStrategy(PermissionResponse response, String[] autoStartScreens, String[] protectScreens) {
        this.response = response != null ? response : new PermissionResponse();
        this.autoStartScreens = autoStartScreens;
        this.protectScreens = protectScreens;
    }

    public PermissionInfo getAutoStartSetting(Context context) {
        PermissionInfo info = new PermissionInfo(PermissionInfo.TYPE_AUTO_START);
        info.intent = firstResolvable(context, autoStartScreens);
        return info;
    }

    public PermissionInfo getProtectSetting(Context context) {
        PermissionInfo info = new PermissionInfo(PermissionInfo.TYPE_PROTECT);
        info.intent = firstResolvable(context, protectScreens);
        if (info.intent == null) {
            info.intent = firstResolvable(context, GENERIC_PROTECT);
        }
        return info;
    }

    public PermissionInfo getAutoStartInfo(Context context) {
        return merge(response.autoStart, getAutoStartSetting(context));
    }

    public PermissionInfo getProtectInfo(Context context) {
        return merge(response.protect, getProtectSetting(context));
    }

    /** The maker's screens exist on this phone, or the config has entries for it. */
    public boolean isSupported(Context context) {
        return response.autoStart != null || response.protect != null
                || firstResolvable(context, autoStartScreens) != null || firstResolvable(context, protectScreens) != null;
    }

    /** The config entry, given the maker's screen when it names none; the screen alone without one. */
    private static PermissionInfo merge(PermissionInfo config, PermissionInfo setting) {
        if (config == null) {
            return setting.intent != null ? setting : null;
        }
        if (config.intent == null && config.intentType != -2) {
            config.intent = setting.intent;
        }
        return config;
    }

    protected static Intent firstResolvable(Context context, String[] screens) {
        for (String screen : screens) {
            Intent intent;
            int slash = screen.indexOf('/');
            if (slash > 0) {
                intent = new Intent().setComponent(new ComponentName(screen.substring(0, slash), screen.substring(slash + 1)));
            } else {
                intent = new Intent(screen);
            }
            if (!TextUtils.isEmpty(screen) && AppUtils.isIntentAvailable(context, intent)) {
                return intent;
            }
        }
        return null;
    }
}
