package heartrate.advice

import level.BpmInterval

/**
 * 区间查找器
 * 遍历区间列表，找到包含指定 BPM 值的区间
 */
internal object IntervalFinder {

    /**
     * 查找包含指定 BPM 值的区间
     *
     * @param bpm BPM 值
     * @param intervalList 区间列表
     * @return 包含 BPM 的区间，如果未找到则返回 null
     */
    fun findInterval(bpm: Int, intervalList: List<BpmInterval>): BpmInterval? {
        for (interval in intervalList) {
            if (bpm in interval.min..interval.max) {
                return interval
            }
        }
        return null
    }
}
