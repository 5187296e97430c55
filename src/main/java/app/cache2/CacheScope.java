/*
 * Two cache scope values, Session and None, with no behaviour attached.
 */
package app.cache2;

public enum CacheScope {
    Session,
    None,
}
