package heartrate.advice

import level.BpmInterval
import app.onboarding.getAppContext

/**
 * 区间提供者
 * 支持两种模式：
 *   1. 数据表模式：使用 BpmTable.getTableIntervals
 *   2. 范围模式：使用 BpmTable.getIntervalsForRange
 */
internal object IntervalProvider {

    /**
     * 获取区间列表
     *
     * @param hasTableKey 为 true 时使用数据表模式，否则使用范围模式
     * @param tableKeyValue tableKey 的值
     * @param minBorderValue 最小区间边界（仅范围模式使用）
     * @param maxBorderValue 最大区间边界
     * @return 区间列表
     */
    fun getIntervals(
        hasTableKey: Boolean,
        tableKeyValue: Int,
        minBorderValue: Int,
        maxBorderValue: Int
    ): List<BpmInterval> {
        val context = getAppContext()

        return if (hasTableKey) {
            // 数据表模式
            BpmTable.getTableIntervals(
                context,
                tableKeyValue,
                BpmTable.getTableKey(),
                maxBorderValue
            )
        } else {
            // 范围模式
            BpmTable.getIntervalsForRange(
                context,
                tableKeyValue,
                minBorderValue,
                maxBorderValue
            )
        }
    }
}
