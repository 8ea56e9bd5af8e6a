/*
 * Stand-in for the dependency-injection library's factory type.
 */
package unnamed;

public interface InstanceFactory<T> extends InstanceProvider<T> {
}
