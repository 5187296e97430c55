package level

/**
 * A heart-rate zone: bpm from [min] to [max], its [name] and [level] (0 slow, 1 normal, 2 fast)
 * and the colour it is shown in.
 */
class BpmInterval(
    val level: Int,
    val name: String,
    val min: Int,
    val max: Int,
    val colorRes: Int
)
