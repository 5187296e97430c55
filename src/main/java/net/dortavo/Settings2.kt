/*
 * Holds up to SETTINGS_MAX integer settings indexed by id, with a bitmask recording which ids have
 * been set. The getters fall back to defaults for unset ids, and merge copies another instance's
 * set values onto this one.
 */
package net.dortavo

/** 设置通信行为的协议数值 */
class Settings2 {
    /**
     * Bit i is 1 once id i has been set. For example, set(4, 100) turns on bit 0x10.
     */
    private var present = 0
    private val values = IntArray(SETTINGS_MAX)

    /**
     * @param id 必须在 [0..SETTINGS_MAX).
     */
    fun set(id: Int, value: Int): Settings2 {
        if (id < 0 || id >= values.size) {
            return this // 忽略未定义的设置.
        }

        present = present or (1 shl id)
        values[id] = value
        return this
    }

    fun isSet(id: Int): Boolean {
        return present and (1 shl id) != 0
    }

    fun valueAt(id: Int): Int {
        return values[id]
    }

    fun size(): Int {
        // Counts the set bits, so an id that is set more than once still counts once.
        return Integer.bitCount(present)
    }
    val headerTableSize: Int
        get() = if (present and 0x2 != 0) values[1] else -1
    /**
     * Bit 0x10 is id 4. When it is unset there is no limit, which is reported as Int.MAX_VALUE.
     */
    val maxConcurrentStreams: Int
        get() = if (present and 0x10 != 0) values[4] else Int.MAX_VALUE
    /** 初始允许的最大数据长度 */
    val initialWindowSize: Int
        get() = if (present and 0x80 != 0) values[7] else DEFAULT_INITIAL_WINDOW_SIZE
    /** 最大帧大小 */
    fun getMaxFrameSize(defaultValue: Int): Int {
        return if (present and 0x20 != 0) values[5] else defaultValue
    }
    /** 合并配置 */
    fun merge(other: Settings2) {
        // When an id is set in both instances, other's value wins, because set overwrites the
        // stored value.
        for (i in 0 until SETTINGS_MAX) {
            if (!other.isSet(i)) continue
            set(i, other.valueAt(i))
        }
    }

    companion object {
        /** 接收初始的最大数据长度 */
        const val DEFAULT_INITIAL_WINDOW_SIZE = 65535
        const val SETTINGS_MAX = 10
    }
}
