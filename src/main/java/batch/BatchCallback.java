/*
 * Empty generic callback type carrying a response type T and an error type E.
 */
package batch;

public abstract interface BatchCallback<T, E> {}
