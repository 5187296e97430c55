/*
 * Holds a mutable index, a cached start and end value and a ready flag behind plain getters and
 * setters; no setter checks its argument or touches any other field.
 */
package app.timeline2;

public class CounterState {
    private int index;
    private int cachedStart;
    private int cachedEnd;
    private boolean ready;

    public int getIndex() {
        return index;
    }
    public int getCachedStart() {
        return cachedStart;
    }
    public int getCachedEnd() {
        return cachedEnd;
    }
    public boolean isReady() {
        return ready;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void setReady(boolean ready) {
        this.ready = ready;
    }
    public void setCachedEnd(int cachedEnd) {
        this.cachedEnd = cachedEnd;
    }
    public void setCachedStart(int cachedStart) {
        this.cachedStart = cachedStart;
    }
}
