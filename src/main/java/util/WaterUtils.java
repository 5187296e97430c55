package util;

import android.content.Context;

import app.config2.FeatureFlags;
import permission.PermissionUtil;

/** Water-card rules shared by the Today page. */
public final class WaterUtils {
    private WaterUtils() {
    }

    /** Adding a cup is reported while water tracking is on and its card is shown. */
    public static boolean isWaterReportEnabled(Context context) {
        return FeatureFlags.isWaterEnabled(context)
                && PermissionUtil.isCardEnabled(context, PermissionUtil.PermissionType.WATER);
    }
}
