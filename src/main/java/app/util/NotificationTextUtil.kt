/*
 * Picks a title and a body text for two kinds of step-goal notifications, near-goal and
 * goal-reached. Each public method first calls canShowNotification, which checks yesterday's step
 * record against the goal and the last ads time; it may set a waiting flag in NotificationState,
 * and then the method returns null. Otherwise the method picks a notification type from the streak
 * input or from a debug-forced value, builds three localized titles and three contents for that
 * type, and picks one of each. The indexes come from a debug-forced pref or from pickTextIndexes,
 * which avoids repeating the last pair stored per type in AppSettings. The result is a two-element
 * array holding the title and the content.
 */
package app.util

import android.content.Context
import app.base.StringDecoder
import app.config2.DateUtil
import app.config2.StepRecordDao
import steptracker.stepcounter.pedometer.R
import java.util.Calendar
import kotlin.random.Random

/**
 * 通知文案工具类
 *
 * 功能：
 * 1. 管理接近目标和达成目标通知的文案
 * 2. 根据用户状态选择不同类型的文案
 * 3. 支持随机选择和防重复机制
 * 4. 支持调试强制指定文案（按类型）
 *
 * 调用方式：
 * 1. NotificationTextUtil.getNearGoalNotificationText(context, remainingSteps, historicalStreak)
 * 2. NotificationTextUtil.getReachGoalNotificationText(context, currentStreakDays)
 */
object NotificationTextUtil {
    // 预置的编码键（当前未被读取）
    private val firstPresetKey = StringDecoder.decode("", "")
    private val secondPresetKey = StringDecoder.decode("", "")
    private val thirdPresetKey = StringDecoder.decode("", "")
    private val fourthPresetKey = StringDecoder.decode("", "")
    private val fifthPresetKey = StringDecoder.decode("", "")
    /**
     * Key of the debug-force switch; isDebugForceEnabled reads it and setDebugForceEnabled writes
     * it, so both public methods see the same setting.
     */
    private val debugForceEnabledKey = StringDecoder.decode("", "")
    private val sixthPresetKey = StringDecoder.decode("", "")


    /**
     * 内部方法 - 根据通知类型构建达成目标文案
     */
    private fun buildType3Texts(context: Context, currentStreakDays: Int): Pair<List<CharSequence>, List<CharSequence>> {
        // The titles take currentStreakDays as their format argument, while the contents take
        // none; with three of each, valid indexes are 0..2 in both lists.
        val title = listOf(
            context.getString(R.string.notification_text_type3_title1, currentStreakDays.toString()),
            context.getString(R.string.notification_text_type3_title2, currentStreakDays.toString()),
            context.getString(R.string.notification_text_type3_title3, currentStreakDays.toString())
        )

        val content = listOf(
            context.getString(R.string.notification_text_type3_content_1),
            context.getString(R.string.notification_text_type3_content_2),
            context.getString(R.string.notification_text_type3_content_3)
        )

        // The first list holds titles and the second holds contents; callers index them separately
        // with the pair returned by pickTextIndexes or getDebugForceCombination.
        return Pair(title, content)
    }

