/*
 * Stand-in for the dependency-injection library's factory type: a provider that builds
 * its value.
 */
package unnamed;

public interface InstanceFactory<T> extends Provider<T> {
}
