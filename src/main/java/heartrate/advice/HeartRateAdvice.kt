/*
 * Builds lists of advice sentences for one heart-rate reading. The public entry points
 * getHeartRateAdvice and getAdvice first call extractDigits, which stores three digits in
 * object-wide fields that persist between calls. Those digits then pick between paired string
 * resources for the opening, middle and closing sentences. Readers aged over 17 are matched
 * against groups from AdHelper and zone keys mapped through BpmZone. Younger readers are matched
 * against age bands from HeartRateRanges via zoneFor. getAdvice instead finds a BpmInterval and
 * assembles a fixed three-part text from the stored digits.
 */
package heartrate.advice

import android.content.Context
import android.util.Log
import app.base.StringDecoder
import app.util.AppLogger
import app.util.StepUtils
import interval.BpmInterval
import range.HeartRateBand
import range.HeartRateGroup
import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo
import zone.BpmZone
import java.util.Locale

object HeartRateAdvice {
    /**
     * Each digit starts at 0. A value of 0 picks the first resource variant, and any other value,
     * including -1, picks the second. firstDigit chooses the opening sentence, secondDigit the
     * middle template, and thirdDigit the closing sentence.
     */
    private var firstDigit: Int = 0
    private var secondDigit: Int = 0
    private var thirdDigit: Int = 0

