package util.ext

/**
 * Returns (a - b) mod modulus as a non-negative value.
 */
private fun intModDifference(a: Int, b: Int, modulus: Int): Int {
    // (a - b) mod modulus, computed from the non-negative remainders of a and b
    return intMod(intMod(a, modulus) - intMod(b, modulus), modulus)
}

/**
 * Returns (a - b) mod modulus as a non-negative value.
 */
private fun longModDifference(a: Long, b: Long, modulus: Long): Long {
    // (a - b) mod modulus, computed from the non-negative remainders of a and b
    return longMod(longMod(a, modulus) - longMod(b, modulus), modulus)
}

/**
 * Calculates the final element of a progression.
 *
 * @param start the first element of the progression.
 * @param end the ending bound for the progression.
 * @param step the step of the progression. Must not be zero.
 * @return the final element of the progression.
 */
internal fun getProgressionLastInt(start: Int, end: Int, step: Int): Int =
    when {
        step > 0 -> if (start >= end) end else end - intModDifference(end, start, step)
        step < 0 -> if (start <= end) end else end + intModDifference(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }

/**
 * Calculates the final element of a progression.
 *
 * @param start the first element of the progression.
 * @param end the ending bound for the progression.
 * @param step the step of the progression. Must not be zero.
 * @return the final element of the progression.
 */
internal fun getProgressionLastLong(start: Long, end: Long, step: Long): Long =
    when {
        step > 0 -> if (start >= end) end else end - longModDifference(end, start, step)
        step < 0 -> if (start <= end) end else end + longModDifference(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }

private fun intMod(a: Int, b: Int): Int {
    val mod = a % b
    return if (mod >= 0) mod else mod + b
}

private fun longMod(a: Long, b: Long): Long {
    val mod = a % b
    return if (mod >= 0) mod else mod + b
}
