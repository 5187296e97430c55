/*
 * Holds one reason's text, mutable selection flag, tag, icon and rank.
 */
package app.reason

data class ReasonType(
        val content: String?,
        var selected: Boolean = false,
        val tag: String = "",
        val icon: Int = -1,//图标
        val rank: Int = 0)//等级权重
