/*
 * Pairs a key object, matched by identity, with an owning fragment: two keys are equal when they
 * hold the same object and equal owners, and the hash sums the key's hash with the owner's tag
 * hash.
 */
package app.cache;

final class CacheKey {
    final Object key;

    final BaseDialogFragment owner;

    volatile boolean valid;

    CacheKey(Object key, BaseDialogFragment owner) {
        this.key = key;
        this.owner = owner;
        this.valid = true;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CacheKey) {
            CacheKey k = (CacheKey) o;
            return key == k.key && owner.equals(k.owner);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode() + owner.tag.hashCode();
    }
}
