package app.callback;

/** Receives the value a ValueSupplier produced, on the main thread. */
public interface ValueConsumer<V> {
    void accept(V value);
}
