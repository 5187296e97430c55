/*
 * Reads a JSON array from an app asset and turns each object's four integer fields into a
 * HeartRateBand. The list is kept in cachedEntries, so later calls return it without reading the
 * asset again. getAppContext must be able to supply a context by the first call.
 */
package heartrate.advice

import zone.HeartRateBand
import app.base.StringDecoder
import app.onboarding.getAppContext
import org.json.JSONArray

/**
 * 数据加载器 - 用于加载和管理心率配置数据
 *
 * - 从 assets 加载 JSON 文件
 * - 支持内存缓存机制
 * - 返回 HeartRateBand 列表
 */
object EntryLoader {
    private val assetFile = StringDecoder.decode("", "")  // 资源文件名
    private var cachedEntries: List<HeartRateBand>? = null

    /**
     * 加载心率带数据
     * 支持内存缓存，避免重复加载
     *
     * @return HeartRateBand 列表；解析出错时打印堆栈跟踪，返回出错前已解析的数据
     */
    fun loadEntries(): List<HeartRateBand> {
        // 检查内存缓存
        cachedEntries?.let { return it }

        // 从 assets 加载 JSON 文件
        val context = getAppContext()
        // The asset is read outside the try, so a missing or unreadable file throws to the caller
        // and nothing is cached.
        val jsonText = context.assets.open(assetFile).bufferedReader().use { it.readText() }

        val entries = mutableListOf<HeartRateBand>()
        try {
            val jsonArray = JSONArray(jsonText)

            // 解析 JSON 数组
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val start = obj.getInt(StringDecoder.decode("", ""))
                val end = obj.getInt(StringDecoder.decode("", ""))
                val standard = obj.getInt(StringDecoder.decode("", ""))
                val age = obj.getInt(StringDecoder.decode("", ""))

                entries.add(
                    HeartRateBand(
                        ageFrom = start,
                        ageTo = end,
                        standard = standard,
                        age = age
                    )
                )
            }

            // 将所有数据添加两遍
            entries.addAll(entries)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The list is cached even after a parse failure, so a partial or empty result is returned
        // on every later call with no retry. With three valid objects the list holds six bands,
        // the last three repeating the first three in order.
        cachedEntries = entries
        return entries
    }
}