    private fun collectAdvice(
        context: Context,
        bpm: Int,
        age: Int,
        gender: Int,
        bands: List<HeartRateBand>
    ): List<String> {
        val result = mutableListOf<String>()
        try {
            // Takes the first band whose inclusive age range contains age. If none matches, the
            // list comes back empty, and any exception also leaves it empty.
            val band = bands.firstOrNull { it.minAge() <= age && age <= it.maxAge() } ?: return result
            if (StepUtils.isNotRestricted()) Log.e(
                StringDecoder.decode("", ""),
                "${
                    zoneFor(band, bpm).name
                }  ${zoneFor(band, bpm).name}${band.minBpm()} - ${band.maxBpm()}${band.minAge()} - ${band.maxAge()}"
            )
            result.addAll(zoneFor(band, bpm).adviceFor(context, bpm, gender, age))
        } catch (e: Exception) {
        }
        return result
    }

    private fun extractDigits(info: HeartRateInfo?) {
        // A null info keeps the digits from the previous call.
        if (info == null) return

        val bak5 = info.stringBak5
        if (bak5 != null && bak5.length > 0) {
            // Character.digit yields -1 for a non-digit character. For example, stringBak5 "1"
            // sets firstDigit to 1, while secondDigit and thirdDigit are drawn at random as 0 or
            // 1.
            firstDigit =
                if (bak5.length > 0) Character.digit(bak5[0], 10) else (0..1).random()
            secondDigit =
                if (bak5.length > 1) Character.digit(bak5[1], 10) else (0..1).random()
            thirdDigit =
                if (bak5.length > 2) Character.digit(bak5[2], 10) else (0..1).random()
        } else {
            // Null or empty stringBak5 draws every digit at random from the inclusive range 0..1.
            firstDigit = (0..1).random()
            secondDigit = (0..1).random()
            thirdDigit = (0..1).random()
        }

        AppLogger.getLogger()
            .debug(StringDecoder.decode("", ""), "心率文案排序 $firstDigit$secondDigit$thirdDigit")
    }

    /**
     * Maps a position to one of seven indices, 0 to 6. With reverse set, the scale is mirrored
     * around 20..39, which is index 3 either way. For example, 45 gives 4, or 2 reversed. Negative
     * positions and positions of 80 and above fall to the else branch.
     */
    fun bandIndex(position: Int, reverse: Boolean = false): Int {
        return when {
            position in 0..11 -> if (reverse) 6 else 0
            position in 12..15 -> if (reverse) 5 else 1
            position in 16..19 -> if (reverse) 4 else 2
            position in 20..39 -> 3
            position in 40..59 -> if (reverse) 2 else 4
            position in 60..79 -> if (reverse) 1 else 5
            else -> if (reverse) 0 else 6
        }
    }

    private fun zoneFor(band: HeartRateBand, bpm: Int): BpmZone {
        return when {
            bpm >= 0 && bpm < band.minBpm() -> BpmZone.BELOW
            // Both ends are inclusive, so a bpm equal to maxBpm counts as WITHIN.
            bpm in band.minBpm()..band.maxBpm() -> BpmZone.WITHIN
            else -> BpmZone.ABOVE
        }
    }

    // part 1 selects the opening sentence, any other value the closing one
    private fun adviceStringId(context: Context, part: Int, s: String, digit: Int): Int {
        // The interval name is compared with three localized strings in order. A name matching
        // none of them uses the else pair.
        return when (s) {
            context.getString(2131887732) -> if (part == 1) {
                if (digit == 0) 2131887189 else 2131887190
            } else {
                if (digit == 0) 2131887185 else 2131887186
            }

            context.getString(2131887436) -> if (part == 1) {
                if (digit == 0) 2131887187 else 2131887188
            } else {
                if (digit == 0) 2131887183 else 2131887184
            }

            context.getString(2131886699) -> if (part == 1) {
                if (digit == 0) 2131887171 else 2131887172
            } else {
                if (digit == 0) 2131887181 else 2131887182
            }

            else -> if (part == 1) {
                if (digit == 0) 2131887169 else 2131887170
            } else {
                if (digit == 0) 2131887179 else 2131887180
            }
        }
    }

    private fun titleFor(gender: Int, context: Context, digit: Int): String {
        // Gender 0, gender 1 and any other value each have their own pair of templates.
        return when (gender) {
            0 -> if (digit == 0) context.getString(2131887174) else context.getString(2131887177)
            1 -> if (digit == 0) context.getString(2131887173) else context.getString(2131887176)
            else -> if (digit == 0) context.getString(2131887175) else context.getString(2131887178)
        }
    }

    private fun formatAdvice(
        context: Context,
        bpmInterval: BpmInterval,
        age: Int,
        bpm: Int,
        gender: Int
    ): String {
        // One digit must choose both the template and the argument order, because the two
        // templates take age and interval name in swapped positions.
        val digit = secondDigit
        val s = titleFor(gender, context, digit)
        val string = context.getString(2131887819)
        // The age is formatted into its own string first, and that string is passed as a single
        // argument.
        val formattedAge = String.format(string, age.toString())

        return if (digit != 0) {
            // 模板参数：心率, 区间名, 年龄
            String.format(
                s,
                bpm.toString() + "",
                bpmInterval.getName().lowercase(Locale.ROOT),
                formattedAge
            )
        } else {
            // 模板参数：心率, 年龄, 区间名
            String.format(
                s,
                bpm.toString() + "",
                formattedAge,
                bpmInterval.getName().lowercase(Locale.ROOT)
            )
        }
    }

    fun buildAdvice(
        context: Context,
        bpm: Int,
        age: Int,
        gender: Int,
        bpmData: List<HeartRateGroup>
    ): List<String> {
        val result = mutableListOf<String>()
        try {
            // Group and zone are each the first inclusive match. If either is missing, the result
            // is empty, and any exception also leaves it empty.
            val group = bpmData.firstOrNull { age <= it.maxAge() && it.minAge() <= age } ?: return result
            val zone = group.zones().firstOrNull { bpm <= it.maxBpm() && it.minBpm() <= bpm } ?: return result
            if (StepUtils.isNotRestricted()) Log.e(
                StringDecoder.decode("", ""),
                "${
                    BpmZone.fromZone(zone.zoneKey()).name
                }  ${BpmZone.fromZone(zone.zoneKey()).name}${zone.minBpm()} - ${zone.maxBpm()}"
            )

            result.addAll(BpmZone.fromZone(zone.zoneKey()).intervalAdvice(context, bpm, gender, age))
        } catch (e: Exception) {
        }
        return result
    }

    fun buildIntervalAdvice(
        context: Context,
        bpmIntervalInfo: BpmInterval,
        age: Int,
        gender: Int,
        bpm: Int
    ): List<String> {
        // All three digits are read from the fields set by the last extractDigits call. Always
        // returns exactly three strings.
        val first =
            context.getString(adviceStringId(context, 1, bpmIntervalInfo.getName(), firstDigit))
        val middle = formatAdvice(context, bpmIntervalInfo, age, bpm, gender)
        val third =
            context.getString(adviceStringId(context, 3, bpmIntervalInfo.getName(), thirdDigit))
        return listOf(first, middle, third)
    }

    fun getAdvice(context: Context, heartRateInfo: HeartRateInfo): List<String> {
        val result = mutableListOf<String>()
        try {
            extractDigits(heartRateInfo)

            val intervals =
                HeartRateRanges.getIntervals(context, heartRateInfo.age, heartRateInfo.gender)
            // Takes the first interval whose inclusive bpm range contains the reading. If there is
            // none, the list is empty.
            val interval = intervals.firstOrNull {
                it.minBpm() <= heartRateInfo.bpm && heartRateInfo.bpm <= it.maxBpm()
            } ?: return result

            result.addAll(
                buildIntervalAdvice(
                    context,
                    interval,
                    heartRateInfo.age,
                    heartRateInfo.gender,
                    heartRateInfo.bpm
                )
            )
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * These getters expose the digits from the most recent extraction.
     */
    fun getFirstDigit(): Int {
        return firstDigit
    }

    fun getBandRange(age: Int): IntArray {
        val bands = HeartRateRanges.getBands()
        // If no band covers the age, an age below the first band's minimum uses the first band,
        // and every other age uses the last band. An empty band list makes first() throw. The
        // result order is minAge, maxAge, minBpm, maxBpm.
        val band = bands.firstOrNull { age <= it.maxAge() && it.minAge() <= age }
            ?: when {
                age < bands.first().minAge() -> bands.first()
                else -> bands.last()
            }
        return intArrayOf(band.minAge(), band.maxAge(), band.minBpm(), band.maxBpm())
    }

    fun getHeartRateAdvice(context: Context, heartRateInfo: HeartRateInfo): List<String> {
        // extractDigits runs outside any try block. The two branches below catch their own
        // exceptions.
        extractDigits(heartRateInfo)
        // An age of 18 takes the group path, and an age of 17 takes the band path. The boolean
        // passed to loadGroups is true only for gender 0.
        return if (heartRateInfo.age > 17) {
            buildAdvice(
                context,
                heartRateInfo.bpm,
                heartRateInfo.age,
                heartRateInfo.gender,
                AdHelper.loadGroups(context, heartRateInfo.gender == 0)
            )
        } else {
            collectAdvice(
                context,
                heartRateInfo.bpm,
                heartRateInfo.age,
                heartRateInfo.gender,
                HeartRateRanges.getBands()
            )
        }
    }

    fun getSecondDigit(): Int {
        return secondDigit
    }

    fun getThirdDigit(): Int {
        return thirdDigit
    }
}
