/*
 * Weak-value cache on a HashMap guarded by one reentrant lock: get, put and clear lock by
 * themselves, while peek and putUnlocked expect the caller to hold it through lock() and unlock().
 */
package app.cache2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class HashMapWeakCache<K, T> implements WeakCache<K, T> {

    /**
     * A collected value reads as null just like a missing key, while its key stays until
     * overwritten or cleared.
     */
    private final HashMap<K, Reference<T>> entries = new HashMap<>();
    private final ReentrantLock mutex = new ReentrantLock();

    @Override
    public void putUnlocked(K key, T value) {
        entries.put(key, new WeakReference<>(value));
    }

    @Override
    public T peek(K key) {
        Reference<T> ref = entries.get(key);
        return ref != null ? ref.get() : null;
    }

    @Override
    public void trim(int maxSize) {
    }

    @Override
    public void clear() {
        mutex.lock();
        try {
            entries.clear();
        } finally {
            mutex.unlock();
        }
    }

    @Override
    public T get(K key) {
        mutex.lock();
        Reference<T> ref;
        try {
            ref = entries.get(key);
        } finally {
            mutex.unlock();
        }
        // The reference is read after unlocking; only the map access needs the lock.
        return ref != null ? ref.get() : null;
    }

    @Override
    public void lock() {
        mutex.lock();
    }

    @Override
    public void put(K key, T value) {
        mutex.lock();
        try {
            entries.put(key, new WeakReference<>(value));
        } finally {
            mutex.unlock();
        }
    }

    @Override
    public void unlock() {
        mutex.unlock();
    }
}
