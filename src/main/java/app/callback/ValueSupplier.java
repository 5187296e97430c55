package app.callback;

/** Produces a value, on the worker thread TaskLauncher runs it on. */
public interface ValueSupplier<V> {
    V get();
}