    /**
     * 内部方法 - 从调试设置获取强制指定的文案索引
     *
     * @param context 上下文
     * @param typeKey 通知文案类型
     * @param maxTitleIndex 最大标题索引
     * @param maxContentIndex 最大内容索引
     * @return Pair(titleIndex, contentIndex) 或 null
     */
    private fun getDebugForceCombination(
        context: Context,
        typeKey: Int,
        maxTitleIndex: Int,
        maxContentIndex: Int
    ): Pair<Int, Int>? {
        // The pref key is per type, so type 3 reads "debug_force_notification_combination_3"; a
        // missing pref yields null, which is treated as an empty string and leads straight to the
        // null return.
        val forceCombination = AppSettings.getStringPref(context, "debug_force_notification_combination_$typeKey")
        val forceCombinationStr = forceCombination ?: ""
        if (forceCombinationStr.isNotEmpty()) {
            try {
                val separator = StringDecoder.decode("", "")
                // The value must split into exactly two parts on the decoded separator; any other
                // part count skips the parse and falls through to null without logging.
                val parts = forceCombinationStr.split(separator)
                if (parts.size == 2) {
                    // toInt throws NumberFormatException on non-numeric text; the catch below logs
                    // it and the method then returns null, so a malformed pref never breaks
                    // notification building.
                    val destTitleIndex = parts[0].toInt()
                    val destContentIndex = parts[1].toInt()
                    // Both upper bounds are exclusive. With three titles and three contents, the
                    // input "2" and "3" fails the content check, and the log reports max=2.
                    if (destTitleIndex >= 0 && destTitleIndex < maxTitleIndex &&
                        destContentIndex >= 0 && destContentIndex < maxContentIndex) {

                        if (AppSettings.isNotRestricted()) {
                            DebugLogger.getInstance().log(context,
                                "NotificationTextUtil getDebugForceCombination: type=$typeKey, combination=$destTitleIndex-$destContentIndex")
                        }
                        return Pair(destTitleIndex, destContentIndex)
                    } else {
                        if (AppSettings.isNotRestricted()) {
                            DebugLogger.getInstance().log(context,
                                "NotificationTextUtil getDebugForceCombination: 索引超出边界 titleIndex=$destTitleIndex(max=${maxTitleIndex-1}), contentIndex=$destContentIndex(max=${maxContentIndex-1})")
                        }
                    }
                }
            } catch (e: Exception) {
                if (AppSettings.isNotRestricted()) {
                    DebugLogger.getInstance().log(context,
                        "NotificationTextUtil getDebugForceCombination error: ${e.message}")
                }
            }
        }

        // A null result tells both callers to fall back to the random, non-repeating pick.
        return null
    }



    /**
     * 内部方法 - 根据通知类型构建接近目标文案
     */
    private fun buildType1Texts(context: Context, remainingSteps: Int, historicalStreak: Int): Pair<List<CharSequence>, List<CharSequence>> {
        // Titles are formatted with historicalStreak + 1, so an input of 4 shows "5"; contents are
        // formatted with remainingSteps.
        val title = listOf(
            context.getString(R.string.notification_text_type1_title1, (historicalStreak + 1).toString()),
            context.getString(R.string.notification_text_type1_title2, (historicalStreak + 1).toString()),
            context.getString(R.string.notification_text_type1_title3, (historicalStreak + 1).toString())
        )

        val content = listOf(
            context.getString(R.string.notification_text_type1_content_1, remainingSteps.toString()),
            context.getString(R.string.notification_text_type1_content_2, remainingSteps.toString()),
            context.getString(R.string.notification_text_type1_content_3, remainingSteps.toString())
        )

        return Pair(title, content)
    }



    /**
     * 内部方法 - 根据通知类型构建达成目标文案
     */
    private fun buildType2Texts(context: Context): Pair<List<CharSequence>, List<CharSequence>> {
        // Type 2 strings take no format arguments, so they do not depend on the step or streak
        // inputs.
        val title = listOf(
            context.getString(R.string.notification_text_type2_title1),
            context.getString(R.string.notification_text_type2_title2),
            context.getString(R.string.notification_text_type2_title3)
        )

        val content = listOf(
            context.getString(R.string.notification_text_type2_content_1),
            context.getString(R.string.notification_text_type2_content_2),
            context.getString(R.string.notification_text_type2_content_3)
        )

        return Pair(title, content)
    }


