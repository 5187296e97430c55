/*
 * Builds fixed lists of LevelItem rows for a heart-rate level display. Each row carries a level
 * index, a title string, a highlight colour, a min/max range, a decoded text value and a shared
 * three-colour array. Two builders take their ranges from a six-value array read in pairs, and
 * buildDefaultLevelItems uses hard-coded ranges instead.
 */
package heartrate.advice

import level.LevelItem
import android.content.Context
import app.base.StringDecoder

/**
 * 级别信息构建器
 * 用于构建右侧心率等级列表
 */
internal object LevelBuilder {

    /**
     * 构建级别项列表
     *
     * @param context Android上下文，用于获取字符串资源
     * @param levelValues 各级别的范围值，按 [最小值, 最大值] 成对排列
     * @return 包含4个级别项的列表（第一项重复两次）
     */
    fun buildLevelItems(context: Context, levelValues: IntArray): List<LevelItem> {
        // levelValues must hold at least six values, or the indexing below throws
        // ArrayIndexOutOfBoundsException. Pairs [0,1], [2,3] and [4,5] give the ranges of levels
        // 0, 1 and 2.
        val levelTitleList = mutableListOf<LevelItem>()

        // This first row and the next are identical, so level 0 takes two of the four positions.
        // For example, with levelValues 60,100,101,120,121,200 the rows are level 0 60–100 twice,
        // level 1 101–120, then level 2 121–200.
        levelTitleList.add(
            LevelItem(
                0,
                context.getString(R.string.str_heart_rate_fdtj),
                R.color.color_00DCFF,
                levelValues[0],
                levelValues[1],
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_00DCFF, R.color.color_FF812C, R.color.color_FF3C3C)
            )
        )

        // Same index, title, colour and range as the row above.
        levelTitleList.add(
            LevelItem(
                0,
                context.getString(R.string.str_heart_rate_fdtj),
                R.color.color_00DCFF,
                levelValues[0],
                levelValues[1],
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_00DCFF, R.color.color_FF812C, R.color.color_FF3C3C)
            )
        )

        // Level 1 uses the orange colour, which is the middle entry of the shared colour array.
        levelTitleList.add(
            LevelItem(
                1,
                context.getString(R.string.str_jj),
                R.color.color_FF812C,
                levelValues[2],
                levelValues[3],
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_00DCFF, R.color.color_FF812C, R.color.color_FF3C3C)
            )
        )

        // Level 2 uses the red colour, the last entry of the shared colour array, with the third
        // pair of values as its range.
        levelTitleList.add(
            LevelItem(
                2,
                context.getString(R.string.str_heart_rate_feature_serious),
                R.color.color_FF3C3C,
                levelValues[4],
                levelValues[5],
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_00DCFF, R.color.color_FF812C, R.color.color_FF3C3C)
            )
        )

        return levelTitleList
    }

    /**
     * 构建特殊模式的级别项列表
     *
     * @param context Android上下文，用于获取字符串资源
     * @param levelValues 各级别的范围值，按 [最小值, 最大值] 成对排列
     * @return 包含7个级别项的列表
     */
    fun buildSpecialLevelItems(context: Context, levelValues: IntArray): List<LevelItem> {
        // The six values are read into locals before any row is built, so fewer than six values
        // fail here before the list is filled. The seven rows are three copies of level 0 with
        // pair [0,1], two of level 1 with pair [2,3], and two of level 2 with pair [4,5].
        val levelTitleList = mutableListOf<LevelItem>()

        val fdtj = levelValues[0]
        val fdtjMax = levelValues[1]
        val specialValue1 = levelValues[2]
        val specialValue2 = levelValues[3]
        val specialValue3 = levelValues[4]
        val specialValue4 = levelValues[5]

        // First of three identical level-0 rows.
        levelTitleList.add(
            LevelItem(
                0,
                context.getString(2131886748),
                R.color.color_00DCFF,
                fdtj,
                fdtjMax,
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_00DCFF, R.color.color_FF812C, R.color.color_FF3C3C)
            )
        )

        levelTitleList.add(
            LevelItem(
                0,
                context.getString(2131886748),
                R.color.color_00DCFF,
                fdtj,
                fdtjMax,
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_00DCFF, R.color.color_FF812C, R.color.color_FF3C3C)
            )
        )

        levelTitleList.add(
            LevelItem(
                0,
                context.getString(2131886748),
                R.color.color_00DCFF,
                fdtj,
                fdtjMax,
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_00DCFF, R.color.color_FF812C, R.color.color_FF3C3C)
            )
        )

        // First of two identical level-1 rows, which use the general title and the orange colour.
        levelTitleList.add(
            LevelItem(
                1,
                context.getString(R.string.str_general),
                R.color.color_FF812C,
                specialValue1,
                specialValue2,
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_00DCFF, R.color.color_FF812C, R.color.color_FF3C3C)
            )
        )

        levelTitleList.add(
            LevelItem(
                1,
                context.getString(R.string.str_general),
                R.color.color_FF812C,
                specialValue1,
                specialValue2,
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_00DCFF, R.color.color_FF812C, R.color.color_FF3C3C)
            )
        )

        // First of two identical level-2 rows, which take the last value pair and the red colour.
        levelTitleList.add(
            LevelItem(
                2,
                context.getString(2131887837),
                R.color.color_FF3C3C,
                specialValue3,
                specialValue4,
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_00DCFF, R.color.color_FF812C, R.color.color_FF3C3C)
            )
        )

        levelTitleList.add(
            LevelItem(
                2,
                context.getString(2131887837),
                R.color.color_FF3C3C,
                specialValue3,
                specialValue4,
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_00DCFF, R.color.color_FF812C, R.color.color_FF3C3C)
            )
        )

        return levelTitleList
    }

    /**
     * 构建默认模式的级别项列表
     * 范围固定为 1-29、30-69、70-100
     */
    fun buildDefaultLevelItems(context: Context): List<LevelItem> {
        // Unlike the other builders, this one needs no input values. Its colour array runs red,
        // orange, blue, the reverse of the order used above, so level 0 here is red and level 2 is
        // blue.
        val levelTitleList = mutableListOf<LevelItem>()

        // 1-29
        levelTitleList.add(
            LevelItem(
                0,
                context.getString(R.string.str_sleep),
                R.color.color_FF3C3C,
                1,
                29,
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_FF3C3C, R.color.color_FF812C, R.color.color_00DCFF)
            )
        )

        // 30-69
        levelTitleList.add(
            LevelItem(
                1,
                context.getString(2131886970),
                R.color.color_FF812C,
                30,
                69,
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_FF3C3C, R.color.color_FF812C, R.color.color_00DCFF)
            )
        )

        // 70-100
        levelTitleList.add(
            LevelItem(
                2,
                context.getString(2131887252),
                R.color.color_00DCFF,
                70,
                100,
                StringDecoder.decode("", ""),
                intArrayOf(R.color.color_FF3C3C, R.color.color_FF812C, R.color.color_00DCFF)
            )
        )

        // Three rows with the fixed ranges 1–29, 30–69 and 70–100.
        return levelTitleList
    }
}
