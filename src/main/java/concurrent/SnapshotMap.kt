package concurrent

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.collections.Q_2

class SnapshotMap<K : Any, V> {

    @Volatile private var current: Any = Q_2.h()

    @Suppress("UNCHECKED_CAST")
    operator fun get(key: K): V? = (current as Map<K, V>)[key]

    companion object {

        private val UPDATER = AtomicReferenceFieldUpdater.newUpdater(
            SnapshotMap::class.java, Any::class.java, "current")
    }
}