    /**
     * 内部方法 - 根据通知类型构建接近目标文案
     */
    private fun buildType0Texts(context: Context, remainingSteps: Int): Pair<List<CharSequence>, List<CharSequence>> {
        // Type 0 titles carry remainingSteps, but the first content entry is the general
        // notification_title string instead of a type0 content resource.
        val title = listOf(
            context.getString(R.string.notification_text_type0_title1, remainingSteps.toString()),
            context.getString(R.string.notification_text_type0_title2, remainingSteps.toString()),
            context.getString(R.string.notification_text_type0_title3, remainingSteps.toString())
        )

        val content = listOf(
            context.getString(R.string.notification_title),
            context.getString(R.string.notification_text_type0_content_2),
            context.getString(R.string.notification_text_type0_content_3)
        )

        return Pair(title, content)
    }

    /**
     * 内部方法 - 根据通知类型选择接近目标文案
     */
    private fun selectNearGoalTexts(context: Context, notificationType: Int, remainingSteps: Int, historicalStreak: Int): Pair<List<CharSequence>, List<CharSequence>> {
        // Only 0 and 1 have their own texts; every other value falls back to the type 0 builder.
        return when (notificationType) {
            0 -> {
                // 无历史连续记录
                buildType0Texts(context, remainingSteps)
            }
            1 -> {
                // 有历史连续记录：强调要保持连续记录
                buildType1Texts(context, remainingSteps, historicalStreak)
            }
            else -> {
                // 无历史连续记录（兜底逻辑）
                buildType0Texts(context, remainingSteps)
            }
        }
    }

    /**
     * 内部方法 - 选择文案索引
     */
    private fun pickTextIndexes(titleSize: Int, contentSize: Int, lastTitleIndex: Int, lastContentIndex: Int): Pair<Int, Int> {
        // Returns a random title index in [0, titleSize) and a random content index in [0,
        // contentSize); Random.nextInt throws if a size is 0, but every builder here returns three
        // entries.
        var newTitleIdx: Int
        var newContentIdx: Int
        var attempts = 0
        // A redraw happens only when a previous pair exists (both indexes other than -1) and the
        // new pair matches it exactly. Matching only the title or only the content is accepted.
        // With 3x3 = 9 pairs, each draw repeats with chance 1/9, and after the tenth attempt the
        // last draw is returned even if it repeats.
        do {
            newTitleIdx = Random.nextInt(titleSize)
            newContentIdx = Random.nextInt(contentSize)
            attempts++
        } while (
            lastTitleIndex != -1 && lastContentIndex != -1 &&
            newTitleIdx == lastTitleIndex && newContentIdx == lastContentIndex &&
            attempts < 10
        )
        return Pair(newTitleIdx, newContentIdx)
    }

    /**
     * 内部方法 - 根据通知类型选择达成目标文案
     */
    private fun selectReachGoalTexts(context: Context, notificationType: Int, currentStreakDays: Int): Pair<List<CharSequence>, List<CharSequence>> {
        // Only 2 and 3 have their own texts; every other value falls back to the type 2 builder.
        return when (notificationType) {
            2 -> {
                // 首次达成目标
                buildType2Texts(context)
            }
            3 -> {
                // 连续多天达成目标：强调连续的重要性
                buildType3Texts(context, currentStreakDays)
            }
            else -> {
                // 首次达成目标（兜底逻辑）
                buildType2Texts(context)
            }
        }
    }

