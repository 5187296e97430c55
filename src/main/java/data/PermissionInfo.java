package data;

import android.content.Intent;

/**
 * One keep-alive permission the guide can ask for (auto start, battery protection, usage
 * access): the settings screen that grants it, the guide page that explains it and what the
 * guide has done with it so far.
 */
public class PermissionInfo {
    public static final int TYPE_PROTECT = 1;
    public static final int TYPE_AUTO_START = 2;
    public static final int TYPE_USAGE_ACCESS = 3;

    /** TYPE_PROTECT, TYPE_AUTO_START or TYPE_USAGE_ACCESS. */
    public int permissionType;
    /** How the entry opens: 0 a settings screen, -1 skip it, -2 the guide page only. */
    public int intentType;
    /** The settings screen; null when none is known. */
    public Intent intent;
    public String tag;
    public String guideUrl;
    /** The text the guide shows for this permission. */
    public String text;
    /** Whether the guide page may open for this entry. */
    public boolean guide;
    /** The entry's status as the config gives it; -2 when its state can't be told. */
    public int status;
    /** -1 while the guide runs, 100 once settings were opened straight away. */
    public int state;
    public String language;
    public boolean jumpedToSettings;
    public boolean guideShown;

    public PermissionInfo(int permissionType) {
        this.permissionType = permissionType;
    }

    public boolean isGuideEnabled() {
        return guide;
    }

    public boolean isProtect() {
        return permissionType == TYPE_PROTECT;
    }

    public boolean isAutoStart() {
        return permissionType == TYPE_AUTO_START;
    }
}
