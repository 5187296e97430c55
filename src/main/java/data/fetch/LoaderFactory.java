/*
 * Contract for building a Job of result type R from a key and a boolean flag.
 */
package data.fetch;

public interface LoaderFactory<R> {

    Job<R> build(P3.a_2 key, boolean onlyRetrieveFromCache);
}