    /**
     * 检查通知显示条件（内部方法）
     * 
     * @param context 上下文
     * @param notificationType 4=接近目标，5=达成目标
     * @return true=可以显示通知，false=需要等待"老的未显示通知"的KPI统计
     */
    private fun canShowNotification(context: Context, notificationType: Int): Boolean {
        // 检查昨天是否达标并且是否领取广告，没有领取就要等待广告统计KPI完成后再显示
        val calendar = Calendar.getInstance()
        // Yesterday is taken from the device's current local calendar, and its key is used both to
        // look up the step record and to compare against AppSettings.lastAdsTime.
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val yesterdayKey = DateUtil.keyFromCalendar(calendar)

        // 获取目标
        val goalSteps = AppSettings.getGoalSteps( context)

        // 判断昨天是否达标（无记录按 0 步计）
        val yesterdayRecord = StepRecordDao.getRecordByTime(context, yesterdayKey)
        // A missing record counts as 0 steps. With a goal of 6000, a record of 7200 counts as
        // achieved and 5999 does not.
        var isYesterdayAchieved = (yesterdayRecord?.getTotalCount() ?: 0) >= goalSteps

        // 检查昨天是否领取广告
        val isYesterdayAdsGet = AppSettings.lastAdsTime == yesterdayKey

        // 如果没达标或者已领取广告，立即显示通知
        if (!isYesterdayAchieved || isYesterdayAdsGet) {
            return true // 可以显示通知
        } else {
            // 标记等待状态
            when (notificationType) {
                4 -> {
                    NotificationState.waitingNearGoal = true
                }
                5 -> {
                    NotificationState.waitingReachGoal = true
                }
            }
            if (AppSettings.isNotRestricted()) {
                DebugLogger.getInstance().log(context, "NotificationTextUtil type=$notificationType, combo not calculated yet, waiting...")
            }
            // This method only ever sets the waiting flags and never clears them; a false result
            // makes the public callers return null.
            return false // 需要等待"老的未显示通知"的KPI统计
        }
    }

    /**
     * 获取接近目标通知文案
     * 
     * 参数1：context 上下文
     * 参数2：remainingSteps 剩余步数
     * 参数3：historicalStreak 历史连续记录
     * 
     * 通知CASE：
     *   0 - 无历史连续记录
     *   1 - 有历史连续记录：要保持连续记录
     * 
     * 等待规则：
     *   - 昨天未达标 || 昨天已领广告 → 立即显示，不等待
     *   - 昨天已达标 && 昨天未领广告 → 返回 null，等待"老的未显示通知"KPI统计后才显示新通知
     */
    fun getNearGoalNotificationText(context: Context, remainingSteps: Int, historicalStreak: Int): Array<CharSequence>? {
        // 前置检查：是否可以显示通知
        if (!canShowNotification(context, 4)) {
            // Only logs when logging is allowed; the null return below happens either way.
            if (AppSettings.isNotRestricted()) {
                DebugLogger.getInstance().log(context, StringDecoder.decode("", ""))
            }
            return null // 不显示
        }
                
        if (AppSettings.isNotRestricted()) {
            DebugLogger.getInstance().log(context, "NotificationTextUtil getNearGoalNotificationText, remainingSteps=$remainingSteps, historicalStreak=$historicalStreak")
        }

        // 确定通知类型：优先使用调试强制指定的类型
        val notificationType: Int = if (isDebugForceEnabled(context)) {
            // 调试模式：尝试获取强制指定的类型
            val debugType = AppSettings.getIntPref(context, StringDecoder.decode("", ""), -1)
            // A missing pref gives -1, which is outside 0 and 1, so it falls back to the streak
            // rule.
            if (debugType!= 0 && debugType!= 1) {
                // 获取不到有效的强制类型，根据条件选择类型：
                // 1. historicalStreak == 0 → 类型0（无历史连续记录）
                // 2. historicalStreak != 0 → 类型1（有历史连续记录）
                if (historicalStreak != 0) { 1 } else { 0 }
            } else {
                // 使用调试强制指定的类型
                if (AppSettings.isNotRestricted()) {
                    DebugLogger.getInstance().log(context, "NotificationTextUtil getNearGoalNotificationText: Using DEBUG forced type: $debugType")
                }
                debugType
            }
        } else {
            // 正常模式，根据条件选择类型：
            // 1. historicalStreak == 0 → 类型0（无历史连续记录）
            // 2. historicalStreak != 0 → 类型1（有历史连续记录）
            if (historicalStreak != 0) { 1 } else { 0 }
        }

        // 选择文案
        val texts = selectNearGoalTexts(context, notificationType, remainingSteps, historicalStreak)
        val title = texts.first
        val content = texts.second

        // 选择文案索引（支持调试强制指定）
        val (newTitleIdx, newContentIdx) = if (isDebugForceEnabled(context)) {
            // 调试模式：尝试获取强制指定的索引组合
            val forcedCombo = getDebugForceCombination(context, notificationType, title.size, content.size)
            if (forcedCombo != null) {
                if (AppSettings.isNotRestricted()) {
                    DebugLogger.getInstance().log(context, "NotificationTextUtil getNearGoalNotificationText: Using DEBUG forced combination: ${forcedCombo.first}-${forcedCombo.second}")
                }
                forcedCombo
            } else {
                // 正常随机选择
                val lastTitleIndex = AppSettings.getIntPref(context, "key_near_goal_last_title_index_$notificationType", -1)
                val lastContentIndex = AppSettings.getIntPref(context, "key_near_goal_last_content_index_$notificationType", -1)
                pickTextIndexes(title.size, content.size, lastTitleIndex, lastContentIndex)
            }
        } else {
            // 正常模式：随机选择
            val lastTitleIndex = AppSettings.getIntPref(context, "key_near_goal_last_title_index_$notificationType", -1)
            val lastContentIndex = AppSettings.getIntPref(context, "key_near_goal_last_content_index_$notificationType", -1)
            pickTextIndexes(title.size, content.size, lastTitleIndex, lastContentIndex)
        }

        // 调试模式下不保存索引，避免影响正常流程的防重复机制
        if (!isDebugForceEnabled(context)) {
            AppSettings.setIntPref(context, "key_near_goal_last_title_index_$notificationType", newTitleIdx)
            AppSettings.setIntPref(context, "key_near_goal_last_content_index_$notificationType", newContentIdx)
        }

        // Both indexes are in range at this point: random picks come from the list sizes, and
        // forced pairs were checked against the same sizes.
        val selectedTitle = title[newTitleIdx]
        val selectedContent = content[newContentIdx]

        if (AppSettings.isNotRestricted()) {
            DebugLogger.getInstance().log(context, "NotificationTextUtil getNearGoalNotificationText: type=$notificationType, newIdx=$newTitleIdx*$newContentIdx \n title=$selectedTitle, content=$selectedContent")
        }

        // Element 0 is the title and element 1 is the content; a null return means no text could
        // be shown yet.
        return arrayOf(selectedTitle, selectedContent)
    }

