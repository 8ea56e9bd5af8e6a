/*
 * Stand-in for the dependency-injection library's provider type that LazyProvider wraps.
 */
package unnamed;

public interface ValueProvider<T> {
    T get();
}
