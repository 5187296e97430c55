/*
 * Implements RandomSource by fetching ThreadLocalRandom.current() on every call, so each calling
 * thread draws from its own generator without locking.
 */
package app.random

import app.random.base.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {

    override fun nextIntInRange(origin: Int, bound: Int): Int {
        return ThreadLocalRandom.current().nextInt(origin, bound)
    }

    override fun nextLongBelow(bound: Long): Long {
        return ThreadLocalRandom.current().nextLong(bound)
    }

    override fun nextLongInRange(origin: Long, bound: Long): Long {
        return ThreadLocalRandom.current().nextLong(origin, bound)
    }

    /**
     * Returns the calling thread's generator, which should not be shared with other threads.
     */
    override fun getJavaRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
