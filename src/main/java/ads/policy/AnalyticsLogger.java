package ads.policy;

import app.base.StringDecoder;
import prefs.PrefsReader;
import app.util.EventLogger;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    public static void logEvent(Context context, String str, Bundle bundle) {
        logEventAndSync(context, str, bundle, true);
    }

    public static synchronized void logEventAndSync(Context context, String str, Bundle bundle, boolean z) {
        synchronized (AnalyticsLogger.class) {
            if (context == null) {
                return;
            }
            if (isEnabled(context)) {
                try {
                    Bundle bundle2 = new Bundle();
                    if (bundle != null) {
                        for (String str2 : bundle.keySet()) {
                            Object obj2 = bundle.get(str2);
                            if (obj2 instanceof String) {
                                bundle2.putString(truncateName(str2), truncateValue((String) obj2));
                            } else if (obj2 instanceof Integer) {
                                bundle2.putInt(truncateName(str2), ((Integer) obj2).intValue());
                            } else if (obj2 instanceof Long) {
                                bundle2.putLong(truncateName(str2), ((Long) obj2).longValue());
                            } else if (obj2 instanceof Float) {
                                bundle2.putFloat(truncateName(str2), ((Float) obj2).floatValue());
                            } else if (obj2 instanceof Double) {
                                bundle2.putDouble(truncateName(str2), ((Double) obj2).doubleValue());
                            }
                            if (obj2 instanceof Boolean) {
                                bundle2.putBoolean(truncateName(str2), ((Boolean) obj2).booleanValue());
                            }
                        }
                    }
                    FirebaseAnalytics instance = FirebaseAnalytics.getInstance(context);
                    String string = truncateName(str);
                    instance.logEvent(string, bundle2);
                    if (z) {
                        EventLogger.onEventLogged(context);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    public static void logParam(Context context, String str, String str2, String str3) {
        logParamAndSync(context, str, str2, str3, false);
    }

    public static void logParamAndSync(Context context, String str, String str2, String str3, boolean z) {
        String str5 = str2;
        String str6 = str3;
        boolean z2 = z;
        Context context2 = context;
        if (TextUtils.isEmpty(str5)) {
            logEvent(context, str, null);
            if (z2) {
                logEvent(context2, StringDecoder.decode("", ""), null);
                return;
            }
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(str5, str6);
        logEvent(context, str, bundle);
        if (z2) {
            Bundle bundle2 = new Bundle();
            bundle2.putString(StringDecoder.decode("", ""), truncateValue(str5));
            bundle2.putString(StringDecoder.decode("", ""), truncateValue(str6));
            logEvent(context, StringDecoder.decode("", ""), bundle2);
        }
    }

    @Deprecated
    public static void logArrays(Context context, String str, String[] strArr, Object[] objArr) {
        String str2 = str;
        Context context2 = context;
        if (context2 != null && isEnabled(context)) {
            try {
                Bundle bundle = new Bundle();
                if (objArr != null) {
                    if (strArr != null) {
                        int i = 0;
                        while (i < strArr.length) {
                            if (objArr[i] instanceof String) {
                                bundle.putString(truncateName(strArr[i]), truncateValue((String) objArr[i]));
                            } else if (objArr[i] instanceof Long) {
                                bundle.putLong(truncateName(strArr[i]), ((Long) objArr[i]).longValue());
                            }
                            i++;
                        }
                    }
                }
                FirebaseAnalytics instance = FirebaseAnalytics.getInstance(context2);
                String truncateName = truncateName(str2);
                instance.logEvent(truncateName, bundle);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    @Deprecated
    public static void logPair(Context context, String str, String str2) {
        logArrays(context, StringDecoder.decode("", ""), new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")}, new String[]{str, str2});
    }

    private static int enabledState = -1;

    private static boolean isEnabled(Context context) {
        if (enabledState == -1) {
            enabledState = PrefsReader.getInt(context, StringDecoder.decode("", ""), 1);
        }
        return enabledState == 1;
    }

    private static String truncateName(String str) {
        if (str == null) {
            return null;
        }
        return str.substring(0, Math.min(40, str.length()));
    }

    private static String truncateValue(String str) {
        if (str == null) {
            return null;
        }
        return str.substring(0, Math.min(100, str.length()));
    }
}
