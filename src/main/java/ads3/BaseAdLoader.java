/*
 * Shared state and checks for loaders that walk an AdList one descriptor at a time. Subclasses set
 * request, index, frequencyCapEnabled and placementKey; isCapped gates each load against a daily
 * count that recordImpression raises after a fill, and buildAdInfo reports which entry produced
 * the ad.
 */
package ads3;

import app.base.StringDecoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ads.model.AdPosition;
import ads.policy.DateUtil;
import ads.util.StringResIds;
import config.AdList;
import prefs.PrefsReader;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseAdLoader {

  protected int index = 0;
  protected AdList request;
  protected boolean frequencyCapEnabled = false;
  protected String placementKey = "";

  protected void recordImpression(Context context) {
    if (!frequencyCapEnabled) return;
    SharedPreferences prefs = PrefsReader.getPreferences(context);
    // Read-then-increment of a stored count, reached only when capping is on.
    int current = prefs.getInt(StringDecoder.decode("", ""), 0);
    prefs.edit()
        .putInt(StringDecoder.decode("", ""), current + 1)
        .apply();
  }

  protected boolean isSameApp(Context context) {
    return context.getPackageName().equals(context.getString(StringResIds.negativeResId));
  }

  protected AdPosition buildAdInfo() {
    if (request == null || request.size() == 0) return null;
    JSONArray urls = request.getJsonArray();
    // A position is reported only when the URL array lines up one-to-one with the descriptors.
    if (urls == null || urls.length() != request.size()) return null;

    // nextConfig increments index after handing out an entry, so after the first entry index is 1
    // and pos is 0.
    int pos = index - 1;
    if (pos < 0) return null;
    try {
      return new AdPosition(pos, request.size(), urls.getString(pos));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }


  protected boolean isCapped(Context context) {
    if (!frequencyCapEnabled) return false;

    SharedPreferences prefs = PrefsReader.getPreferences(context);
    long lastDate = prefs.getLong(StringDecoder.decode("", ""), 0);
    long today = System.currentTimeMillis();

    // On a new day the count is reset to zero and today is stored, so the first check of each day
    // passes.
    if (!DateUtil.isSameDay(lastDate, today)) {
      prefs.edit().putInt(StringDecoder.decode("", ""), 0).apply();
      prefs.edit().putLong(StringDecoder.decode("", ""), today).apply();
      return false;
    }

    int fills = prefs.getInt(StringDecoder.decode("", ""), 0);
    return fills >= getFrequencyCap(context);
  }

  private int getFrequencyCap(Context context) {
    // A placement-specific cap wins when a placement is set; both lookups default to 10.
    if (!TextUtils.isEmpty(placementKey)) {
      return PrefsReader.getPlacementInt(context, placementKey, StringDecoder.decode("", ""), 10);
    }
    return PrefsReader.getInt(context, StringDecoder.decode("", ""), 10);
  }
}
