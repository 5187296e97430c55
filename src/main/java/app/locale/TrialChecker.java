/*
 * Reports the trial as active while a resource-configured expiry, scaled to milliseconds, lies
 * after the current clock. If the resource cannot be read, the limit becomes 0 and the trial
 * counts as ended.
 */
package app.locale;

import res.ResourceIds;

import android.content.Context;

/**
 * 根据资源中配置的截止时间判断试用期是否仍有效
 */
public class TrialChecker {
    public static boolean isTrialActive(Context context) {
        long max;
        try {
            // 资源值以 10 秒为单位，换算为毫秒
            max = context.getResources().getInteger(ResourceIds.expireTime) * 10000L;
        } catch (Exception e) {
            e.printStackTrace();
            max = 0L;
        }

        return max > System.currentTimeMillis();
    }
}
