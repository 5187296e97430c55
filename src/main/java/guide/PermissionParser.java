/*
 * Turns guide JSON into a PermissionResponse with two entries, autoStart and protect. Each entry
 * becomes a PermissionInfo, and gets an Intent when it names an action or a class. parse handles a
 * whole reply, and fillResponse takes one entry object directly. isSameDay and formatTime are
 * separate helpers that work in the device's default time zone.
 */
package guide;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import data.PermissionInfo;
import data.PermissionResponse;

/**
 * Reads the guide config. A server reply is {"code":200,"data":{entry}}; the bundled asset maps
 * manufacturer names to entries. An entry holds "autoStart" and "protect", each with
 * intentType, action, package, class, data ("%s" stands for the app's package), tag, guideUrl,
 * text, guide and status.
 */
public class PermissionParser {

    /** A missing or broken reply gives code -1 and no entries. */
    public static PermissionResponse parse(Context context, String json) {
        PermissionResponse response = new PermissionResponse();
        // -1 stays when the text is empty, when it isn't a JSON object, or when the object has no
        // code.
        response.code = -1;
        if (TextUtils.isEmpty(json)) {
            return response;
        }
        try {
            JSONObject root = new JSONObject(json);
            response.code = root.optInt("code", -1);
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                // With no data object the code is kept, but neither entry is filled.
                fillResponse(context, response, data);
            }
        } catch (Exception e) {
            // An exception after the code was read leaves that code in place.
            e.printStackTrace();
        }
        return response;
    }

    public static void fillResponse(Context context, PermissionResponse response, JSONObject entry) {
        response.autoStart = readInfo(context, entry.optJSONObject("autoStart"), PermissionInfo.TYPE_AUTO_START);
        response.protect = readInfo(context, entry.optJSONObject("protect"), PermissionInfo.TYPE_PROTECT);
    }

    /**
     * A missing section gives null, so each entry must be null-checked by its reader.
     */
    private static PermissionInfo readInfo(Context context, JSONObject json, int type) {
        if (json == null) {
            return null;
        }
        PermissionInfo info = new PermissionInfo(type);
        info.intentType = json.optInt("intentType", 0);
        info.tag = json.optString("tag", "");
        info.guideUrl = json.optString("guideUrl", "");
        info.text = json.optString("text", "");
        info.guide = json.optBoolean("guide", false);
        info.status = json.optInt("status", 0);
        String action = json.optString("action", "");
        String pkg = json.optString("package", "");
        String cls = json.optString("class", "");
        // An Intent is built only when an action or a class is given; a package alone builds none.
        if (!TextUtils.isEmpty(action) || !TextUtils.isEmpty(cls)) {
            Intent intent = TextUtils.isEmpty(action) ? new Intent() : new Intent(action);
            // The component is set only when both package and class are present. A class without a
            // package gives an Intent with no action and no component.
            if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(cls)) {
                intent.setComponent(new ComponentName(pkg, cls));
            }
            String data = json.optString("data", "");
            if (!TextUtils.isEmpty(data)) {
                // The app's package name fills the %s before the result is parsed as a URI.
                intent.setData(Uri.parse(String.format(data, context.getPackageName())));
            }
            info.intent = intent;
        }
        return info;
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Compares year and day of year in the default time zone, so 23:59 and 00:01 the next day
        // count as different days even though they are two minutes apart.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatTime(long time) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device's locale is; a new formatter
        // is made on each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(time));
    }
}
