/*
 * Weak-value cache keyed by primitive longs in a LongKeyMap, with the same locking split as the
 * HashMap version: get, put, clear and trim lock, while peek and putUnlocked serve callers already
 * holding lock().
 */
package app.cache2;

import app.collection.LongKeyMap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public class LongKeyWeakCache<T> implements WeakCache<Long, T> {

    private final LongKeyMap<Reference<T>> references = new LongKeyMap<>();
    private final ReentrantLock mutex = new ReentrantLock();

    @Override
    public void trim(int maxSize) {
        mutex.lock();
        try {
            // Removes the entry at index maxSize until the size is at most maxSize, so which
            // entries go depends on LongKeyMap's ordering; size 5 with maxSize 3 calls removeAt(3)
            // twice.
            while (references.size() > maxSize) {
                references.removeAt(maxSize);
            }
        } finally {
            mutex.unlock();
        }
    }

    @Override
    public void clear() {
        mutex.lock();
        try {
            references.clear();
        } finally {
            mutex.unlock();
        }
    }

    /**
     * Boxed keys are unboxed on the way to the long methods, so a null key throws
     * NullPointerException; the same holds for peek, put and putUnlocked.
     */
    @Override
    public T get(Long key) {
        return getLocked(key);
    }

    public T getLocked(long key) {
        mutex.lock();
        Reference<T> ref;
        try {
            ref = references.get(key);
        } finally {
            mutex.unlock();
        }
        return ref != null ? ref.get() : null;
    }

    public T peekUnlocked(long key) {
        Reference<T> ref = references.get(key);
        return ref != null ? ref.get() : null;
    }

    @Override
    public T peek(Long key) {
        return peekUnlocked(key);
    }

    @Override
    public void put(Long key, T value) {
        storeLocked(key, value);
    }

    public void storeLocked(long key, T value) {
        mutex.lock();
        try {
            references.put(key, new WeakReference<>(value));
        } finally {
            mutex.unlock();
        }
    }

    public void storeUnlocked(long key, T value) {
        references.put(key, new WeakReference<>(value));
    }

    @Override
    public void putUnlocked(Long key, T value) {
        storeUnlocked(key, value);
    }

    @Override
    public void lock() {
        mutex.lock();
    }

    @Override
    public void unlock() {
        mutex.unlock();
    }
}
