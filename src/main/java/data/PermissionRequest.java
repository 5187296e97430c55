/*
 * Gathers the app's package, language and version code with the phone's manufacturer, brand, model
 * and SDK level, and turns them into the JSON text sent to the guide server.
 */
package data;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the guide server is asked: the app, the language and the phone the config is for.
 */
public class PermissionRequest {
    public final String packageName;
    public final String language;
    public final int versionCode;

    public PermissionRequest(Context context, String packageName, String language) {
        this.packageName = packageName;
        this.language = language;
        // The version code is read for the running app's own package, not for the packageName
        // argument, so the two may name different apps.
        this.versionCode = guide.AssetReader.getVersionCode(context, context.getPackageName());
    }

    public String toJson() {
        try {
            return new JSONObject()
                    .put("package", packageName)
                    .put("lang", language)
                    .put("version", versionCode)
                    .put("manufacturer", Build.MANUFACTURER)
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("sdk", Build.VERSION.SDK_INT)
                    .toString();
        } catch (JSONException e) {
            // JSONObject.put declares JSONException; if it is thrown, the request becomes an empty
            // object.
            return "{}";
        }
    }
}
