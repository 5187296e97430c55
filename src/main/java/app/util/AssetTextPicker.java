/*
 * Picks one text entry from a per-language JSON asset for a numbered message slot. pickString
 * parses the asset once per language code and caches it. It maps the slot index to an array key
 * through MESSAGES, then chooses an element either in per-slot round-robin order or by a
 * randomized scan governed by fields in the element. usedIds and rotationIndex are static and
 * shared across calls, so a pick depends on earlier calls until clearUsedIds empties usedIds.
 */
package app.util;

import app.decode.NativeDecoder;
import app.base.StringDecoder;
import app.chart.RandomSource;
import app.constants.Constants;
import app.speech2.TtsSettings;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AssetTextPicker {

    /**
     * Afterwards every slot counts as not yet served, which changes which flagged entries the
     * random scan accepts.
     */
    public static void clearUsedIds() {
        usedIds.clear();
    }

    /**
     * pickString parses the returned text as a JSON object; if that parse fails, the call logs and
     * returns "".
     */
    public static String readAsset(AssetManager am, String fileName) {
        return NativeDecoder.readAllJson(am, fileName);
    }

    /**
     * Language code for which pickString skips key remapping; for any other language,
     * KEY_FALLBACK_A becomes KEY_FALLBACK_B and KEY_FALLBACK_C becomes KEY_DEFAULT.
     */
    private static final String KEY_LANGUAGE = StringDecoder.decode("", "");
    private static final String KEY_FALLBACK_A = StringDecoder.decode("", "");
    private static final String KEY_FALLBACK_B = StringDecoder.decode("", "");
    private static final String KEY_FALLBACK_C = StringDecoder.decode("", "");
    private static final String KEY_DEFAULT = StringDecoder.decode("", "");

    /**
     * Per slot index, the next array position for sequential picking; it wraps to 0 when it
     * reaches the array length.
     */
    private static Map<Integer, Integer> rotationIndex = new HashMap<>();

    /**
     * Slot indexes already served; each call that gets past the array lookup adds its index, even
     * when the scan found nothing.
     */
    private static Set<Integer> usedIds = new HashSet<>();

    /**
     * The parsed asset and the language it belongs to, reloaded only when the language code
     * changes or nothing is cached yet.
     */
    private static JSONObject cachedJson = null;
    private static String cachedLanguage = null;

    /**
     * Key table read by position: pickString uses it to turn a slot index into an array name and
     * resType into the value an element's rule field must match.
     */
    public static final String[] MESSAGES = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };

    /**
     * Out-of-range indexes, including negatives, give "" rather than throwing; in pickString an
     * empty resType key turns off the fixed-rule match.
     */
    public static String getMessageAt(int index) {
        if (index >= 0 && index < MESSAGES.length) {
            return MESSAGES[index];
        }
        return "";
    }

    /**
     * Returns "" when the asset can't be parsed, the array is missing or empty, or no scanned
     * element qualifies; JSON errors are logged and swallowed.
     */
    public static String pickString(Context context, int resType, int index) {
        String language = LocaleUtils.getLanguageCode(context);
        AssetManager am = context.getAssets();
        String json = "";

        String item = "";
        try {
            JSONObject ret = cachedJson;
            // The cache fields are written only after parsing succeeds, so a failed load leaves
            // the previous language's data in place.
            if (!language.equals(cachedLanguage) || cachedJson == null) {
                json = readAsset(am, StringDecoder.decode("", "") + language);
                ret = new JSONObject(json);
                cachedLanguage = language;
                cachedJson = ret;
            }
            String pickLang = getMessageAt(index);

            if (!language.equals(KEY_LANGUAGE)) {
                if(pickLang.equals(KEY_FALLBACK_A)){
                    pickLang = KEY_FALLBACK_B;
                }else  if(pickLang.equals(KEY_FALLBACK_C)){
                    pickLang = KEY_DEFAULT;
                }
            }

            // optJSONArray gives null for a missing key or a non-array value, and both are handled
            // like an empty array.
            JSONArray jsonArray = ret.optJSONArray(pickLang);
            if(jsonArray==null||jsonArray.length()==0){
                Log.d(StringDecoder.decode("", ""),StringDecoder.decode("", "")+pickLang+StringDecoder.decode("", "")+ret);
                return "";
            }

            String arrayKey = getMessageAt(resType);
            int randomIndex = 0;

            int count = jsonArray.length();

            // The start position is uniform in [0, count); trendInt then fixes whether the scan
            // walks forward or backward from there.
            randomIndex = RandomSource.getInstance().nextInt(count);

            boolean trend = RandomSource.getInstance().nextBoolean();
            int trendInt = trend ? 1:-1;
            // Slot 0 always starts its scan at the first element; sequential mode overwrites this
            // start anyway.
            if(index==0){
                randomIndex=0;
            }

            // Caps the random scan at one visit per element; if the scan stops at the first
            // element, iterations is count - 1, so the logged count - iterations is 1.
            int iterations = count;

            //按顺序轮换
            if (Constants.sequentialPick && TtsSettings.getInstance().rotationEnabled) {
                Integer currentIndex = rotationIndex.get(index);
                if (currentIndex == null) currentIndex = 0;
                int pickIndex = currentIndex;

                currentIndex += 1;
                if (currentIndex >= iterations) currentIndex = 0;
                rotationIndex.put(index, currentIndex);
                randomIndex = pickIndex;

                // An element may be a plain string or a JSON-encoded object; an object yields one
                // of its fields, and anything else is used as it is.
                String raw = jsonArray.getString(randomIndex);
                JSONTokener tokener = new JSONTokener(raw);
                Object nextValue = tokener.nextValue();
                if (nextValue instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) nextValue;
                    item = jsonObj.getString(StringDecoder.decode("", ""));
                } else {
                    item = raw;
                }
            } else {
                //随机播放策略
                while (iterations-- > 0) {
                    // One step from an in-range value needs only one wrap; with count 4, stepping
                    // back from 0 gives -1, which becomes 3.
                    if (randomIndex < 0) randomIndex = count + randomIndex;
                    else if (randomIndex >= count) randomIndex = randomIndex - count;

                    String raw = jsonArray.getString(randomIndex);
                    JSONObject jsonObj = null;
                    // An empty or non-object element ends the scan at once and is returned, so an
                    // array of plain strings always yields the element at the start position.
                    Object nextValue = (!TextUtils.isEmpty(raw)) ? new JSONTokener(raw).nextValue() : null;
                    if (nextValue instanceof JSONObject) jsonObj = (JSONObject) nextValue;
                    if (jsonObj == null) {
                        item = raw;
                        break;
                    }
                    //固定播放规则优先
                    if (!TextUtils.isEmpty(arrayKey) && jsonObj.optString(StringDecoder.decode("", ""), "").equals(arrayKey)) {
                        item = jsonObj.getString(StringDecoder.decode("", ""));
                        break;
                    } else if (jsonObj.optBoolean(StringDecoder.decode("", ""), false)) {
                        if (!usedIds.contains(index)) {
                            item = jsonObj.getString(StringDecoder.decode("", ""));
                            break;
                        }
                    } else if (jsonObj.optBoolean(StringDecoder.decode("", ""), false)) {
                        if (usedIds.contains(index)) {
                            item = jsonObj.getString(StringDecoder.decode("", ""));
                            break;
                        }
                    } else if (jsonObj.optBoolean(StringDecoder.decode("", ""), false)) {
                        if (!usedIds.contains(index)) {
                            item = jsonObj.getString(StringDecoder.decode("", ""));
                            break;
                        }
                    }
                    // A rejected element is skipped by moving one step in the chosen direction.
                    randomIndex = randomIndex + trendInt;
                }
            }

            // The slot is marked as served after either strategy, so on its next random pick the
            // flag that needs a served slot can match.
            usedIds.add(index);

            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + resType + StringDecoder.decode("", "") + index + StringDecoder.decode("", "") + (count - iterations) + StringDecoder.decode("", "") + item);

        } catch (JSONException e) {
            // Errors from parsing the asset or reading an element end up here, with item still "".
            Log.d(StringDecoder.decode("", ""),StringDecoder.decode("", ""));
            e.printStackTrace();
        }
        return item;
    }
}