    /**
     * 获取达成目标通知文案
     * 
     * 参数1：context 上下文
     * 参数2：currentStreakDays 当前连续记录
     * 
     * 通知CASE：
     *   2 - 首次达成目标
     *   3 - 连续多天达成目标
     * 
     * 等待规则：
     *   - 昨天未达标 || 昨天已领广告 → 立即显示，不等待
     *   - 昨天已达标 && 昨天未领广告 → 返回 null，等待"老的未显示通知"KPI统计后才显示新通知
     */
    fun getReachGoalNotificationText(context: Context, currentStreakDays: Int): Array<CharSequence>? {
        // 前置检查：是否可以显示通知
        if (!canShowNotification(context, 5)) {
            if (AppSettings.isNotRestricted()) {
                DebugLogger.getInstance().log(context, StringDecoder.decode("", ""))
            }
            return null // 不显示
        }
                
        if (AppSettings.isNotRestricted()) {
            DebugLogger.getInstance().log(context, "NotificationTextUtil getReachGoalNotificationText, currentStreakDays=$currentStreakDays")
        }

        // 确定通知类型：优先使用调试强制指定的类型
        val notificationType: Int = if (isDebugForceEnabled(context)) {
            // 调试模式：尝试获取强制指定的类型
            val debugType = AppSettings.getIntPref(context, StringDecoder.decode("", ""), -1)
            // Without a valid forced type of 2 or 3, a currentStreakDays of 1 gives type 2; any
            // other value, including 0 or negatives, gives type 3, whose titles show that number.
            if (debugType!= 2 && debugType!= 3) {
                // 获取不到有效的强制类型，根据条件选择类型：
                // 1. currentStreakDays == 1 → 类型2（首次达成目标）
                // 2. currentStreakDays != 1 → 类型3（连续多天达成目标）
                if (currentStreakDays == 1) { 2 } else { 3 }
            } else {
                // 使用调试强制指定的类型
                if (AppSettings.isNotRestricted()) {
                    DebugLogger.getInstance().log(context, "NotificationTextUtil getReachGoalNotificationText: Using DEBUG forced type: $debugType")
                }
                debugType
            }
        } else {
            // 正常模式，根据条件选择类型：
            // 1. currentStreakDays == 1 → 类型2（首次达成目标）
            // 2. currentStreakDays != 1 → 类型3（连续多天达成目标）
            if (currentStreakDays == 1) { 2 } else { 3 }
        }

        // 选择文案
        val texts = selectReachGoalTexts(context, notificationType, currentStreakDays)
        val title = texts.first
        val content = texts.second

        // 选择文案索引（支持调试强制指定）
        val (newTitleIdx, newContentIdx) = if (isDebugForceEnabled(context)) {
            // 调试模式：尝试获取强制指定的索引组合
            val forcedCombo = getDebugForceCombination(context, notificationType, title.size, content.size)
            if (forcedCombo != null) {
                if (AppSettings.isNotRestricted()) {
                    DebugLogger.getInstance().log(context, "NotificationTextUtil getReachGoalNotificationText: Using DEBUG forced combination: ${forcedCombo.first}-${forcedCombo.second}")
                }
                forcedCombo
            } else {
                // 正常随机选择
                val lastTitleIndex = AppSettings.getIntPref(context, "key_reach_goal_last_title_index_$notificationType", -1)
                val lastContentIndex = AppSettings.getIntPref(context, "key_reach_goal_last_content_index_$notificationType", -1)
                pickTextIndexes(title.size, content.size, lastTitleIndex, lastContentIndex)
            }
        } else {
            // 正常模式：随机选择
            val lastTitleIndex = AppSettings.getIntPref(context, "key_reach_goal_last_title_index_$notificationType", -1)
            val lastContentIndex = AppSettings.getIntPref(context, "key_reach_goal_last_content_index_$notificationType", -1)
            pickTextIndexes(title.size, content.size, lastTitleIndex, lastContentIndex)
        }

        // 调试模式下不保存索引，避免影响正常流程的防重复机制
        if (!isDebugForceEnabled(context)) {
            AppSettings.setIntPref(context, "key_reach_goal_last_title_index_$notificationType", newTitleIdx)
            AppSettings.setIntPref(context, "key_reach_goal_last_content_index_$notificationType", newContentIdx)
        }

        // The indexes are in range by construction: random picks come from the list sizes, and
        // forced pairs were checked against them.
        val selectedTitle = title[newTitleIdx]
        val selectedContent = content[newContentIdx]

        if (AppSettings.isNotRestricted()) {
            DebugLogger.getInstance().log(context, "NotificationTextUtil getReachGoalNotificationText: type=$notificationType, newIdx=$newTitleIdx*$newContentIdx \n title=$selectedTitle, content=$selectedContent")
        }

        return arrayOf(selectedTitle, selectedContent)
    }


    /**
     * 检查调试强制指定通知文案是否开启
     */
    fun isDebugForceEnabled(context: Context): Boolean {
        // Defaults to false when the key was never saved, so fresh installs always use the normal
        // type and index selection.
        return AppSettings.getBooleanSafe(context, debugForceEnabledKey, false)
    }

    /**
     * 设置调试强制指定通知文案开关
     */
    fun setDebugForceEnabled(context: Context, enabled: Boolean) {
        // The new value takes effect on the next call of either public method, changing type
        // selection, index selection and whether indexes are saved.
        AppSettings.saveBoolean(context, debugForceEnabledKey, enabled)
        if (AppSettings.isNotRestricted()) {
            DebugLogger.getInstance().log(context, "NotificationTextUtil setDebugForceNotificationEnabled: $enabled")
        }
    }
}
