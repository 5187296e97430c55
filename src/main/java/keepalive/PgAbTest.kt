/*
 * Resolves which A/B variant of the guide applies and returns the matching pair of strings, using
 * two parallel tracks (normal and killed), each with its own config key, defaults and caches. A
 * track first loads its PgAbData from a JSON config stored in preferences, or from defaults. It
 * then reads an English-only variant value when firstAbApplied is set and the locale is English;
 * otherwise it reads a first-level value stored under firstAbKey. These results stay cached in the
 * object's fields until resetPgAbTestData clears them, so a changed stored config is not seen
 * before that reset. The text methods map the chosen value either to local string resources or, on
 * the English path, to fields of the stored JSON.
 */
package keepalive

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.base.StringDecoder
import prefs.PrefsReader
import app.util.AppSettings
import app.util.LocaleUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * PG 引导 A/B 测试配置与解析
 * 分常规与 killed 两套配置：解析远程配置、获取 A/B 值以及对应的文案数组（含英语分支）。
 */
object PgAbTest {

    /**
     * Normal-track cache; null means not loaded yet. getAbData fills it.
     */
    private var normalAbData: PgAbData? = null

    /** 保活A/B对比test 引导设计，文字/按钮内容测试 */
    private var killedAbData: PgAbData? = null

    /**
     * Cached normal first-level value. After the first read it is returned for any abKey argument,
     * and debug overrides are written into it, so an override persists until resetPgAbTestData.
     */
    private var firstAbValue: String? = null

    private var killedFirstAbValue: String? = null

    private val tag = StringDecoder.decode("", "")

    private val ab_config_key = StringDecoder.decode("", "")

    private val first_ab_default_key = StringDecoder.decode("", "")

    private val eng_ab_default_key = StringDecoder.decode("", "")

    private val killed_ab_config_key = StringDecoder.decode("", "")

    private val killed_first_ab_default_key = StringDecoder.decode("", "")

    private val killed_eng_ab_default_key = StringDecoder.decode("", "")

    private val pg_extra_config_key = StringDecoder.decode("", "")

    private val pg_extra_flag_key = StringDecoder.decode("", "")

    /**
     * Evaluated once, so a later change in AppSettings.isNotRestricted does not switch logging on
     * or off.
     */
    private val debugLog: Lazy<Boolean> = lazy { AppSettings.isNotRestricted() }

    private fun isDebugLog(): Boolean = debugLog.value

    /**
     * 清空内存缓存的配置
     */
    fun resetPgAbTestData() {
        // Clears both tracks together; the next call to any getter reloads from preferences.
        normalAbData = null
        killedAbData = null
        firstAbValue = null
        killedFirstAbValue = null
    }

    /**
     * 创建 killed 默认数据
     */
    private fun createKilledDefaultData(): PgAbData = PgAbData(
        killed_first_ab_default_key,
        false,
        killed_eng_ab_default_key
    )

    /**
     * 创建普通默认数据
     */
    private fun createNormalDefaultData(): PgAbData = PgAbData(
        first_ab_default_key,
        false,
        eng_ab_default_key
    )

