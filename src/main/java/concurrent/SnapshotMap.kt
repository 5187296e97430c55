/*
 * Get casts the volatile current reference, which starts as an empty map, so every key returns
 * null until the field is replaced.
 */
package concurrent

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class SnapshotMap<K : Any, V> {

    @Volatile private var current: Any = emptyMap<K, V>()

    @Suppress("UNCHECKED_CAST")
    operator fun get(key: K): V? = (current as Map<K, V>)[key]

    companion object {

        /**
         * The field name given here must match current exactly, or class initialization fails.
         */
        private val UPDATER = AtomicReferenceFieldUpdater.newUpdater(
            SnapshotMap::class.java, Any::class.java, "current")
    }
}
