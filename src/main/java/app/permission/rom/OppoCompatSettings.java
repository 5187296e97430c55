package app.permission.rom;

import android.content.Context;
import android.text.TextUtils;

import data.PermissionInfo;
import data.PermissionResponse;

/**
 * ColorOS screens with a given switch label: the label is the text the guide shows where the
 * config gives none.
 */
public class OppoCompatSettings extends OppoSettings {
    private final String label;

    public OppoCompatSettings(PermissionResponse response, String label) {
        super(response);
        this.label = label;
    }

    @Override
    public PermissionInfo getAutoStartInfo(Context context) {
        return withLabel(super.getAutoStartInfo(context));
    }

    @Override
    public PermissionInfo getProtectInfo(Context context) {
        return withLabel(super.getProtectInfo(context));
    }

    private PermissionInfo withLabel(PermissionInfo info) {
        if (info != null && TextUtils.isEmpty(info.text)) {
            info.text = label;
        }
        return info;
    }
}