    /**
     * 解析 A/B 配置 JSON
     */
    private fun parseAbData(remoteConfig: String, isKilled: Boolean): PgAbData {
        // Starts from the track's defaults, so a config without the marker key, with missing
        // fields, or with malformed JSON (JSONException is caught) returns defaults. For example,
        // unparseable text yields firstAbApplied false plus the default keys.
        val baseData = if (isKilled) createKilledDefaultData() else createNormalDefaultData()
        try {
            val jsonObject = JSONObject(remoteConfig)
            if (isKilled) {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    baseData.firstAbKey = jsonObject.optString(
                        StringDecoder.decode("", ""),
                        killed_first_ab_default_key
                    )
                    baseData.engAbKey = jsonObject.optString(
                        StringDecoder.decode("", ""),
                        killed_eng_ab_default_key
                    )
                    baseData.firstAbApplied = jsonObject.optBoolean(StringDecoder.decode("", ""), false)
                }
            } else {
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    baseData.firstAbKey = jsonObject.optString(StringDecoder.decode("", ""), first_ab_default_key)
                    baseData.engAbKey = jsonObject.optString(StringDecoder.decode("", ""), eng_ab_default_key)
                    baseData.firstAbApplied = jsonObject.optBoolean(StringDecoder.decode("", ""), false)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return baseData
    }

    /**
     * 常规：获取A/B测试实体（带缓存）
     */
    private fun getAbData(context: Context): PgAbData {
        // An empty stored config uses the defaults without parsing. The result is cached, even
        // when it is the defaults.
        if (normalAbData == null) {
            val remoteConfig = PrefsReader.getString(context, ab_config_key, "")
            if (isDebugLog()) {
                Log.d(tag, "getPgAbData: remote=$remoteConfig")
            }
            normalAbData = if (remoteConfig == "") createNormalDefaultData()
            else parseAbData(remoteConfig!!, isKilled = false)
        }
        return normalAbData!!
    }

    /**
     * 常规：获取一级A/B配置字段value（带缓存）
     */
    private fun getFirstAbValue(context: Context, abKey: String): String {
        // Only the first call reads preferences. When tracking is enabled, both debug flags are
        // checked on every call, and B is applied after A, so B wins when both are set.
        if (firstAbValue == null) {
            firstAbValue = PrefsReader.getString(context, abKey, "")
            if (isDebugLog()) {
                Log.d(tag, "getPgFirstAbValue: 在线firstAbValue=$firstAbValue")
            }
        }
        // 使用调试设置的值覆盖
        if (AppSettings.isTrackingEnabled()) {
            val debugAbValueA = AppSettings.boolPref(context, StringDecoder.decode("", ""), null, false)
            val debugAbValueB = AppSettings.boolPref(context, StringDecoder.decode("", ""), null, false)
            if (isDebugLog()) {
                Log.d(tag, "getPgFirstAbValue: 使用debug的值, A=$debugAbValueA$debugAbValueB")
            }
            if (debugAbValueA) {
                firstAbValue = StringDecoder.decode("", "")
            }
            if (debugAbValueB) {
                firstAbValue = StringDecoder.decode("", "")
            }
        }
        return firstAbValue!!
    }

    /**
     * Killed：获取A/B测试实体（带缓存）
     */
    private fun getKilledAbData(context: Context): PgAbData {
        // Mirrors getAbData, but uses the killed config key, defaults and cache.
        if (killedAbData == null) {
            val remoteConfig = PrefsReader.getString(context, killed_ab_config_key, "")
            if (isDebugLog()) {
                Log.d(tag, "getPgKilledAbData: remote=$remoteConfig")
            }
            killedAbData = if (remoteConfig == "") createKilledDefaultData()
            else parseAbData(remoteConfig!!, isKilled = true)
        }
        return killedAbData!!
    }

    /**
     * Killed：获取一级A/B配置字段value（带缓存）
     */
    private fun getKilledFirstAbValue(context: Context, firstAbKey: String): String {
        // Mirrors getFirstAbValue with the killed cache, and has the same override order and
        // persistence.
        if (killedFirstAbValue == null) {
            killedFirstAbValue = PrefsReader.getString(context, firstAbKey, "")
            if (isDebugLog()) {
                Log.d(tag, "getPgKilledFirstAbValue: 在线firstAbValue=$killedFirstAbValue")
            }
        }
        // 使用调试设置的值覆盖
        if (AppSettings.isTrackingEnabled()) {
            val debugAbValueA = AppSettings.boolPref(context, StringDecoder.decode("", ""), null, false)
            val debugAbValueB = AppSettings.boolPref(context, StringDecoder.decode("", ""), null, false)
            if (isDebugLog()) {
                Log.d(tag, "getPgKilledFirstAbValue: 使用debug的值, A=$debugAbValueA$debugAbValueB")
            }
            if (debugAbValueA) {
                killedFirstAbValue = StringDecoder.decode("", "")
            }
            if (debugAbValueB) {
                killedFirstAbValue = StringDecoder.decode("", "")
            }
        }
        return killedFirstAbValue!!
    }

    /**
     * 获取最终的A/B配置字段value（常规或 killed）
     */
    fun getAbValue(context: Context, isKilled: Boolean): String {
        // The isKilled flag picks the track. Both branches replace an empty value with a fixed
        // fallback before returning.
        val abData = if (isKilled) getKilledAbData(context) else getAbData(context)
        if (isDebugLog()) {
            Log.d(tag, (if (isKilled) "getKilledAbValue" else "getAbValue") + ": isEnglish=${LocaleUtils.isEnglishLanguage(context)}")
        }
        // The English path needs both firstAbApplied and an English locale. With firstAbApplied
        // true but a non-English locale, the first-level path is used.
        return if (abData.firstAbApplied && LocaleUtils.isEnglishLanguage(context)) {
            val engAbValue = PrefsReader.getString(context, abData.engAbKey, "")
            if (isDebugLog()) {
                Log.d(tag, (if (isKilled) "getKilledAbValue" else "getAbValue") + ": engAbValue=" + engAbValue)
            }
            if (TextUtils.isEmpty(engAbValue)) StringDecoder.decode("", "")
            else engAbValue!!
        } else {
            val firstAbKey = abData.firstAbKey
            val firstAbValue = if (isKilled) getKilledFirstAbValue(context, firstAbKey)
            else getFirstAbValue(context, firstAbKey)
            if (isDebugLog()) {
                Log.d(tag, (if (isKilled) "getKilledAbValue" else "getAbValue") + ": firstAbValue=" + firstAbValue)
            }
            if (TextUtils.isEmpty(firstAbValue)) StringDecoder.decode("", "")
            else firstAbValue
        }
    }

    /**
     * Killed：当前的文案数组（英语用户取远程配置，否则按一级A/B值取本地文案）
     */
    fun getKilledTextArray(context: Context): Array<String> {
        // The result starts as two empty strings, which are returned when no branch produces text:
        // empty engAbValue, a config that does not contain it, a JSON error, or a first-level
        // value matching neither known variant.
        val abData = getKilledAbData(context)
        var result = arrayOf("", "")
        if (abData.firstAbApplied && LocaleUtils.isEnglishLanguage(context)) {
            val engAbValue = PrefsReader.getString(context, abData.engAbKey, "")
            if (isDebugLog()) {
                Log.d(tag, "getPgKilledTextArray: engAbValue=$engAbValue")
            }
            if (!TextUtils.isEmpty(engAbValue)) {
                val remoteConfig = PrefsReader.getString(context, killed_ab_config_key, "")
                if (isDebugLog()) {
                    Log.d(tag, "getPgKilledTextArray: remote=$remoteConfig")
                }
                // A raw substring test on the config text skips parsing when the variant value is
                // not mentioned at all.
                if (!TextUtils.isEmpty(remoteConfig) && remoteConfig!!.contains(engAbValue!!)) {
                    try {
                        val jsonObject = JSONObject(remoteConfig)
                        val textArray0 = arrayOf("", "")
                        // The fields are looked up by the variant value; a missing field gives an
                        // empty string.
                        textArray0[0] = jsonObject.optString(engAbValue + "", "")
                        textArray0[1] = jsonObject.optString(engAbValue + "", "")
                        return textArray0
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            val firstAbValue = getKilledFirstAbValue(context, abData.firstAbKey)
            if (isDebugLog()) {
                Log.d(tag, "getPgKilledTextArray: firstAbValue=$firstAbValue")
            }
            // The first variant builds its second string by concatenating one resource, ". ", and
            // a formatted resource that takes another resource as its argument.
            if (TextUtils.equals(StringDecoder.decode("", ""), firstAbValue)) {
                result = arrayOf("", "")
                result[0] = context.getString(2131886614)
                result[1] = context.getString(2131887077)
                result[1] += ". "
                result[1] += context.getString(2131887076, context.getString(2131886197))
                return result
            } else if (TextUtils.equals(StringDecoder.decode("", ""), firstAbValue)) {
                result = arrayOf("", "")
                result[0] = context.getString(2131887393)
                result[1] = context.getString(2131887392)
                return result
            }
        }
        return result
    }

    /**
     * 常规：当前的文案数组（英语用户取远程配置，否则按一级A/B值取本地文案）
     */
    fun getTextArray(context: Context): Array<String> {
        // Same flow as getKilledTextArray, but on the normal track, with its own resources and
        // without the joined sentence.
        val abData = getAbData(context)
        var result = arrayOf("", "")
        if (isDebugLog()) {
            Log.d(tag, "getPgTextArray: isEnglish=${LocaleUtils.isEnglishLanguage(context)}")
        }
        if (abData.firstAbApplied && LocaleUtils.isEnglishLanguage(context)) {
            val engAbValue = PrefsReader.getString(context, abData.engAbKey, "")
            if (isDebugLog()) {
                Log.d(tag, "getPgTextArray: engAbValue=$engAbValue")
            }
            if (!TextUtils.isEmpty(engAbValue)) {
                val remoteConfig = PrefsReader.getString(context, ab_config_key, "")
                if (isDebugLog()) {
                    Log.d(tag, "getPgTextArray: remote=$remoteConfig")
                }
                if (!TextUtils.isEmpty(remoteConfig) && remoteConfig!!.contains(engAbValue!!)) {
                    try {
                        val jsonObject = JSONObject(remoteConfig)
                        val textArray0 = arrayOf("", "")
                        textArray0[0] = jsonObject.optString(engAbValue + "", "")
                        textArray0[1] = jsonObject.optString(engAbValue + "", "")
                        return textArray0
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            val firstAbValue = getFirstAbValue(context, abData.firstAbKey)
            if (isDebugLog()) {
                Log.d(tag, "getPgTextArray: firstAbValue=$firstAbValue")
            }
            // In this variant the second string is a formatted resource with another resource as
            // its argument.
            if (TextUtils.equals(StringDecoder.decode("", ""), firstAbValue)) {
                result = arrayOf("", "")
                result[0] = context.getString(2131887077)
                result[1] = context.getString(2131887076, context.getString(2131886197))
                return result
            } else if (TextUtils.equals(StringDecoder.decode("", ""), firstAbValue)) {
                if (isDebugLog()) {
                    Log.d(tag, StringDecoder.decode("", ""))
                }
                result = arrayOf("", "")
                result[0] = context.getString(2131887077)
                result[1] = context.getString(2131886221)
                return result
            }
        }
        // Reached when no variant matched, so it is still the initial pair of empty strings.
        return result
    }
}
