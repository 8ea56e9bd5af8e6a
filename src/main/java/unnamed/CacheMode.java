/*
 * Three cache modes: use the cache, skip its lookup, or ignore expiration.
 */
package unnamed;

public enum  CacheMode {
    USE_CACHE,
    SKIP_CACHE_LOOKUP,
    IGNORE_CACHE_EXPIRATION
}
