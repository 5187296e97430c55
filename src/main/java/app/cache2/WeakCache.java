/*
 * Contract for weak-value caches; putUnlocked is the variant for callers holding lock().
 */
package app.cache2;

/**
 * Interface for weak reference caches.
 */
public interface WeakCache<K, T> {
    T get(K key);

    T peek(K key);

    void put(K key, T value);

    void putUnlocked(K key, T value);

    void lock();

    void unlock();

    void clear();

    void trim(int maxSize);
}
