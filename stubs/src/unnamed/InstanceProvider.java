/*
 * Stand-in for the dependency-injection library's provider type.
 */
package unnamed;

public interface InstanceProvider<T> {
    T get();
}
