/*
 * Reads one JSON object from an app asset and builds a HeartRateGroup list from one of two arrays
 * in it, chosen by the hasData flag. loadGroups picks the array and handles caching, while
 * parseGroups turns each group object and its nested zone array into HeartRateGroup and
 * HeartRateZoneEntry values. Each flag value has its own cache field, so the two lists are loaded
 * and stored independently and the asset is read once for each.
 */
package heartrate.advice

import zone.HeartRateGroup
import zone.HeartRateZoneEntry
import android.content.Context
import app.base.StringDecoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * 分组数据加载器 - 用于加载和管理心率分组数据
 *
 * - 从 assets 加载 JSON 文件
 * - 支持主分组和次分组两种类型
 * - 支持内存缓存机制
 * - 返回 HeartRateGroup 列表
 */
object GroupLoader {
    private val assetFile = StringDecoder.decode("", "")  // 资源文件名
    private var cachedPrimaryGroups: List<HeartRateGroup>? = null
    private var cachedSecondaryGroups: List<HeartRateGroup>? = null

    /**
     * 加载分组数据
     * 支持内存缓存，缓存非空时直接返回
     *
     * @param hasData true 返回主分组，false 返回次分组
     * @return HeartRateGroup 列表；解析出错时打印堆栈跟踪，返回空列表
     */
    fun loadGroups(context: Context, hasData: Boolean): List<HeartRateGroup> {
        // Only a non-empty cached list is reused. An empty result, such as one from a failed
        // parse, is still stored, but the next call reads and parses the asset again.
        val cachedGroups = if (hasData) cachedPrimaryGroups else cachedSecondaryGroups
        // 检查内存缓存
        if (cachedGroups != null && cachedGroups.isNotEmpty()) {
            return cachedGroups
        }

        val jsonText = context.assets.open(assetFile).bufferedReader().use { it.readText() }
        val groups = mutableListOf<HeartRateGroup>()

        try {
            val jsonObject = JSONObject(jsonText)
            // optJSONArray yields null when the key is absent or is not an array. Passing that
            // null to parseGroups fails its non-null parameter check inside the try, so the method
            // then returns and caches an empty list.
            val groupArray = if (hasData) {
                jsonObject.optJSONArray(StringDecoder.decode("", ""))
            } else {
                jsonObject.optJSONArray(StringDecoder.decode("", ""))
            }

            val loadedGroups = parseGroups(groupArray)
            groups.addAll(loadedGroups)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 缓存结果
        if (hasData) {
            cachedPrimaryGroups = groups
        } else {
            cachedSecondaryGroups = groups
        }

        return groups
    }

    /**
     * 解析JSON数组为心率分组列表
     * 每个分组包含两个整数字段和一个区域数组
     *
     * @param groupArray JSON数组，包含所有分组数据
     * @return HeartRateGroup 列表
     */
    fun parseGroups(groupArray: JSONArray): List<HeartRateGroup> {
        val groups = mutableListOf<HeartRateGroup>()

        for (i in 0 until groupArray.length()) {
            // optJSONObject gives null for an element that is not an object, and the next call on
            // it then throws. parseGroups catches nothing, so such errors reach its caller, which
            // in loadGroups is the surrounding try.
            val groupObj = groupArray.optJSONObject(i)
            val zonesArray = groupObj.optJSONArray(StringDecoder.decode("", ""))
            val zones = mutableListOf<HeartRateZoneEntry>()

            // 解析每个区域
            for (j in 0 until zonesArray.length()) {
                val zoneObj = zonesArray.optJSONObject(j)
                // optInt gives 0 for a missing or non-numeric field, so a zone lacking a field
                // still produces an entry with that value set to 0.
                zones.add(
                    HeartRateZoneEntry(
                        minPercent = zoneObj.optInt(StringDecoder.decode("", "")),
                        maxPercent = zoneObj.optInt(StringDecoder.decode("", "")),
                        colorIndex = zoneObj.optInt(StringDecoder.decode("", ""))
                    )
                )
            }

            // 创建分组
            groups.add(
                HeartRateGroup(
                    id = groupObj.optInt(StringDecoder.decode("", "")),
                    name = groupObj.optInt(StringDecoder.decode("", "")),
                    zones = zones
                )
            )
        }

        return groups
    }
}
