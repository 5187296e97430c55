/*
 * Base for ad loaders that load with a callback and report readiness, and that size a
 * LoadingDialog from a per-key count in JSON settings. The count comes from the attached
 * PromoView's JSON when it has any, otherwise from stored preferences. The public override fields
 * can then replace it.
 */
package ads.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import prefs.PrefsReader;

import ads.view.LoadingDialog;
import ads.view.PromoView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdLoader2 extends AdProvider {
    /**
     * Callback for ad loading
     */
    public interface LoadCallback {
        void onResult(boolean success);
    }

    /**
     * Takes effect only together with an overrideValue above zero.
     */
    public boolean overrideEnabled = false;
    public int overrideValue = -1;
    public PromoView config = null;

    public abstract void loadWithCallback(Activity activity, LoadCallback callback);

    public abstract boolean isReady();

    /**
     * Returns null when the configured count is zero or negative, so callers must handle a missing
     * dialog.
     */
    protected LoadingDialog createAdForKey(Context context, String key, String configName, String payloadKey) {
        int keyValue = getConfiguredCount(context, key, configName, payloadKey);
        if (keyValue > 0) {
            return new LoadingDialog(context, keyValue, config);
        }
        return null;
    }

    /**
     * Reads a nested object named configName and returns its int under key, or 0. Example:
     * config.json {"home":{"splash":3}} with configName "home" and key "splash" gives 3. If
     * configName is absent from config.json, getJSONObject throws, the catch logs it and the value
     * stays 0. An empty key skips all reading. A positive override still applies, so
     * overrideEnabled with overrideValue 5 returns 5 even then.
     */
    public int getConfiguredCount(Context context, String key, String configName, String payloadKey) {
        int value = 0;
        try {
            if (!TextUtils.isEmpty(key)) {
                String savedJson;
                if (config != null && !TextUtils.isEmpty(config.json)) {
                    JSONObject obj = new JSONObject(config.json);
                    savedJson = obj.getJSONObject(configName).toString();
                } else {
                    if (!TextUtils.isEmpty(payloadKey)) {
                        savedJson = PrefsReader.getPrefFromStore(context, payloadKey, configName, "");
                    } else {
                        savedJson = PrefsReader.getPref(context, configName, "");
                    }
                }
                if (!TextUtils.isEmpty(savedJson)) {
                    JSONObject item = new JSONObject(savedJson);
                    value = item.optInt(key, 0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (overrideEnabled) {
            if (overrideValue > 0) {
                value = overrideValue;
            }
        }
        return value;
    }
}
