/*
 * Splits a delimited string into the floats it holds and tests whether a string counts as a
 * placeholder value.
 */
package heartrate.advice

import app.base.StringDecoder

/**
 * 文本处理辅助类
 * 用于处理占位符检查和文本分割
 */
internal object TextHelper {

    /**
     * 分割字符串为浮点数列表
     *
     * @param str 要分割的字符串
     * @return Float 列表，包含分割后的所有有效数字，无效数字被跳过
     */
    @JvmStatic
    fun splitToFloats(str: String): List<Float> {
        // Pieces that are not numbers are dropped, so pieces "1.5", "abc" and "2" give [1.5, 2.0],
        // and an input with no numeric piece gives an empty list.
        val items = str.split(StringDecoder.decode("", ""))
        val list = mutableListOf<Float>()

        for (item in items) {
            val number = item.toFloatOrNull()
            number?.let { list.add(it) }
        }

        return list
    }

    /**
     * 检查字符串是否为占位符
     *
     * @param str 要检查的字符串
     * @return true 如果字符串是占位符、null 或空字符串，false 否则
     */
    fun isPlaceholder(str: String?): Boolean {
        // The null test sits before isEmpty so that the smart cast makes the isEmpty call valid.
        return str == StringDecoder.decode("", "") ||
               str == StringDecoder.decode("", "") ||
               str == StringDecoder.decode("", "") ||
               str == StringDecoder.decode("", "") ||
               str == StringDecoder.decode("", "") ||
               str == null ||
               str.isEmpty()
    }
}
