/*
 * Small helpers for resource versions. stripPrefix removes a fixed prefix from a URI and returns
 * "" when the prefix is absent or the input is empty. readVersion reads a version JSON asset under
 * parentPath, stores its text synchronously in prefs and returns its version. On any failure,
 * readVersion stores "" and returns -1.
 */
package app.config;

import app.base.StringDecoder;
import app.support.PrefsHelper;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

public class VersionUtils {
    public static String stripPrefix(String resourceUri) {
        if (TextUtils.isEmpty(resourceUri)) {
            return "";
        }
        if (resourceUri.indexOf(StringDecoder.decode("", "")) == 0) {
            return resourceUri.substring(StringDecoder.decode("", "").length(), resourceUri.length());
        }
        return "";
    }

    public static int readVersion(Context context, String parentPath) {
        try {
            JSONObject version = FileUtils.loadJsonAsset(context, parentPath + File.separator + StringDecoder.decode("", ""), false);
            int appver = version.getInt(StringDecoder.decode("", ""));
            String str = version.toString();
            PrefsHelper.putStringSync(context, StringDecoder.decode("", ""), str);
            return appver;
        } catch (Exception e) {
            e.printStackTrace();
        }
        PrefsHelper.putStringSync(context, StringDecoder.decode("", ""), "");
        return -1;
    }
}
